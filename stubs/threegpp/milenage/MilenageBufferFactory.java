/*
 * Stand-in for the Milenage library that com.ralvelor.crypto.MilenageCrypto uses, written from
 * MilenageCrypto's calls only. This type names the kind of buffer a computation is made for;
 * the stand-in computes on byte arrays whatever kind is named.
 */
package threegpp.milenage;

public interface MilenageBufferFactory<T> {
}
