/*
 * Stand-in for the Milenage library that com.ralvelor.crypto.MilenageCrypto uses, written from
 * MilenageCrypto's calls only. It names the buffer kind MilenageCrypto chooses and holds nothing.
 */
package threegpp.milenage.biginteger;

public final class BigIntegerBuffer {
    private BigIntegerBuffer() {
    }
}
