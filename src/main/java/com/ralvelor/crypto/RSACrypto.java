package com.ralvelor.crypto;

import com.ralvelor.exception.NXPCryptoException;
import com.ralvelor.id.jc.utils.HexUtil;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;

/**
 * Key generation keeps the last generated private key in a static field, and the getRSAPrivateKey*
 * getters read that key. All other methods take their keys as arguments and leave the field alone.
 */
public class RSACrypto extends Crypto {

	/**
	 * Passed as the prime-test certainty when the key generator is initialised.
	 */
	private static final int CERTAINTY = 80;

	/**
	 * Static, so every instance shares it and each generateRSAKeyPair call replaces it. It stays
	 * null until the first call, which the getters check.
	 */
	private static RSAPrivateCrtKeyParameters privateKey = null;
	
	private static final String OAEP_PAD = "OAEP";
	private static final String PKCS1_PAD = "PKCS1";
	private static final String HASH_SHA1 = "SHA1";

	/**
	 * Method to generate RSA key pair of size 1024 bit
	 * 
	 * Use getRSAPublicKey() or getRSAPrivateKeyXXXX method(s) to get Public
	 * Key/Private Key respectively.
	 * 
	 * 
	 * @param publicExponent
	 *            - RSA Public Exponent
	 * @return modulusLength byte array.
	 */
	public byte[] generateRSAKeyPair(byte[] publicExponent) {

		// 0x0400 is 1024 bits, which goes through the one-byte-length layout of
		// populateArrayWithKey.
		return generateRSAKeyPair(publicExponent, 0x0400);
	}

	/**
	 * Method to generate RSA key pair keyStrength bit length
	 * 
	 * Use getRSAPublicKey() or getRSAPrivateKeyXXXX method(s) to get Public
	 * Key/Private Key respectively.
	 * 
	 * 
	 * @param publicExponent
	 *            - RSA Public Exponent
	 * @return modulusLength byte array.
	 */
	public byte[] generateRSAKeyPair(byte[] publicExponent, int keyStrength) {

		RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
		generator
				.init(new RSAKeyGenerationParameters(new BigInteger(1,
						publicExponent), new SecureRandom(), keyStrength,
						CERTAINTY));

		AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();
		// Kept so the P, Q, dP, dQ and PQ getters can read the components later.
		privateKey = (RSAPrivateCrtKeyParameters) keyPair
				.getPrivate();

		byte[] privateKeyByteArray = null;
		// A 1024-bit modulus is 128 bytes, so its length fits one byte. A 2048-bit modulus is 256
		// bytes, which needs the two-byte length 0x01 0x00 written by the big-key layout.
		if(keyStrength < 2048) {
			privateKeyByteArray = populateArrayWithKey(privateKey);
		} else {
			privateKeyByteArray = populateArrayWithBigKey(privateKey);
		}

		// Holds the modulus and the private exponent (getExponent of the private key), each behind
		// its length. It is not the public key.
		return privateKeyByteArray;
	}

	/**
	 * Method to get RSA Public Key from RSA key components for RSA key pair size
	 * 1024 bit.
	 * 
	 * Provide plain 128 byte private key and public exponent, to obtain public
	 * key.
	 * 
	 * Public Key Format: 128 byte Modulus<1 byte Pub Exp Len><Public Exp>
	 * 
	 * @param privateKeyByteArray
	 * @param publicExponent
	 * @return
	 * @throws NXPCryptoException
	 */
	public byte[] getRSAPublicKey(byte[] privateKeyByteArray,
			byte[] publicExponent) throws NXPCryptoException {

		return getRSAPublicKey(privateKeyByteArray, publicExponent, 0x0400);
	}

