/*
 * Keys that name each byte array in the map returned by Tuak's calculateAll.
 */
package com.ralvelor.crypto.tuak;

public enum TuakResult {
	MAC_A,
	MAC_S,
	RES,
	CK,
	IK,
	AK,
	AK_R
}
