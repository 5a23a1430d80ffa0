/*
 * Exercises ECCCrypto on each named curve: key pair sizes and decoding, ECDH agreement between a
 * generated pair and the object's ephemeral pair, keyset derivation from the shared secret, and
 * ECDSA with the default hash and with SHA-512. Also checks the exceptions for unknown curve names
 * and hashes, and for ephemeral keys read before they are generated.
 */
package com.ralvelor.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvelor.crypto.util.ECCurveParameters;
import com.ralvelor.exception.NXPCryptoException;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * EC key pairs, ECDH, keyset derivation and ECDSA.
 */
class ECCCryptoTest {

    private static final byte[] MESSAGE = "message to sign".getBytes(StandardCharsets.US_ASCII);

    /**
     * These helpers split a 65-byte public key into its coordinates after the leading format byte,
     * which fits 256-bit curves only.
     */
    private static byte[] x(byte[] publicKey) {
        return Arrays.copyOfRange(publicKey, 1, 33);
    }

    private static byte[] y(byte[] publicKey) {
        return Arrays.copyOfRange(publicKey, 33, 65);
    }

    @Test
    void keyPairsAgreeOnASharedSecretOnEachNamedCurve() throws Exception {
        // The mixed case of the names shows that getCurveByName accepts "bpp256r1" as well as
        // "BPP256r1".
        for (String name : new String[] { "NISTP256", "bpp256r1", "BPP256t1", "FRP256V1" }) {
            ECCCrypto ecc = new ECCCrypto(ECCurveParameters.getCurveByName(name));
            KeyPair a = ecc.generateECKeyPair();
            byte[] aPublic = ECCCrypto.getPublicKeyAsByteSequence(a);
            assertEquals(32, ECCCrypto.getPrivateKeyAsByteSequence(a).length, name);
            assertEquals(65, aPublic.length, name);
            assertEquals(((ECPublicKey) a.getPublic()).getW(), ((ECPublicKey) ecc.getPublicKeyFromByteArray(aPublic)).getW());

            // generateEphemeralKeyPair stores a key pair in the object; getECCPrivateKey and
            // getECCPublicKeyX/Y read it and throw until it has run, as the last test checks.
            ecc.generateEphemeralKeyPair();
            byte[] secret = ecc.calcSharedsecret(x(aPublic), y(aPublic), ecc.getECCPrivateKey());
            // ECDH gives the same secret from either side: A's public key with the ephemeral
            // private key, or the ephemeral public key with A's private key.
            assertArrayEquals(secret, ecc.calcSharedsecret(ecc.getECCPublicKeyX(), ecc.getECCPublicKeyY(),
                    ECCCrypto.getPrivateKeyAsByteSequence(a)), name);

            // The keyset is four 16-byte keys, and the nested loop checks each against every
            // earlier one.
            byte[][] keyset = ecc.generateKeyset(secret);
            assertEquals(4, keyset.length);
            for (int i = 0; i < 4; i++) {
                assertEquals(16, keyset[i].length);
                for (int j = 0; j < i; j++) {
                    assertFalse(Arrays.equals(keyset[i], keyset[j]), name);
                }
            }
        }
    }

    @Test
    void defaultCurveAndGivenParametersAreTheSameDomain() throws Exception {
        ECCurveParameters nist = ECCurveParameters.getCurveNISTP256();
        // The curve given by its p, a, b, G and n must behave like the default, because the two
        // secrets agree only if both objects use the same domain.
        ECCCrypto given = new ECCCrypto(nist.getP_ecCurveParam(), nist.getA_ecCurveParam(), nist.getB_ecCurveParam(),
                nist.getG_ecCurveParam(), nist.getN_ecCurveParam());
        ECCCrypto byDefault = new ECCCrypto();
        KeyPair a = given.generateECKeyPair();
        KeyPair b = byDefault.generateECKeyPair();
        byte[] aPublic = ECCCrypto.getPublicKeyAsByteSequence(a);
        byte[] bPublic = ECCCrypto.getPublicKeyAsByteSequence(b);
        assertArrayEquals(given.calcSharedsecret(x(bPublic), y(bPublic), ECCCrypto.getPrivateKeyAsByteSequence(a)),
                byDefault.calcSharedsecret(x(aPublic), y(aPublic), ECCCrypto.getPrivateKeyAsByteSequence(b)));
    }

    @Test
    void signsAndVerifies() throws Exception {
        ECCCrypto ecc = new ECCCrypto(ECCurveParameters.getCurveByName("BPP256r1"));
        KeyPair pair = ecc.generateECKeyPair();
        byte[] publicKey = ECCCrypto.getPublicKeyAsByteSequence(pair);
        byte[] privateKey = ECCCrypto.getPrivateKeyAsByteSequence(pair);
        byte[] changed = "message to sigN".getBytes(StandardCharsets.US_ASCII);

        byte[] sign = ecc.genSign(privateKey, MESSAGE);
        assertEquals(64, sign.length);
        byte[] r = Arrays.copyOf(sign, 32);
        byte[] s = Arrays.copyOfRange(sign, 32, 64);
        assertTrue(ecc.verifySignature(x(publicKey), y(publicKey), r, s, MESSAGE));
        assertFalse(ecc.verifySignature(x(publicKey), y(publicKey), r, s, changed));

        // With SHA-512 on a 256-bit curve the signature stays 64 bytes, because r and s are
        // reduced by the curve order.
        byte[] sign512 = ecc.genSign(privateKey, MESSAGE, "SHA-512");
        byte[] r512 = Arrays.copyOf(sign512, 32);
        byte[] s512 = Arrays.copyOfRange(sign512, 32, 64);
        assertTrue(ecc.verifySignature(x(publicKey), y(publicKey), r512, s512, MESSAGE, "SHA-512"));
        // Verifying the SHA-512 signature with the default hash fails, so signer and verifier must
        // name the same hash.
        assertFalse(ecc.verifySignature(x(publicKey), y(publicKey), r512, s512, MESSAGE));
    }

    @Test
    void refusesUnknownCurvesAndHashesAndKeysNotGenerated() {
        // Each refusal surfaces as the library exception; on a fresh object the ephemeral getters
        // throw because generateEphemeralKeyPair has not run.
        assertThrows(NXPCryptoException.class, () -> ECCurveParameters.getCurveByName("P-521"));
        assertThrows(NXPCryptoException.class, () -> ECCurveParameters.getCurveOIDByName(null));
        ECCCrypto ecc = new ECCCrypto();
        assertThrows(NXPCryptoException.class, () -> ecc.genSign(new byte[] { 1 }, MESSAGE, "SHA-999"));
        assertThrows(NXPCryptoException.class, ecc::getECCPublicKeyX);
        assertThrows(NXPCryptoException.class, ecc::getECCPublicKeyY);
        assertThrows(NXPCryptoException.class, ecc::getECCPrivateKey);
    }
}
