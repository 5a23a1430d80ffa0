/*
 * Runs MilenageCrypto twice on the same key, RAND, SQN and AMF: once with OP, and once with the
 * precomputed OPc and the default constants passed explicitly. All seven getters must return the
 * same outputs both times, and a fresh object's getters throw.
 */
package com.ralvelor.crypto;

import static com.ralvelor.id.jc.utils.HexUtil.hexStringToByteArray;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralvelor.exception.NXPCryptoException;

import org.junit.jupiter.api.Test;

/**
 * Milenage, against 3GPP TS 35.207/35.208 test set 1.
 */
class MilenageCryptoTest {

    private static final byte[] K = hexStringToByteArray("465b5ce8b199b49faa5f0a2ee238a6bc");
    private static final byte[] RAND = hexStringToByteArray("23553cbe9637a89d218ae64dae47bf35");
    private static final byte[] SQN = hexStringToByteArray("ff9bb4d0b607");
    private static final byte[] AMF = hexStringToByteArray("b9b9");
    private static final byte[] OP = hexStringToByteArray("cdc202d5123e20f62b6d676ac72cb318");
    /**
     * OPC is the value derived from OP and K, so either input must lead to the same results.
     */
    private static final byte[] OPC = hexStringToByteArray("cd63cb71954a9f4e48a5994e37a02baf");

    private static void assertTestSet1(MilenageCrypto milenage) throws NXPCryptoException {
        assertArrayEquals(hexStringToByteArray("4a9ffac354dfafb3"), milenage.getNetworkAuthenticationCode());
        assertArrayEquals(hexStringToByteArray("01cfaf9ec4e871e9"), milenage.getResynchAuthenticationCode());
        assertArrayEquals(hexStringToByteArray("a54211d5e3ba50bf"), milenage.getResponse());
        assertArrayEquals(hexStringToByteArray("b40ba9a3c58b2a05bbf0d987b21bf8cb"), milenage.getConfidentialityKey());
        assertArrayEquals(hexStringToByteArray("f769bcd751044604127672711c6d3441"), milenage.getIntegrityKey());
        assertArrayEquals(hexStringToByteArray("aa689c648370"), milenage.getAnonymityKey());
        assertArrayEquals(hexStringToByteArray("451e8beca43b"), milenage.getResynchAnonymityKey());
    }

    @Test
    void calculatesTestSet1FromOp() throws Exception {
        MilenageCrypto milenage = new MilenageCrypto();
        // OP is given and OPc is null, so the object derives OPc itself.
        milenage.calculateAll(K, OP, null, RAND, SQN, AMF);
        assertTestSet1(milenage);
    }

    @Test
    void calculatesTestSet1FromOpcWithTheDefaultConstantsGivenExplicitly() throws Exception {
        MilenageCrypto milenage = new MilenageCrypto();
        // c[0] stays all zeros for c1, while c2 to c5 each get a single bit in the last byte, 01,
        // 02, 04 and 08, from 1 << (i - 1).
        byte[][] c = new byte[5][16];
        for (int i = 1; i < 5; i++) {
            c[i][15] = (byte) (1 << (i - 1));
        }
        // The last five arguments are the rotation amounts r1 to r5 in bits, cast to byte; 64, 0,
        // 32, 64 and 96 fit, since a byte holds up to 127.
        milenage.calculateAll(K, null, OPC, RAND, SQN, AMF, c[0], c[1], c[2], c[3], c[4],
                (byte) 64, (byte) 0, (byte) 32, (byte) 64, (byte) 96);
        assertTestSet1(milenage);
    }

    @Test
    void gettersThrowBeforeAnyCalculation() {
        assertThrows(NXPCryptoException.class, () -> new MilenageCrypto().getResponse());
    }
}
