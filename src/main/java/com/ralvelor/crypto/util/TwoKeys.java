package com.ralvelor.crypto.util;

/**
 * Wraps two keys.
 */
class TwoKeys {
	
	/**
	 * Package-private and null until set.
	 */
	byte[] key1;
	byte[] key2;
}