	/**
	 * Method to get RSA Public Key from RSA key components for RSA key pair
	 * size keyStrength bit.
	 * 
	 * Provide plain keyStrength/8 byte private key and public exponent, to
	 * obtain public key.
	 * 
	 * Public Key Format: keyStrength/8 byte Modulus<1 byte Pub Exp Len><Public
	 * Exp>
	 * 
	 * @param privateKeyByteArray
	 * @param publicExponent
	 * @return
	 * @throws NXPCryptoException
	 */
	public byte[] getRSAPublicKey(byte[] privateKeyByteArray,
			byte[] publicExponent, int keyStrength) throws NXPCryptoException {

		// The modulus slot returned here still starts with its length prefix. For 1024 bits
		// prModulus is 1 + 128 = 129 bytes, and a 3-byte exponent gives a 129 + 1 + 3 = 133-byte
		// public key.
		byte[][] modExpArray = extractModulusAndExponentFromPlainRSAKey(
				privateKeyByteArray, keyStrength);
		byte[] prModulus = modExpArray[0];
		byte[] prExponent = modExpArray[1];

		if (prModulus == null || prExponent == null)
			throw new NXPCryptoException(
					"Could not extract valid modulus &/or exponent from keyComponents");

		// The exponent length is cast to one byte, so only its low 8 bits are kept.
		byte[] publicKeyByteArray = new byte[prModulus.length
				+ publicExponent.length + 1];
		// copy modulus
		System.arraycopy(prModulus, 0, publicKeyByteArray, 0, prModulus.length);
		// copy public exponent length
		publicKeyByteArray[prModulus.length] = (byte) publicExponent.length;
		// copy public exponent
		System.arraycopy(publicExponent, 0, publicKeyByteArray,
				prModulus.length + 1, publicExponent.length);

		return publicKeyByteArray;
	}

	/**
	 * Reads the layout written by generateRSAKeyPair: a length prefix sized from keyStrength, then
	 * keyStrength/8 modulus bytes. The prefix width is not read from the data, so keyStrength must
	 * match the one used at generation.
	 */
	private byte[][] extractModulusAndExponentFromPlainRSAKey(
			byte[] keyComponent, int keyStrength) {

		byte[][] modExpArray = new byte[2][];

		int modLen = keyStrength / 8;
		// 1024 bits gives modLen 128, encoded as the single byte 0x80. 2048 bits gives 256,
		// encoded as 0x01 0x00.
		byte[] modLenArray = unsignedByteArrayFromBigInteger(BigInteger
				.valueOf(modLen));
		// extract modulus
		byte[] modulus = new byte[modLenArray.length + modLen];
		System.arraycopy(modLenArray, 0, modulus, 0, modLenArray.length);
		System.arraycopy(keyComponent, modLenArray.length, modulus,
				modLenArray.length, modLen);
		modExpArray[0] = modulus;

		// The exponent array gets as many bytes as follow the prefix and modulus.
		int expStartIdx = keyComponent.length - (modLenArray.length + modLen);
		// extract exponent
		byte[] exponent = new byte[keyComponent.length
				- (modLenArray.length + modLen)];
		System.arraycopy(keyComponent, expStartIdx, exponent, 0,
				exponent.length);
		modExpArray[1] = exponent;

		return modExpArray;
	}

	/**
	 * Method to get RSA private key component P of current RSA Private Key
	 * 
	 * @return
	 * @throws NXPCryptoException
	 */
	public byte[] getRSAPrivateKeyP() throws NXPCryptoException {

		if (privateKey == null)
			throw new NXPCryptoException(
					"RSA Key not generated, could not extract 'P'");

		BigInteger pComponent = privateKey.getP();
		byte[] p = null;
		// toByteArray is two's complement, so a value with its top bit set gets a leading 0x00
		// sign byte. Dropping it leaves the unsigned big-endian magnitude. The result is not
		// padded, so it can be shorter than half the modulus when its high bytes are zero.
		if (pComponent.toByteArray()[0] == 0x00) {
			p = new byte[pComponent.toByteArray().length - 1];
			System.arraycopy(pComponent.toByteArray(), 1, p, 0, p.length);
		} else {
			p = new byte[pComponent.toByteArray().length];
			System.arraycopy(pComponent.toByteArray(), 0, p, 0, p.length);
		}

		return p;
	}

