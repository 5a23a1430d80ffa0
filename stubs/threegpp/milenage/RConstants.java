/*
 * Stand-in for the Milenage library that com.ralvelor.crypto.MilenageCrypto uses, written from
 * MilenageCrypto's calls only: the rotations r1 to r5 of 3GPP TS 35.206, in bits.
 */
package threegpp.milenage;

public class RConstants {
    final int[] r;

    /**
     * The default rotations: r1 = 64, r2 = 0, r3 = 32, r4 = 64, r5 = 96.
     */
    public RConstants() {
        this((byte) 64, (byte) 0, (byte) 32, (byte) 64, (byte) 96);
    }

    public RConstants(byte r1, byte r2, byte r3, byte r4, byte r5) {
        r = new int[] { r1 & 0x7F, r2 & 0x7F, r3 & 0x7F, r4 & 0x7F, r5 & 0x7F };
    }
}
