/*
 * Ed25519 signing is deterministic, so signing the empty message with the seed must reproduce the
 * expected 64-byte signature exactly. Verification must accept that signature for the matching
 * public key and reject it for a one-byte message.
 */
package com.ralvelor.crypto;

import static com.ralvelor.id.jc.utils.HexUtil.hexStringToByteArray;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Ed25519, against RFC 8032 section 7.1 TEST 1.
 */
class EcDSAEd25519Test {

    @Test
    void signsAndVerifiesRfc8032Test1() throws Exception {
        byte[] seed = hexStringToByteArray("9d61b19deffd5a60ba844af492ec2cc44449c5697b326919703bac031cae7f60");
        byte[] publicKey = hexStringToByteArray("d75a980182b10ab7d54bfed3c964073a0ee172f3daa62325af021a68f707511a");
        byte[] signature = hexStringToByteArray("e5564300c360ac729086e2cc806e828a84877f1eb8e5d974d873e06522490155"
                + "5fb8821590a33bacc61e39701cf9b46bd25bf5f0595bbe24655141438e7a100b");
        EcDSAEd25519 ed25519 = new EcDSAEd25519();
        assertArrayEquals(signature, ed25519.generateSign(seed, new byte[0]));
        assertTrue(ed25519.verifySign(publicKey, new byte[0], signature));
        // A single zero byte is a different message from the empty one, so the same signature must
        // fail.
        assertFalse(ed25519.verifySign(publicKey, new byte[] { 0 }, signature));
    }
}