	/**
	 * Method to get RSA private key component Q of current RSA Private Key
	 * 
	 * @return
	 * @throws NXPCryptoException
	 */
	public byte[] getRSAPrivateKeyQ() throws NXPCryptoException {

		if (privateKey == null)
			throw new NXPCryptoException(
					"RSA Key not generated, could not extract 'Q'");

		BigInteger qComponent = privateKey.getQ();
		byte[] q = null;
		// Same sign-byte stripping and unpadded length as getRSAPrivateKeyP.
		if (qComponent.toByteArray()[0] == 0x00) {
			q = new byte[qComponent.toByteArray().length - 1];
			System.arraycopy(qComponent.toByteArray(), 1, q, 0, q.length);
		} else {
			q = new byte[qComponent.toByteArray().length];
			System.arraycopy(qComponent.toByteArray(), 0, q, 0, q.length);
		}

		return q;
	}

	/**
	 * Method to get RSA private key component dP of current RSA Private Key
	 * 
	 * @return
	 * @throws NXPCryptoException
	 */
	public byte[] getRSAPrivateKeydP() throws NXPCryptoException {

		if (privateKey == null)
			throw new NXPCryptoException(
					"RSA Key not generated, could not extract 'dP'");

		BigInteger dpComponent = privateKey.getDP();
		byte[] dP = null;
		// Same sign-byte stripping and unpadded length as getRSAPrivateKeyP.
		if (dpComponent.toByteArray()[0] == 0x00) {
			dP = new byte[dpComponent.toByteArray().length - 1];
			System.arraycopy(dpComponent.toByteArray(), 1, dP, 0, dP.length);
		} else {
			dP = new byte[dpComponent.toByteArray().length];
			System.arraycopy(dpComponent.toByteArray(), 0, dP, 0, dP.length);
		}

		return dP;
	}

	/**
	 * Method to get RSA private key component dQ of current RSA Private Key
	 * 
	 * @return
	 * @throws NXPCryptoException
	 */
	public byte[] getRSAPrivateKeydQ() throws NXPCryptoException {

		if (privateKey == null)
			throw new NXPCryptoException(
					"RSA Key not generated, could not extract 'dQ'");

		BigInteger dqComponent = privateKey.getDQ();
		byte[] dQ = null;
		// Same sign-byte stripping and unpadded length as getRSAPrivateKeyP.
		if (dqComponent.toByteArray()[0] == 0x00) {
			dQ = new byte[dqComponent.toByteArray().length - 1];
			System.arraycopy(dqComponent.toByteArray(), 1, dQ, 0, dQ.length);
		} else {
			dQ = new byte[dqComponent.toByteArray().length];
			System.arraycopy(dqComponent.toByteArray(), 0, dQ, 0, dQ.length);
		}

		return dQ;
	}

	/**
	 * Method to get RSA private key component PQ(Inverse of Q mod P) of current
	 * RSA Private Key
	 * 
	 * @return
	 * @throws NXPCryptoException
	 */
	public byte[] getRSAPrivateKeyPQ() throws NXPCryptoException {

		if (privateKey == null)
			throw new NXPCryptoException(
					"RSA Key not generated, could not extract 'PQ'");

		// The library's qInv, the inverse of Q modulo P, exposed here under the name PQ.
		BigInteger pqComponent = privateKey.getQInv();
		byte[] pQ = null;
		if (pqComponent.toByteArray()[0] == 0x00) {
			pQ = new byte[pqComponent.toByteArray().length - 1];
			System.arraycopy(pqComponent.toByteArray(), 1, pQ, 0, pQ.length);
		} else {
			pQ = new byte[pqComponent.toByteArray().length];
			System.arraycopy(pqComponent.toByteArray(), 0, pQ, 0, pQ.length);
		}

		return pQ;
	}

