/*
 * Stand-in for the Milenage library that com.ralvelor.crypto.MilenageCrypto uses, written from
 * MilenageCrypto's calls only: the Milenage functions f1, f1*, f2, f3, f4, f5 and f5* of
 * 3GPP TS 35.206, computed in the calling thread.
 */
package threegpp.milenage;

import java.security.GeneralSecurityException;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import javax.crypto.Cipher;

public class Milenage<T> {
    private final byte[] opc;
    private final Cipher cipher;
    private final CConstants<T> c;
    private final RConstants r;

    public Milenage(byte[] opc, Cipher cipher, CConstants<T> c, RConstants r, MilenageBufferFactory<T> factory) {
        this.opc = opc.clone();
        this.cipher = cipher;
        this.c = c;
        this.r = r;
    }

    /**
     * OPc = E_K(OP) xor OP, with the cipher keyed with K.
     */
    public static <T> byte[] calculateOPc(byte[] op, Cipher cipher, MilenageBufferFactory<T> factory) {
        return xor(encrypt(cipher, op), op);
    }

    /**
     * Computes all outputs; the executor is not used, the work is done in the calling thread.
     */
    public Map<MilenageResult, byte[]> calculateAll(byte[] rand, byte[] sqn, byte[] amf, ExecutorService executor)
            throws InterruptedException, ExecutionException {
        byte[] temp = encrypt(cipher, xor(rand, opc));
        byte[] in1 = new byte[16];
        for (int i = 0; i < 2; i++) {
            System.arraycopy(sqn, 0, in1, 8 * i, 6);
            System.arraycopy(amf, 0, in1, 8 * i + 6, 2);
        }
        byte[] out1 = xor(encrypt(cipher, xor(xor(temp, rotate(xor(in1, opc), r.r[0])), c.c[0])), opc);
        byte[][] out = new byte[5][];
        for (int i = 1; i < 5; i++) {
            out[i] = xor(encrypt(cipher, xor(rotate(xor(temp, opc), r.r[i]), c.c[i])), opc);
        }
        Map<MilenageResult, byte[]> result = new EnumMap<MilenageResult, byte[]>(MilenageResult.class);
        result.put(MilenageResult.MAC_A, copy(out1, 0, 8));
        result.put(MilenageResult.MAC_S, copy(out1, 8, 8));
        result.put(MilenageResult.RES, copy(out[1], 8, 8));
        result.put(MilenageResult.AK, copy(out[1], 0, 6));
        result.put(MilenageResult.CK, out[2]);
        result.put(MilenageResult.IK, out[3]);
        result.put(MilenageResult.AK_R, copy(out[4], 0, 6));
        return result;
    }

    private static byte[] encrypt(Cipher cipher, byte[] block) {
        try {
            return cipher.doFinal(block);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] x = new byte[16];
        for (int i = 0; i < 16; i++) {
            x[i] = (byte) (a[i] ^ b[i]);
        }
        return x;
    }

    /**
     * Cyclic rotation of a 128-bit value by bits towards the most significant bit.
     */
    private static byte[] rotate(byte[] a, int bits) {
        byte[] x = new byte[16];
        int bytes = bits / 8;
        int shift = bits % 8;
        for (int i = 0; i < 16; i++) {
            int high = a[(i + bytes) % 16] & 0xFF;
            int low = a[(i + bytes + 1) % 16] & 0xFF;
            x[i] = (byte) ((high << shift) | (low >> (8 - shift)));
        }
        return x;
    }

    private static byte[] copy(byte[] a, int offset, int length) {
        byte[] x = new byte[length];
        System.arraycopy(a, offset, x, 0, length);
        return x;
    }
}
