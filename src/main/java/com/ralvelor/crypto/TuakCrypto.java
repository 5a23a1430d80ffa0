package com.ralvelor.crypto;

import com.ralvelor.crypto.tuak.Tuak;
import com.ralvelor.crypto.tuak.TuakResult;
import com.ralvelor.exception.NXPCryptoException;

import java.util.Map;

/**
 * Holds the result map of the last successful calculateAll, and every getter reads from it. One
 * instance therefore serves one set of inputs at a time.
 */
public class TuakCrypto implements EuiccCrypto {

	/**
	 * Null until calculateAll succeeds. It is assigned only after Tuak returns, so a failed call
	 * leaves any earlier result in place and the getters keep returning it.
	 */
	private Map<TuakResult, byte[]> result = null;

	/**
	 * 
	 * @param key
	 * @param rand
	 * @param sqn
	 * @param amf
	 * @param top
	 * @param topc
	 * @param keyLength
	 * @param macLength
	 * @param ckLength
	 * @param ikLength
	 * @param resLength
	 * @param keccakIterations
	 * @return Map<TuakResult, byte[] > :
	 * @throws NXPCryptoException
	 * 
	 * $RES,$CK,$IK, $AK , $AK_R, $MAC_A and $MAC_S
	 */
	public Map<TuakResult, byte[]> calculateAll(byte[] key, byte[] rand,
			byte[] sqn, byte[] amf, byte[] top, byte[] topc, short keyLength,
			short macLength, short ckLength, short ikLength, short resLength,
			short keccakIterations) throws NXPCryptoException {

		try {

			Tuak tuakAlgo = new Tuak(top, keyLength, macLength, ckLength,
					ikLength, resLength, keccakIterations, topc);

			result = tuakAlgo.calculateAll(key, rand, sqn, amf);

		} catch (RuntimeException re) {
			// Runtime failures from Tuak become the checked NXPCryptoException.
			throw new NXPCryptoException(re.getMessage(), re);
		}

		// The stored map itself is returned, the same object the getters read.
		return result;
	}

	/**
	 * Extract Tuak Network Authentication Code($MAC_A) from all keys calculated
	 * with Tuak algorithm
	 * 
	 * @return
	 * @throws NXPCryptoException
	 */
	public byte[] getNetworkAuthenticationCode()
			throws NXPCryptoException {

		checkCalculateAllExecution();

		// Map.get returns null when the map holds no entry for this key.
		return result.get(TuakResult.MAC_A);
	}

	/**
	 * Extract Tuak Re-synchronization Authentication Code($MAC_S) from all keys
	 * calculated with Tuak algorithm
	 * 
	 * @return
	 * @throws NXPCryptoException
	 */
	public byte[] getResynchAuthenticationCode() throws NXPCryptoException {

		checkCalculateAllExecution();

		return result.get(TuakResult.MAC_S);
	}

	/**
	 * Extract Tuak Response($RES) from all keys calculated with Tuak algorithm
	 * 
	 * @return
	 * @throws NXPCryptoException
	 */
	public byte[] getResponse() throws NXPCryptoException {

		checkCalculateAllExecution();

		return result.get(TuakResult.RES);
	}

	/**
	 * Extract Tuak Confidentiality Key($CK) from all keys calculated with Tuak
	 * algorithm
	 * 
	 * @return
	 * @throws NXPCryptoException
	 */
	public byte[] getConfidentialityKey()
			throws NXPCryptoException {

		checkCalculateAllExecution();

		return result.get(TuakResult.CK);
	}

	/**
	 * Extract Tuak Integrity Key($IK) from all keys calculated with Tuak
	 * algorithm
	 * 
	 * @return
	 * @throws NXPCryptoException
	 */
	public byte[] getIntegrityKey()
			throws NXPCryptoException {

		checkCalculateAllExecution();

		return result.get(TuakResult.IK);
	}

	/**
	 * Extract Tuak Anonymity Key($AK) from all keys calculated with Tuak
	 * algorithm
	 * 
	 * @return
	 * @throws NXPCryptoException
	 */
	public byte[] getAnonymityKey()
			throws NXPCryptoException {

		checkCalculateAllExecution();

		return result.get(TuakResult.AK);
	}

	/**
	 * Extract Tuak Resynch Anonymity Key($AK_R) from all keys calculated with
	 * Tuak algorithm
	 * 
	 * @return
	 * @throws NXPCryptoException
	 */
	public byte[] getResynchAnonymityKey()
			throws NXPCryptoException {

		checkCalculateAllExecution();

		return result.get(TuakResult.AK_R);
	}

	/**
	 * Guards every getter: throws until calculateAll has succeeded on this instance.
	 */
	private void checkCalculateAllExecution() throws NXPCryptoException {

		if (null == result) {
			throw new NXPCryptoException(
					"calculateAll() must be called before extracting results...");
		}

	}
}