	/**
	 * Helper Method to get RSA Key from given Key Components
	 * 
	 * @param key
	 * @return
	 */
	private byte[] populateArrayWithKey(
			RSAKeyParameters key) {

		// A full-length modulus always has its top bit set, so a 1024-bit one comes out as 129
		// bytes with a leading 0x00.
		byte[] mod = key.getModulus().toByteArray();
		// The exponent keeps any sign byte, and its recorded length counts that byte.
		byte[] exp = key.getExponent().toByteArray();
		byte[] keyBytes = null;

		// if 1024 bit. leftmost byte will be zero (optional but harmless)
		// MAKE IT UNISIGNED
		if (mod[0] == 0x00) {

			// One slot fewer than the other branch, because the dropped sign byte frees it. Layout
			// for 1024 bits: [0x80][128 modulus bytes][exp length][exp].
			keyBytes = new byte[mod.length + exp.length + 1];
			// for a 1024 bit key, mod.length will be 129 if leftmost byte is
			// zero
			keyBytes[0] = (byte) (mod.length - 1);

			// skip the leading zero byte of the modulus
			System.arraycopy(mod, 1, keyBytes, 1, mod.length - 1);

			// Index mod.length equals 1 + (mod.length - 1), the first byte after the modulus.
			keyBytes[mod.length] = (byte) exp.length;

			System.arraycopy(exp, 0, keyBytes, mod.length + 1, exp.length);
		} else {

			keyBytes = new byte[mod.length + exp.length + 2];
			// The (byte) cast keeps only the low 8 bits, so this layout holds lengths up to 255.
			// Larger keys go through populateArrayWithBigKey.
			keyBytes[0] = (byte) mod.length;

			System.arraycopy(mod, 0, keyBytes, 1, mod.length);

			keyBytes[mod.length + 1] = (byte) exp.length;

			System.arraycopy(exp, 0, keyBytes, mod.length + 2, exp.length);
		}

		return keyBytes;
	}

	/**
	 * Helper method to get RSA key greater that 1024 from given Key Components
	 * 
	 * @param key
	 * @return
	 */
	private byte[] populateArrayWithBigKey(
			RSAKeyParameters key) {

		// Both values lose their sign byte here, unlike populateArrayWithKey, which keeps the
		// exponent's.
		byte[] keyModulus = unsignedByteArrayFromBigInteger(key.getModulus());
		byte[] keyExponent = unsignedByteArrayFromBigInteger(key.getExponent());

		// Length prefixes take the minimal unsigned width: 256 → 0x01 0x00, 128 → 0x80, 3 → 0x03.
		// A reader tells the two-byte form apart only by a first byte of 0x01 or 0x02, as
		// extractModulusAndExponentFromKeyComponent does.
		byte[] modulusLen = unsignedByteArrayFromBigInteger(BigInteger
				.valueOf(keyModulus.length));
		byte[] exponentLen = unsignedByteArrayFromBigInteger(BigInteger
				.valueOf(keyExponent.length));

		byte[] keyBytes = new byte[modulusLen.length + keyModulus.length
				+ exponentLen.length + keyExponent.length];

		System.arraycopy(modulusLen, 0, keyBytes, 0, modulusLen.length);
		System.arraycopy(keyModulus, 0, keyBytes, modulusLen.length,
				keyModulus.length);
		System.arraycopy(exponentLen, 0, keyBytes, modulusLen.length
				+ keyModulus.length, exponentLen.length);
		System.arraycopy(keyExponent, 0, keyBytes, modulusLen.length
				+ keyModulus.length + exponentLen.length, keyExponent.length);

		return keyBytes;

	}

	/**
	 * This method will return unsigned byte array from signed BigInteger array
	 * 
	 * @param bigInt
	 * @return
	 */
	public byte[] unsignedByteArrayFromBigInteger(BigInteger bigInt) {

		byte[] array = bigInt.toByteArray();

		// Only one leading 0x00 is removed, the sign byte BigInteger adds when the top bit is set:
		// 128 → [0x00, 0x80] → [0x80]. Zero becomes an empty array, and a negative value is
		// returned unchanged in two's complement.
		if (array[0] == 0x00) {

			array = new byte[array.length - 1];
			System
					.arraycopy(bigInt.toByteArray(), 1, array, 0, array.length);
		}

		return array;
	}

