/*
 * Checks RSACrypto's key generation, encryption and signatures against plain BigInteger arithmetic
 * and the JDK. One key pair is generated before all tests on a shared instance. Its private key
 * blob is sliced into the modulus and the private exponent, and the CRT parts are read from
 * getters of that same instance. Later tests use these slices to compare the blob-based calls with
 * the calls that take the modulus and exponent separately.
 */
package com.ralvelor.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvelor.exception.NXPCryptoException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * RSA key generation, encryption and signatures.
 */
class RSACryptoTest {

    /**
     * Public exponent bytes, passed to key generation and, read as an unsigned integer, to the
     * modPow and JDK key checks.
     */
    private static final byte[] E = { 0x01, 0x00, 0x01 };
    private static final byte[] DATA = "RSA test data".getBytes(StandardCharsets.US_ASCII);

    private static final RSACrypto RSA = new RSACrypto();
    private static byte[] privateKey;
    private static byte[] publicKey;
    private static byte[] modulus;
    private static byte[] exponent;
    /**
     * CRT values in getter order p, q, dP, dQ, PQ; the signature test passes them to
     * getSignatureCRT in that order.
     */
    private static byte[][] crt;

    @BeforeAll
    static void generate() throws Exception {
        privateKey = RSA.generateRSAKeyPair(E);
        publicKey = RSA.getRSAPublicKey(privateKey, E);
        // Taken from RSA after generateRSAKeyPair; the signature test expects them to belong to
        // privateKey.
        crt = new byte[][] { RSA.getRSAPrivateKeyP(), RSA.getRSAPrivateKeyQ(), RSA.getRSAPrivateKeydP(),
                RSA.getRSAPrivateKeydQ(), RSA.getRSAPrivateKeyPQ() };
        // 1024-bit layout: [0x80][modulus][exponent length][private exponent]
        modulus = Arrays.copyOfRange(privateKey, 1, 129);
        // Byte 129 holds the private exponent's length. The & 0xFF reads it unsigned, so a length
        // of 128 (0x80) is not taken as -128.
        exponent = Arrays.copyOfRange(privateKey, 130, 130 + (privateKey[129] & 0xFF));
    }

    private static BigInteger unsigned(byte[] value) {
        // Signum 1 reads the bytes as a positive big-endian number, so a leading byte of 0x80 or
        // more does not make the value negative.
        return new BigInteger(1, value);
    }

    @Test
    void generatesKeysWhosePartsFitTogether() throws Exception {
        for (int bits : new int[] { 1024, 2048 }) {
            // A fresh instance for each size, so the CRT getters below are read from the instance
            // that made this key.
            RSACrypto rsa = new RSACrypto();
            byte[] key = rsa.generateRSAKeyPair(E, bits);
            // [modulus length, 1 or 2 bytes][modulus][exponent length][private exponent]
            int modulusStart = bits == 1024 ? 1 : 2;
            // For 1024 bits this is 1 + 128 = 129; for 2048 bits it is 2 + 256 = 258.
            int exponentStart = modulusStart + bits / 8;
            BigInteger n = unsigned(Arrays.copyOfRange(key, modulusStart, exponentStart));
            // The private exponent's length field takes two bytes when more than 256 bytes follow
            // the modulus. A 256-byte exponent with two length bytes leaves 258, so 2 are skipped.
            // A 255-byte exponent with one length byte leaves 256, so 1 is skipped.
            BigInteger d = unsigned(Arrays.copyOfRange(key, exponentStart + (key.length - exponentStart > 256 ? 2 : 1), key.length));
            BigInteger p = unsigned(rsa.getRSAPrivateKeyP());
            BigInteger q = unsigned(rsa.getRSAPrivateKeyQ());
            // The modulus must have exactly the requested bit length and equal p·q. dP, dQ and PQ
            // must equal d mod (p−1), d mod (q−1) and q⁻¹ mod p.
            assertEquals(bits, n.bitLength());
            assertEquals(p.multiply(q), n);
            assertEquals(unsigned(rsa.getRSAPrivateKeydP()), d.mod(p.subtract(BigInteger.ONE)));
            assertEquals(unsigned(rsa.getRSAPrivateKeydQ()), d.mod(q.subtract(BigInteger.ONE)));
            assertEquals(unsigned(rsa.getRSAPrivateKeyPQ()), q.modInverse(p));

            byte[] pub = rsa.getRSAPublicKey(key, E, bits);
            byte[] encrypted = rsa.performRSAEncryption(DATA, 0, DATA.length, pub, false, true);
            // The ciphertext is as long as the modulus: 128 or 256 bytes.
            assertEquals(bits / 8, encrypted.length);
            assertArrayEquals(DATA, rsa.performRSADecryption(encrypted, 0, encrypted.length, key, true, true));
        }
    }

