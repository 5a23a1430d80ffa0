/*
 * Checks AESCrypto's modes against the JDK cipher and fixed vectors, and round-trips the padded
 * and GCM modes.
 */
package com.ralvelor.crypto;

import static com.ralvelor.id.jc.utils.HexUtil.hexStringToByteArray;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.junit.jupiter.api.Test;

/**
 * AES ciphers, CMAC and padding.
 */
class AESCryptoTest {

    private static final byte[] KEY = hexStringToByteArray("000102030405060708090a0b0c0d0e0f");
    private static final byte[] PLAIN = hexStringToByteArray("00112233445566778899aabbccddeeff");
    private static final byte[] CIPHER = hexStringToByteArray("69c4e0d86a7b0430d8cdb78070b4c55a");
    private static final byte[] TEXT = "hello world, this is more than 16 bytes".getBytes(StandardCharsets.US_ASCII);

    private final AESCrypto aes = new AESCrypto();

    @Test
    void cbcWithPkcs7PaddingMatchesJceForInputLongerThanOneBlock() throws Exception {
        // For AES, the JDK's PKCS5Padding pads to 16-byte blocks, which is PKCS#7, so the outputs
        // must match; the JDK side uses an explicit zero IV to match the null IV given to
        // AESCrypto.
        Cipher jce = Cipher.getInstance("AES/CBC/PKCS5Padding");
        jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(new byte[16]));
        byte[] encrypted = aes.encryptAesCBCModeWithPKCS7Padding(TEXT, KEY, null);
        assertArrayEquals(jce.doFinal(TEXT), encrypted);
        assertArrayEquals(TEXT, aes.decryptAesCBCModeWithPKCS7Padding(encrypted, KEY, null));
    }

    @Test
    void ecbAndCbcWithoutPaddingGiveTheFips197Vector() throws Exception {
        assertArrayEquals(CIPHER, aes.encryptAesECBMode(PLAIN, KEY));
        assertArrayEquals(PLAIN, aes.decryptAesECBMode(CIPHER, KEY));
        // one block with a zero IV is the same as ECB
        assertArrayEquals(CIPHER, aes.encryptAesCBCMode(PLAIN, KEY, null));
        // A null IV on encryption and an explicit zero IV here both give the single-block ECB
        // result, so null stands for a zero IV.
        assertArrayEquals(PLAIN, aes.decryptAesCBCMode(CIPHER, KEY, new byte[16]));
    }

    @Test
    void paddedModesRoundTrip() throws Exception {
        byte[] iv = hexStringToByteArray("0f0e0d0c0b0a09080706050403020100");
        byte[] ecb = aes.encryptAesECBModeWithPadding(TEXT, KEY);
        byte[] cbc = aes.encryptAesCBCModeWithPadding(TEXT, KEY, iv);
        // TEXT is 39 bytes; the 0x80 marker makes 40, and the zero fill rounds this up to 48,
        // three blocks.
        assertEquals(48, ecb.length);
        assertArrayEquals(TEXT, aes.decryptAesECBModeWithPadding(ecb, KEY));
        assertArrayEquals(TEXT, aes.decryptAesCBCModeWithPadding(cbc, KEY, iv));
        // Two bytes plus 0x80 and thirteen zeros make one 16-byte block.
        assertArrayEquals(hexStringToByteArray("01028000000000000000000000000000"),
                AESCrypto.aesPadding(hexStringToByteArray("0102")));
    }

    @Test
    void gcmRoundTripsAndRefusesAChangedTag() throws Exception {
        // A 12-byte IV is the usual GCM nonce size; the header bytes are authenticated but not
        // encrypted, and decryption must be given the same aad.
        byte[] iv = hexStringToByteArray("cafebabefacedbaddecaf888");
        byte[] aad = "header".getBytes(StandardCharsets.US_ASCII);
        byte[] sealed = aes.encryptAesGCMMode(TEXT, KEY, iv, aad);
        assertArrayEquals(TEXT, aes.decryptAesGCMMode(sealed, KEY, iv, aad));
        // Flipping the lowest bit of the last byte changes the tag at the end of the output, so
        // decryption must fail the tag check instead of returning data.
        sealed[sealed.length - 1] ^= 1;
        assertThrows(InvalidCipherTextException.class, () -> aes.decryptAesGCMMode(sealed, KEY, iv, aad));
    }

    @Test
    void cmacGivesTheRfc4493Vectors() {
        byte[] key = hexStringToByteArray("2b7e151628aed2a6abf7158809cf4f3c");
        // The empty message covers CMAC's padded last-block path, and the single full block covers
        // the unpadded path with the other subkey.
        assertArrayEquals(hexStringToByteArray("bb1d6929e95937287fa37d129b756746"),
                AESCrypto.calculateAES_CMAC(new byte[0], key));
        assertArrayEquals(hexStringToByteArray("070a16b46b4d4144f79bdd9dd04a287c"),
                AESCrypto.calculateAES_CMAC(hexStringToByteArray("6bc1bee22e409f96e93d7e117393172a"), key));
    }
}