	/**
	 * NO PADDING IS USED FOR RSA ENCRYPTION. THIS METHOD SHOULD BE USED WISELY.
	 * 
	 * Encrypts plain text using RSA without any padding. THE CALLER OF THE
	 * METHOD IS RESPONSIBLE TO PAD THE DATA USING ANY PADDING SCHEME REQUIRED.
	 * 
	 * 
	 * @param data
	 * @param keyMod
	 * @param keyExp
	 * @return
	 */
	public byte[] performRSAEncryption(byte[] data, int offset, int length,
			byte[] keyMod, byte[] keyExp, boolean isPrivate)
			throws InvalidCipherTextException {

		// Both key parts are read as unsigned big-endian, so keyMod and keyExp need no sign byte.
		RSAKeyParameters parameters = new RSAKeyParameters(isPrivate,
				new BigInteger(1, keyMod), new BigInteger(1, keyExp));

		// RSAEngine applies no padding
		AsymmetricBlockCipher e = new RSAEngine();

		e.init(true, parameters);
		// The input, read as a number, must be below the modulus for the result to decrypt back to
		// it.
		byte[] cipherText = e.processBlock(data, offset, length);

		return cipherText;
	}

	/**
	 * Decrypt data with RSA without any padding. THE CALLER OF THE METHOD IS
	 * RESPONSIBLE TO VERIFY AND REMOVE PADDING SCHEME IF ANY.
	 * 
	 * @param cipherText
	 * @param keyMod
	 * @param keyExp
	 * @return
	 * @throws InvalidCipherTextException
	 */
	public byte[] performRSADecryption(byte[] cipherText, int offset,
			int length, byte[] keyMod, byte[] keyExp, boolean isPrivate)
			throws InvalidCipherTextException {

		RSAKeyParameters parameters = new RSAKeyParameters(isPrivate,
				new BigInteger(1, keyMod), new BigInteger(1, keyExp));

		// RSAEngine applies no padding
		AsymmetricBlockCipher e = new RSAEngine();

		e.init(false, parameters);

		byte[] plainText = e.processBlock(cipherText, offset, length);

		return plainText;
	}

	/**
	 * Perform RSA encryption with the given key components; PKCS1 padding is
	 * applied when pad is set.
	 * 
	 */
	public byte[] performRSAEncryption(byte[] data, int offset, int length,
			byte[] keyComponents, boolean isPrivate, boolean pad)
			throws NXPCryptoException {
		
		return performRSAEncryption(data, offset, length, keyComponents, isPrivate, pad, PKCS1_PAD);
	}
	
	/**
	 * padOpt selects OAEP by a case-insensitive match on "OAEP". Any other value, "PKCS1"
	 * included, gives PKCS#1 v1.5. It is read only when pad is set, and then a null value throws
	 * NullPointerException.
	 */
	public byte[] performRSAEncryption(byte[] data, int offset, int length,
			byte[] keyComponents, boolean isPrivate, boolean pad, String padOpt)
			throws NXPCryptoException {

		// if data or key value null or empty throw exception
		if (!(notNullOrEmpty(data) && notNullOrEmpty(keyComponents)))
			throw new NXPCryptoException("Invalid Data or Key Value");

		if (offset + length > data.length) {
			throw new NXPCryptoException("offest + length does not fit in data");
		}

		// keyComponents uses the length-prefixed layout [len][modulus][len][exponent].
		byte[][] modExpArray = extractModulusAndExponentFromKeyComponent(keyComponents);
		byte[] modulus = modExpArray[0];
		byte[] exponent = modExpArray[1];
		if (modulus == null || exponent == null)
			throw new NXPCryptoException(
					"Could not extract valid modulus &/or exponent from Key");
		try {
			if (pad) {
				if (padOpt.equalsIgnoreCase(OAEP_PAD))
					return performRSAEncryptionWithOAEPPadding(data, offset,
							length, modulus, exponent, isPrivate, null);
				else
					return performRSAEncryptionWithPadding(data, offset, length,
							modulus, exponent, isPrivate);
			}
			else
				return performRSAEncryption(data, offset, length, modulus,
						exponent, isPrivate);
		} catch (InvalidCipherTextException icte) {
			// Wraps padding and block errors so callers see only NXPCryptoException.
			throw new NXPCryptoException(icte.getMessage(), icte);
		}
	}

	/**
	 * Perform RSA decryption with the given key components; PKCS1 padding is
	 * removed when pad is set.
	 * 
	 */
	public byte[] performRSADecryption(byte[] data, int offset, int length,
			byte[] keyComponents, boolean isPrivate, boolean pad)
			throws NXPCryptoException {
		
		return performRSADecryption(data, offset, length, keyComponents, isPrivate, pad, PKCS1_PAD);
	}
	
