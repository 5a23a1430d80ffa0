/*
 * Stand-in for the Milenage library that com.ralvelor.crypto.MilenageCrypto uses, written from
 * MilenageCrypto's calls only: the outputs of a Milenage calculation (3GPP TS 35.206).
 */
package threegpp.milenage;

public enum MilenageResult {
    MAC_A, MAC_S, RES, CK, IK, AK, AK_R
}
