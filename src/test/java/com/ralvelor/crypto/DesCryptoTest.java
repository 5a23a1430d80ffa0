/*
 * Compares DesCrypto's single, two-key and three-key DES, its retail MAC and its padding against
 * the JDK's DES and DESede, which the jce helper builds. Also checks which keys, data lengths,
 * modes, paddings and IVs DesCrypto refuses.
 */
package com.ralvelor.crypto;

import static com.ralvelor.id.jc.utils.HexUtil.hexStringToByteArray;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralvelor.exception.NXPCryptoException;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * DES and triple DES, the retail MAC and padding, against the JDK's DES and DESede.
 */
class DesCryptoTest {

    private static final byte[] KEY16 = hexStringToByteArray("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] KEY24 = hexStringToByteArray("0123456789ABCDEFFEDCBA987654321089ABCDEF01234567");
    private static final byte[] IV = hexStringToByteArray("1122334455667788");
    private static final byte[] DATA = hexStringToByteArray("000102030405060708090A0B0C0D0E0F");

    private final DesCrypto des = new DesCrypto();

    /**
     * Takes the key algorithm from the text before the first '/', e.g. "DESede" from
     * "DESede/CBC/NoPadding", and initialises without an IV spec when iv is null, as ECB needs.
     */
    private static byte[] jce(String transformation, byte[] key, byte[] iv, int mode, byte[] data) throws Exception {
        String algorithm = transformation.substring(0, transformation.indexOf('/'));
        Cipher cipher = Cipher.getInstance(transformation);
        if (iv == null) {
            cipher.init(mode, new SecretKeySpec(key, algorithm));
        } else {
            cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
        }
        return cipher.doFinal(data);
    }

    @Test
    void twoKeyTripleDesMatchesDesedeWithK1K2K1() throws Exception {
        // Builds the 24-byte K1 K2 K1 key the JDK needs: copyOf keeps the 16 bytes and zero-fills
        // to 24, then K1 overwrites bytes 16 to 23.
        byte[] k1k2k1 = Arrays.copyOf(KEY16, 24);
        System.arraycopy(KEY16, 0, k1k2k1, 16, 8);
        byte[] ecb = jce("DESede/ECB/NoPadding", k1k2k1, null, Cipher.ENCRYPT_MODE, DATA);
        assertArrayEquals(ecb, des.encrypt(KEY16, DATA));
        // The mode may carry a "DES/" prefix here, while "AES/CBC" is refused further down.
        assertArrayEquals(DATA, des.decrypt(KEY16, ecb, "DES/ECB"));
        byte[] cbc = jce("DESede/CBC/NoPadding", k1k2k1, IV, Cipher.ENCRYPT_MODE, DATA);
        assertArrayEquals(cbc, des.encrypt(KEY16, DATA, "CBC", IV));
        assertArrayEquals(DATA, des.decrypt(KEY16, cbc, "DES/CBC", IV));
        // CBC without an IV uses a zero IV
        assertArrayEquals(jce("DESede/CBC/NoPadding", k1k2k1, new byte[8], Cipher.ENCRYPT_MODE, DATA),
                des.encrypt(KEY16, DATA, "CBC"));
    }

    @Test
    void singleAndThreeKeyDesWithPkcs5Padding() throws Exception {
        byte[] single = Arrays.copyOf(KEY16, 8);
        byte[] padded = des.encrypt(single, DATA, "ECB", null, "PKCS5Padding");
        assertArrayEquals(jce("DES/ECB/PKCS5Padding", single, null, Cipher.ENCRYPT_MODE, DATA), padded);
        // PKCS5 padding adds a full 8-byte block to the 16 block-aligned bytes, giving 24.
        assertEquals(24, padded.length);
        assertArrayEquals(DATA, des.decrypt(single, padded, "ECB", null, "PKCS5Padding"));
        // A 24-byte key selects three-key triple DES, which is checked against DESede with the
        // same key.
        byte[] cbc = des.encrypt(KEY24, DATA, "CBC", IV, "PKCS5Padding");
        assertArrayEquals(jce("DESede/CBC/PKCS5Padding", KEY24, IV, Cipher.ENCRYPT_MODE, DATA), cbc);
        assertArrayEquals(DATA, des.decrypt(KEY24, cbc, "CBC", IV, "PKCS5Padding"));
    }

    @Test
    void refusesBadKeysDataModesPaddingsAndIvs() {
        // In order, the refused inputs are: 12- and 32-byte keys, 12 bytes of unpadded data, an
        // unsupported mode, a non-DES algorithm prefix, an unsupported padding, a 16-byte IV, and
        // a null IV on CBC decryption, even though CBC encryption without an IV uses zeros.
        assertThrows(NXPCryptoException.class, () -> des.encrypt(Arrays.copyOf(KEY16, 12), DATA));
        assertThrows(NXPCryptoException.class, () -> des.encrypt(new byte[32], DATA));
        assertThrows(NXPCryptoException.class, () -> des.encrypt(KEY16, Arrays.copyOf(DATA, 12)));
        assertThrows(NXPCryptoException.class, () -> des.decrypt(KEY16, DATA, "OFB"));
        assertThrows(NXPCryptoException.class, () -> des.encrypt(KEY16, DATA, "AES/CBC", IV));
        assertThrows(NXPCryptoException.class, () -> des.encrypt(KEY16, DATA, "ECB", null, "ISO10126Padding"));
        assertThrows(NXPCryptoException.class, () -> des.encrypt(KEY16, DATA, "CBC", new byte[16]));
        assertThrows(NXPCryptoException.class, () -> des.decrypt(KEY16, DATA, "CBC", null));
    }

    @Test
    void retailMacIsIso9797Algorithm3() throws Exception {
        byte[] k1 = Arrays.copyOf(KEY16, 8);
        byte[] k2 = Arrays.copyOfRange(KEY16, 8, 16);
        // The reference MAC runs CBC over DATA with K1 and a zero IV, then decrypts the last block
        // with K2 and encrypts it again with K1. DATA is used unpadded, so the match needs
        // calculateCmac to add no block to 16 aligned bytes.
        byte[] chained = jce("DES/CBC/NoPadding", k1, new byte[8], Cipher.ENCRYPT_MODE, DATA);
        byte[] last = Arrays.copyOfRange(chained, 8, 16);
        byte[] mac = jce("DES/ECB/NoPadding", k1, null, Cipher.ENCRYPT_MODE,
                jce("DES/ECB/NoPadding", k2, null, Cipher.DECRYPT_MODE, last));
        assertArrayEquals(mac, DesCrypto.calculateCmac(DATA, KEY16, new byte[8]));
    }

    @Test
    void desPaddingAddsOneBlockAtMost() throws Exception {
        // Seven bytes take the 0x80 marker inside their own block; eight bytes are already
        // aligned, so a whole block of 80 followed by zeros is appended.
        assertArrayEquals(hexStringToByteArray("0102030405060780"),
                DesCrypto.desPadding(hexStringToByteArray("01020304050607")));
        assertArrayEquals(hexStringToByteArray("01020304050607088000000000000000"),
                DesCrypto.desPadding(hexStringToByteArray("0102030405060708")));
    }
}