	/**
	 * Same padOpt rules as the encryption overload with padOpt.
	 */
	public byte[] performRSADecryption(byte[] data, int offset, int length,
			byte[] keyComponents, boolean isPrivate, boolean pad, String padOpt)
			throws NXPCryptoException {

		// if data or key value null or empty throw exception
		if (!(notNullOrEmpty(data) && notNullOrEmpty(keyComponents)))
			throw new NXPCryptoException("Invalid Data or Key Value");

		if (offset + length > data.length) {
			throw new NXPCryptoException("offest + length does not fit in data");
		}

		byte[][] modExpArray = extractModulusAndExponentFromKeyComponent(keyComponents);
		byte[] modulus = modExpArray[0];
		byte[] exponent = modExpArray[1];
		if (modulus == null || exponent == null)
			throw new NXPCryptoException(
					"could not extract valid modulus &/or exponent from Key");
		try {
			if (pad) {
				if (padOpt.equalsIgnoreCase(OAEP_PAD))
					return performRSADecryptionWithOAEPPadding(data, offset,
							length, modulus, exponent, isPrivate, null);
				else
					return performRSADecryptionWithPadding(data, offset, length,
							modulus, exponent, isPrivate);
			}
			else
				return performRSADecryption(data, offset, length, modulus,
						exponent, isPrivate);
		} catch (InvalidCipherTextException icte) {
			throw new NXPCryptoException(icte.getMessage(), icte);
		}
	}

	/**
	 * Perform RSA Encryption using RSAES-PKCS1-v1_5 padding.
	 * 
	 * @param data
	 * @param keyMod
	 * @param keyExp
	 * @return
	 * @throws InvalidCipherTextException
	 */
	public byte[] performRSAEncryptionWithPadding(byte[] data, int offset,
			int length, byte[] keyMod, byte[] keyExp, boolean isPrivate)
			throws InvalidCipherTextException {

		RSAKeyParameters parameters = new RSAKeyParameters(isPrivate,
				new BigInteger(1, keyMod), new BigInteger(1, keyExp));

		AsymmetricBlockCipher rsaEngine = new RSAEngine();
		// PKCS1Encoding picks the block type from the key: a private key gets type 1 (0xFF fill),
		// a public key type 2 (random fill).
		rsaEngine = new PKCS1Encoding(rsaEngine);
		rsaEngine.init(true, parameters);

		byte[] cipherText = rsaEngine.processBlock(data, offset, length);

		return cipherText;
	}

	/**
	 * Perform RSA Decryption using RSAES-PKCS1-v1_5 padding.
	 * 
	 * @param cipherText
	 * @param keyMod
	 * @param keyExp
	 * @return
	 * @throws InvalidCipherTextException
	 */
	public byte[] performRSADecryptionWithPadding(byte[] cipherText,
			int offset, int length, byte[] keyMod, byte[] keyExp,
			boolean isPrivate) throws InvalidCipherTextException {

		RSAKeyParameters parameters = new RSAKeyParameters(isPrivate,
				new BigInteger(1, keyMod), new BigInteger(1, keyExp));

		AsymmetricBlockCipher rsaEngine = new RSAEngine();
		// The padding is checked and removed. A malformed block raises InvalidCipherTextException.
		rsaEngine = new PKCS1Encoding(rsaEngine);
		rsaEngine.init(false, parameters);

		byte[] plainText = rsaEngine.processBlock(cipherText, offset, length);

		return plainText;
	}

