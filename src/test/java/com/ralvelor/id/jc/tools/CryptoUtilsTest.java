/*
 * Checks the triple-DES, AES, padding and hash helpers of CryptoUtils against the JDK's own
 * ciphers and digests and against fixed known values. Each test makes its own CryptoUtils. The CBC
 * results are checked by decrypting them or by relating them to ECB.
 */
package com.ralvelor.id.jc.tools;

import static com.ralvelor.id.jc.utils.HexUtil.hexStringToByteArray;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * Cipher helpers and hashes.
 */
class CryptoUtilsTest {

    private static final byte[] AES_KEY = hexStringToByteArray("009e604a6e419cd6a010ed980eea3d8a");
    private static final byte[] AES_PLAIN = hexStringToByteArray("00112233445566778899aabbccddeeff");
    private static final byte[] AES_CIPHER = hexStringToByteArray("69c4e0d86a7b0430d8cdb78070b4c55a");
    /**
     * 16-byte two-key triple-DES key. The helpers take it as is, while the JDK reference needs it
     * expanded by padKeyData.
     */
    private static final byte[] DES_KEY = hexStringToByteArray("0123456789ABCDEFFEDCBA9876543210");
    /**
     * 8-byte initial chaining value for the CBC helpers.
     */
    private static final byte[] ICV = hexStringToByteArray("A1A2A3A4A5A6A7A8");
    /**
     * 16 bytes, two DES blocks, so no padding is involved.
     */
    private static final byte[] DATA = hexStringToByteArray("000102030405060708090A0B0C0D0E0F");

    @Test
    void tripleDesWithA16ByteKeyMatchesDesedeAndRoundTrips() throws Exception {
        CryptoUtils utils = new CryptoUtils();
        Cipher reference = Cipher.getInstance("DESede/ECB/NoPadding");
        reference.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CryptoUtils.padKeyData(DES_KEY), "DESede"));
        // ECB takes no IV, so null is passed.
        byte[] ecb = utils.encryptSensitiveDataTripleDESECB(DATA, DES_KEY, null);
        assertArrayEquals(reference.doFinal(DATA), ecb);
        assertArrayEquals(DATA, utils.decryptSensitiveDataTripleDESECB(ecb, DES_KEY, null));
        byte[] cbc = utils.encryptSensitiveDataTripleDESCBC(DATA, DES_KEY, ICV);
        assertArrayEquals(DATA, utils.decryptSensitiveDataTripleDESCBC(cbc, DES_KEY, ICV));
        // the first CBC block is the ECB encryption of the data xor the ICV
        assertArrayEquals(utils.encryptSensitiveDataTripleDESECB(xor(DATA, ICV), DES_KEY, null), Arrays.copyOf(cbc, 8));
    }

    /**
     * XORs only the first 8 bytes, one DES block, into a copy, so DATA is left unchanged.
     */
    private static byte[] xor(byte[] data, byte[] icv) {
        byte[] block = Arrays.copyOf(data, 8);
        for (int i = 0; i < 8; i++) {
            block[i] ^= icv[i];
        }
        return block;
    }

    @Test
    void aesGivesTheFips197Vector() throws Exception {
        CryptoUtils utils = new CryptoUtils();
        assertArrayEquals(AES_CIPHER, utils.aesEncryptECB(AES_KEY, AES_PLAIN));
        assertArrayEquals(AES_PLAIN, utils.aesDecrypt(AES_KEY, AES_CIPHER));
        // With a zero IV the single block is XORed with zeros before encryption, so CBC gives the
        // same bytes as ECB.
        assertArrayEquals(AES_CIPHER, utils.aesCBCEncryptZeroIV(AES_PLAIN, AES_KEY));
        // aesEncryptCBC supplies its own IV, which is read back from getSingleAesCipherCbc so the
        // JDK can decrypt.
        byte[] cbc = utils.aesEncryptCBC(AES_KEY, AES_PLAIN);
        Cipher reference = Cipher.getInstance("AES/CBC/NoPadding");
        reference.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"),
                new IvParameterSpec(utils.getSingleAesCipherCbc().getIV()));
        assertArrayEquals(AES_PLAIN, reference.doFinal(cbc));
    }

    @Test
    void checksDataLengthsAndPads() throws Exception {
        CryptoUtils utils = new CryptoUtils();
        // Lengths 7 and 12 are not multiples of the 8-byte block and must be refused, as must 4
        // bytes given to CBC encryption.
        assertThrows(IllegalArgumentException.class, () -> utils.checkData(new byte[7]));
        assertThrows(IllegalArgumentException.class, () -> utils.checkData(new byte[12]));
        assertThrows(IllegalArgumentException.class, () -> utils.encryptSensitiveDataTripleDESCBC(new byte[4], DES_KEY, ICV));
        // Padding 7 bytes appends a single 0x80, which fills one block.
        assertArrayEquals(hexStringToByteArray("0102030405060780"),
                CryptoUtils.desPadding(hexStringToByteArray("01020304050607")));
    }

    @Test
    void hashesByName() throws Exception {
        CryptoUtils utils = new CryptoUtils();
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        // Each pair is a name given to performHashCalculation and the JDK's standard name. Aliases
        // such as SHA, SHA256 and MD-5 must give the same digests as the standard names.
        String[][] names = { { "SHA", "SHA-1" }, { "SHA256", "SHA-256" }, { "SHA-384", "SHA-384" },
                { "SHA512", "SHA-512" }, { "MD2", "MD2" }, { "MD-5", "MD5" } };
        for (String[] name : names) {
            assertArrayEquals(MessageDigest.getInstance(name[1]).digest(abc), utils.performHashCalculation(abc, name[0]), name[0]);
        }
        // SM3 of "abc" is compared with a fixed value, not with a JDK digest.
        assertArrayEquals(hexStringToByteArray("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0"),
                utils.performHashCalculation(abc, "SM3"));
        // SHA3-256 is expected to be refused with NoSuchAlgorithmException.
        assertThrows(NoSuchAlgorithmException.class, () -> utils.performHashCalculation(abc, "SHA3-256"));
    }
}