    @Test
    void encryptionRoundTripsWithEachPadding() throws Exception {
        for (String padding : new String[] { "PKCS1", "OAEP" }) {
            byte[] encrypted = RSA.performRSAEncryption(DATA, 0, DATA.length, publicKey, false, true, padding);
            assertArrayEquals(DATA, RSA.performRSADecryption(encrypted, 0, encrypted.length, privateKey, true, true, padding));
        }
        // With the last flag false, the output must be the textbook value DATA^e mod n, which the
        // modPow line checks. The overload taking the modulus and exponent separately must give
        // the same bytes.
        byte[] raw = RSA.performRSAEncryption(DATA, 0, DATA.length, publicKey, false, false);
        assertArrayEquals(raw, RSA.performRSAEncryption(DATA, 0, DATA.length, modulus, E, false));
        assertEquals(unsigned(DATA).modPow(unsigned(E), unsigned(modulus)), unsigned(raw));
        // Both private-key forms, the blob and the separate modulus and exponent, must undo the
        // unpadded encryption.
        assertArrayEquals(DATA, RSA.performRSADecryption(raw, 0, raw.length, privateKey, true, false));
        assertArrayEquals(DATA, RSA.performRSADecryption(raw, 0, raw.length, modulus, exponent, true));
    }

    @Test
    void refusesDataOutsideItsBoundsAndEmptyData() {
        // Offset 4 plus length 13 runs past the end of the 13-byte array.
        assertThrows(NXPCryptoException.class, () -> RSA.performRSAEncryption(DATA, 4, DATA.length, publicKey, false, true));
        assertThrows(NXPCryptoException.class, () -> RSA.performRSADecryption(new byte[0], 0, 0, privateKey, true, true));
        // A 13-byte input is shorter than the 128-byte block this key produces, and it is expected
        // to be refused.
        assertThrows(NXPCryptoException.class, () -> RSA.performRSADecryption(DATA, 0, DATA.length, privateKey, true, true));
    }

    @Test
    void signaturesFromTheExponentAndFromCrtPartsAgreeAndVerify() throws Exception {
        // The JDK key is built from the sliced modulus and E. Its verification therefore confirms
        // both the slices and the signature format.
        java.security.PublicKey jdkKey = KeyFactory.getInstance("RSA")
                .generatePublic(new RSAPublicKeySpec(unsigned(modulus), unsigned(E)));
        // Each pair holds the hash name given to RSACrypto and the matching JDK algorithm; a null
        // hash name is expected to select SHA-256.
        for (String[] hash : new String[][] { { "SHA1", "SHA1withRSA" }, { null, "SHA256withRSA" } }) {
            byte[] sign = RSA.getSignature(DATA, modulus, exponent, hash[0]);
            // The exponent-based and CRT-based signatures must be byte-identical, which holds
            // because a signature that SHA1withRSA or SHA256withRSA verifies is deterministic.
            assertArrayEquals(sign, RSA.getSignatureCRT(DATA, modulus, E, exponent, crt[0], crt[1], crt[2], crt[3], crt[4], hash[0]));
            assertTrue(RSA.verifySign(DATA, sign, modulus, E, hash[0]));
            // Verifying other data against the same signature must fail.
            assertFalse(RSA.verifySign("changed".getBytes(StandardCharsets.US_ASCII), sign, modulus, E, hash[0]));
            Signature jdk = Signature.getInstance(hash[1]);
            jdk.initVerify(jdkKey);
            jdk.update(DATA);
            assertTrue(jdk.verify(sign));
        }
    }
}