	/**
	 * Perform RSA Encryption using RSAES/OAEP(Optimal Asymmetric Encryption
	 * Padding) as standardized in PKCS#1 v 2.0, with the default OAEP
	 * parameters of the encoding (SHA-1 and MGF1, empty label).
	 * 
	 * @param data
	 * @param keyMod
	 * @param keyExp
	 * @return
	 * @throws InvalidCipherTextException
	 */
	public byte[] performRSAEncryptionWithOAEPPadding(byte[] data, int offset,
			int length, byte[] keyMod, byte[] keyExp, boolean isPrivate, String OAEPPadOption)
			throws InvalidCipherTextException {

		RSAKeyParameters parameters = new RSAKeyParameters(isPrivate,
				new BigInteger(1, keyMod), new BigInteger(1, keyExp));

		AsymmetricBlockCipher rsaEngine = new RSAEngine();
		rsaEngine = new OAEPEncoding(rsaEngine);
		rsaEngine.init(true, parameters);

		byte[] cipherText = rsaEngine.processBlock(data, offset, length);

		return cipherText;
	}

	/**
	 * Perform RSA Decryption using RSAES/OAEP(Optimal Asymmetric Encryption
	 * Padding) as standardized in PKCS#1 v 2.0, with the default OAEP
	 * parameters of the encoding (SHA-1 and MGF1, empty label).
	 * 
	 * @param cipherText
	 * @param keyMod
	 * @param keyExp
	 * @return
	 * @throws InvalidCipherTextException
	 */
	public byte[] performRSADecryptionWithOAEPPadding(byte[] cipherText,
			int offset, int length, byte[] keyMod, byte[] keyExp,
			boolean isPrivate, String OAEPPadOption) throws InvalidCipherTextException {

		RSAKeyParameters parameters = new RSAKeyParameters(isPrivate,
				new BigInteger(1, keyMod), new BigInteger(1, keyExp));

		AsymmetricBlockCipher rsaEngine = new RSAEngine();
		rsaEngine = new OAEPEncoding(rsaEngine);
		rsaEngine.init(false, parameters);

		byte[] plainText = rsaEngine.processBlock(cipherText, offset, length);

		return plainText;
	}

	// extract modulus and public exponent from length-prefixed key components
	private byte[][] extractModulusAndExponentFromKeyComponent(byte[] keyComponents) 
								throws NXPCryptoException {

		byte[][] modExpArray = new byte[2][];

		// A first byte of 0x01 or 0x02 is always read as the high byte of a two-byte length, so a
		// one-byte modulus length of 1 or 2 cannot be expressed, and the two-byte form reaches at
		// most 0x02FF. Example: 0x01 0x00 gives modLen 256, with the modulus starting at index 2.
		int modLen = 0xFF & keyComponents[0];
		int modulusStartIdx = 0;
		int modIdx = 1;

		if (keyComponents[modulusStartIdx] == 0x01
				|| keyComponents[modulusStartIdx] == 0x02) {
			modLen = new BigInteger(HexUtil.byteArrayToHexString(keyComponents, modulusStartIdx, 2), 16).intValue();
			modIdx = 2;
		}
		
		// A length that passes this check but still runs past the array end makes arraycopy throw
		// IndexOutOfBoundsException.
		if(modLen >= keyComponents.length) {
			throw new NXPCryptoException("keyComponent doesn't contain valid modulus");
		}
		
		byte[] modulus = new byte[modLen];
		// modulus
		System.arraycopy(keyComponents, modIdx, modulus, 0, modulus.length);

		modExpArray[0] = modulus;


		int expLen = 0;
		int exponentStartIdx = modLen + modIdx;
		int expIdx = exponentStartIdx + 1;

		// The two-byte form is tried only when the one-byte reading does not reach the array end.
		// So a trailing [0x01][0x03] is not read as length 0x0103: expLen 1 plus expIdx equals the
		// array length, and the one-byte form stays.
		expLen = 0xFF & keyComponents[exponentStartIdx];
		if (expLen + expIdx < keyComponents.length) {
			if (keyComponents[exponentStartIdx] == 0x01
					|| keyComponents[exponentStartIdx] == 0x02) {
				expLen = new BigInteger(HexUtil.byteArrayToHexString(keyComponents, exponentStartIdx, 2), 16).intValue();
				expIdx = exponentStartIdx + 2;
			}
		}

		byte[] exponent = new byte[expLen];
		// exponent
		System.arraycopy(keyComponents, expIdx, exponent, 0, exponent.length);
		
		modExpArray[1] = exponent;

		return modExpArray;
	}

