/*
 * Stand-in for the Milenage library that com.ralvelor.crypto.MilenageCrypto uses, written from
 * MilenageCrypto's calls only.
 */
package threegpp.milenage.biginteger;

import threegpp.milenage.MilenageBufferFactory;

public final class BigIntegerBufferFactory implements MilenageBufferFactory<BigIntegerBuffer> {
    private static final BigIntegerBufferFactory INSTANCE = new BigIntegerBufferFactory();

    private BigIntegerBufferFactory() {
    }

    public static MilenageBufferFactory<BigIntegerBuffer> getInstance() {
        return INSTANCE;
    }
}
