/*
 * Checks EncryptionKey's KeyEnc derivation against a reference built directly from Bouncy Castle's
 * triple-DES CMAC. Each derived block is the CMAC of a one-byte counter, starting at 1, followed
 * by the fixed input. The key itself is the first block, then the second, then the first again.
 * EncryptionKey.init runs before any test, and a 16-byte root key is refused.
 */
package com.ralvelor.encrypt.apdu.generator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * KeyEnc derivation.
 */
class EncryptionKeyTest {

    /**
     * 24-byte triple-DES root key, filled by the static block below.
     */
    private static final byte[] ROOT_KEY = new byte[24];
    private static final byte[] FIXED_INPUT = "ADMIN KeyEnc".getBytes();

    static {
        for (int i = 0; i < ROOT_KEY.length; i++) {
            // Byte i is 0x11 × (i mod 8) + i. So byte 0 is 0x00, byte 9 is 0x11 + 9 = 0x1A and
            // byte 23 is 0x77 + 23 = 0x8E.
            ROOT_KEY[i] = (byte) (0x11 * (i % 8) + i);
        }
    }

    @BeforeAll
    static void init() throws Exception {
        // Hands the Bouncy Castle provider to EncryptionKey before any derivation runs.
        EncryptionKey.init(new BouncyCastleProvider());
    }

    /**
     * Reference block: the CMAC over the counter byte and then the fixed input, under ROOT_KEY.
     * The triple-DES block size makes it 8 bytes.
     */
    private static byte[] tripleDesCmac(byte counter, byte[] fixedInput) {
        CMac mac = new CMac(new DESedeEngine());
        mac.init(new KeyParameter(ROOT_KEY));
        mac.update(counter);
        mac.update(fixedInput, 0, fixedInput.length);
        byte[] out = new byte[8];
        mac.doFinal(out, 0);
        return out;
    }

    @Test
    void derivesTwoCounterModeCmacBlocksOfTheFixedInput() throws Exception {
        ArrayList<byte[]> blocks = EncryptionKey.createKeyEncBytes(ROOT_KEY, new EncryptionKeyData(FIXED_INPUT), (byte) 2);
        assertEquals(2, blocks.size());
        // The first 8 bytes of each returned block must match the reference for counters 1 and 2.
        assertArrayEquals(tripleDesCmac((byte) 1, FIXED_INPUT), Arrays.copyOf(blocks.get(0), 8));
        assertArrayEquals(tripleDesCmac((byte) 2, FIXED_INPUT), Arrays.copyOf(blocks.get(1), 8));
        assertFalse(Arrays.equals(blocks.get(0), blocks.get(1)));

        ArrayList<byte[]> other = EncryptionKey.createKeyEncBytes(ROOT_KEY, new EncryptionKeyData("other".getBytes()), (byte) 2);
        // A different fixed input must give a different first block.
        assertFalse(Arrays.equals(blocks.get(0), other.get(0)));
    }

    @Test
    void createsAKeyEncWithK3EqualToK1() throws Exception {
        SecretKey keyEnc = EncryptionKey.createKeyEnc(ROOT_KEY, new EncryptionKeyData(FIXED_INPUT));
        byte[] k1 = tripleDesCmac((byte) 1, FIXED_INPUT);
        byte[] k2 = tripleDesCmac((byte) 2, FIXED_INPUT);
        // Expected 24-byte key: K1 at bytes 0–7, K2 at 8–15 and K1 again at 16–23.
        byte[] expected = new byte[24];
        System.arraycopy(k1, 0, expected, 0, 8);
        System.arraycopy(k2, 0, expected, 8, 8);
        System.arraycopy(k1, 0, expected, 16, 8);
        // compare what the keys do, the key bytes' parity bits aside
        Cipher derived = Cipher.getInstance("DESede/ECB/NoPadding");
        derived.init(Cipher.ENCRYPT_MODE, keyEnc);
        Cipher reference = Cipher.getInstance("DESede/ECB/NoPadding");
        reference.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(expected, "DESede"));
        // Encrypting one all-zero block with both keys must give the same result.
        assertArrayEquals(reference.doFinal(new byte[8]), derived.doFinal(new byte[8]));
        assertEquals(24, keyEnc.getEncoded().length);
    }

    @Test
    void refusesARootKeyOfTheWrongLength() throws Exception {
        EncryptionKeyData data = new EncryptionKeyData(FIXED_INPUT);
        // A 16-byte root key is refused in two ways: createKeyEnc throws, while createKeyEncBytes
        // returns null.
        assertThrows(Exception.class, () -> EncryptionKey.createKeyEnc(new byte[16], data));
        assertNull(EncryptionKey.createKeyEncBytes(new byte[16], data, (byte) 2));
    }
}
