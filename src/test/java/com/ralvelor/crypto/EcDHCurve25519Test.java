/*
 * Checks that EcDHCurve25519 reaches one secret whichever public key encoding is exchanged,
 * 33-byte compressed or 65-byte uncompressed, and that both encodings decode to A's public point.
 */
package com.ralvelor.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.KeyPair;
import java.security.interfaces.ECPublicKey;

import org.junit.jupiter.api.Test;

/**
 * ECDH on curve25519.
 */
class EcDHCurve25519Test {

    @Test
    void partiesAgreeWhicheverPublicKeyFormTheyExchange() throws Exception {
        EcDHCurve25519 ecdh = new EcDHCurve25519();
        KeyPair a = ecdh.generateKeyPair();
        // As used below, b[0] is the private key and b[1] the public key passed to
        // calcSharedsecret.
        byte[][] b = ecdh.generateKeyPairAsByteSequence();

        byte[] compressed = EcDHCurve25519.getCompressedPublicKeyAsByteSequence(a);
        byte[] uncompressed = EcDHCurve25519.getUncompressedPublicKeyAsByteSequence(a);
        assertEquals(33, compressed.length);
        assertEquals(65, uncompressed.length);
        assertArrayEquals(ecdh.calcSharedsecret(compressed, b[0]), ecdh.calcSharedsecret(uncompressed, b[0]));
        assertArrayEquals(ecdh.calcSharedsecret(b[1], EcDHCurve25519.getPrivateKeyAsByteSequence(a)),
                ecdh.calcSharedsecret(compressed, b[0]));

        // The decoded key is a JCA ECPublicKey, so its point W can be compared with the generated
        // key's.
        ECPublicKey fromCompressed = (ECPublicKey) ecdh.getPublicKeyFromByteArray(compressed);
        assertEquals(((ECPublicKey) a.getPublic()).getW(), fromCompressed.getW());
        assertEquals(fromCompressed.getW(), ((ECPublicKey) ecdh.getPublicKeyFromByteArray(uncompressed)).getW());
    }
}