	private boolean notNullOrEmpty(byte[] b) {
		if (b != null && b.length != 0)
			return true;

		return false;
	}
	
	/**
	 * The exponent is used as a private key. An exact, case-sensitive "SHA1" selects SHA-1; null
	 * or any other value gives SHA-256. RSADigestSigner produces PKCS#1 v1.5 signatures over a
	 * DigestInfo of the hash.
	 */
	public byte[] getSignature(byte[] input, byte[] modulus, byte[] exponent, String sha) throws NXPCryptoException {
				
		// Parsing the hex text in base 16 gives a non-negative value, so the modulus needs no sign
		// byte.
		BigInteger modulusbig = new BigInteger(HexUtil.byteArrayToHexString(modulus), 16);
		BigInteger exponentbig = new BigInteger(HexUtil.byteArrayToHexString(exponent), 16);

		Digest digest = new SHA256Digest();
		if(sha != null) {
			if (sha.equals(HASH_SHA1)) {
				digest = new SHA1Digest();
			}
		}

		
		RSADigestSigner signer = new RSADigestSigner(digest);
		RSAKeyParameters params = new RSAKeyParameters(true, modulusbig,
	           exponentbig);
		signer.init(true, params);
		signer.update(input,0, input.length);
		try {
			return signer.generateSignature();
		} catch (Exception e) {
			throw new NXPCryptoException(e.getMessage(), e);
		}		
	}	
	
	/**
	 * Same hash rule as getSignature. The CRT parts are used as given and must all belong to one
	 * key.
	 */
	public byte[] getSignatureCRT(byte[] input, byte[] modulus, byte[] pubExp, byte[] privateExp, byte[]p, byte[] q, byte[]dp, byte[] dq, byte[]qInv, String hash) throws NXPCryptoException {
		
		BigInteger modulusbig = new BigInteger(HexUtil.byteArrayToHexString(modulus), 16);
		BigInteger pubexpbig = new BigInteger(HexUtil.byteArrayToHexString(pubExp), 16);
		BigInteger priexpbig = new BigInteger(HexUtil.byteArrayToHexString(privateExp), 16);
		BigInteger pbig = new BigInteger(HexUtil.byteArrayToHexString(p), 16);
		BigInteger qbig = new BigInteger(HexUtil.byteArrayToHexString(q), 16);
		BigInteger dpbig = new BigInteger(HexUtil.byteArrayToHexString(dp), 16);
		BigInteger dqbig = new BigInteger(HexUtil.byteArrayToHexString(dq), 16);
		BigInteger qinvbig = new BigInteger(HexUtil.byteArrayToHexString(qInv), 16);
		
		Digest digest = new SHA256Digest();
		if(hash != null) {
			if (hash.equals(HASH_SHA1)) {
				digest = new SHA1Digest();
			}
		}
		
		RSADigestSigner signer = new RSADigestSigner(digest);		
		RSAPrivateCrtKeyParameters params = new RSAPrivateCrtKeyParameters(modulusbig, pubexpbig, priexpbig, pbig, qbig, dpbig, dqbig, qinvbig);		
		signer.init(true, params);		
		signer.update(input,0, input.length);
		try{
			return signer.generateSignature();
		}catch (Exception e) {
			throw new NXPCryptoException(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns false on a mismatch instead of throwing. Errors from parsing the modulus or exponent
	 * are not caught here.
	 */
	public boolean verifySign(byte[] input, byte[] sign, byte[] modulus, byte[] exponent, String hash) {
		
		BigInteger modulusbig = new BigInteger(HexUtil.byteArrayToHexString(modulus), 16);
		BigInteger exponentbig = new BigInteger(HexUtil.byteArrayToHexString(exponent), 16);
		Digest digest = new SHA256Digest();
		if(hash != null) {
			if (hash.equals(HASH_SHA1)) {
				digest = new SHA1Digest();
			}
		}		
		RSADigestSigner signer = new RSADigestSigner(digest);
		RSAKeyParameters params = new RSAKeyParameters(false, modulusbig,
	           exponentbig);
		signer.init(false, params);
		signer.update(input,0, input.length);
		
		return signer.verifySignature(sign);
	}
}
