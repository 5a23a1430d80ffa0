/*
 * Stand-in for the Milenage library that com.ralvelor.crypto.MilenageCrypto uses, written from
 * MilenageCrypto's calls only: the 128-bit constants c1 to c5 of 3GPP TS 35.206.
 */
package threegpp.milenage;

public class CConstants<T> {
    final byte[][] c;

    /**
     * The default constants: c1 = 0, c2 = ..01, c3 = ..02, c4 = ..04, c5 = ..08.
     */
    public CConstants(MilenageBufferFactory<T> factory) {
        c = new byte[5][16];
        for (int i = 1; i < 5; i++) {
            c[i][15] = (byte) (1 << (i - 1));
        }
    }

    /**
     * The given constants, 16 bytes each.
     */
    public CConstants(byte[] c1, byte[] c2, byte[] c3, byte[] c4, byte[] c5, MilenageBufferFactory<T> factory) {
        c = new byte[][] { c1.clone(), c2.clone(), c3.clone(), c4.clone(), c5.clone() };
    }
}
