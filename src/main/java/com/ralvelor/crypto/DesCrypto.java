/*
 * Encrypts and decrypts with single DES or triple DES in ECB or CBC mode, and also offers a
 * two-key MAC over CBC and a 0x80 padding helper. The shorter encrypt and decrypt overloads fill
 * in ECB, no padding and, for non-ECB modes, a zero IV, then call the five-argument versions.
 * Those versions run the inherited checks, pick the algorithm from the key length, build the key,
 * create the cipher through BC_PROVIDER and finish in one doFinal. Runtime and security failures
 * are rethrown as NXPCryptoException with the mode, padding and IV in the message.
 */
package com.ralvelor.crypto;

import com.ralvelor.exception.NXPCryptoException;
import com.ralvelor.id.jc.utils.HexUtil;

import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCrypto extends Crypto {

	private static final String DEFAULT_MODE = "ECB";
	private static final String DEFAULT_PADDING = "NoPadding";
	private static final int DES_KEY_SIZE = 8;
	private static final int DES_BLOCK_SIZE = 8;
	/**
	 * IV that the three-argument overloads pass for every mode other than ECB; a caller that needs
	 * another IV uses the four- or five-argument overloads.
	 */
	private static final byte[] DEFAULT_IV = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	private static final String[] DES_PADDING_SCHEMES = new String[] { "NoPadding", "PKCS5Padding" };

	public static final String DES_ECB_MODE = "DES/ECB";
	public static final String DES_CBC_MODE = "DES/CBC";

	public byte[] encrypt(final byte[] key, final byte[] plainData) throws NXPCryptoException {
		return encrypt(key, plainData, DesCrypto.DEFAULT_MODE, null, DesCrypto.DEFAULT_PADDING);
	}

	/**
	 * ECB gets a null IV because it never uses one. Any other mode string gets DEFAULT_IV, and an
	 * unknown mode is still rejected later by the five-argument method.
	 */
	public byte[] encrypt(final byte[] key, final byte[] plainData, final String mode) throws NXPCryptoException {
		if (DesCrypto.DEFAULT_MODE.equalsIgnoreCase(mode) || DesCrypto.DES_ECB_MODE.equalsIgnoreCase(mode))
			return encrypt(key, plainData, mode, null, DesCrypto.DEFAULT_PADDING);
		else
			return encrypt(key, plainData, mode, DesCrypto.DEFAULT_IV, DesCrypto.DEFAULT_PADDING);
	}

	public byte[] encrypt(final byte[] key, final byte[] plainData, final String mode, final byte[] iv) throws NXPCryptoException {
		return encrypt(key, plainData, mode, iv, DesCrypto.DEFAULT_PADDING);
	}

	/**
	 * The key length decides the algorithm: 8 bytes selects DES, while 16 or 24 bytes select
	 * DESede. The key parameter is reassigned in the 16-byte case, so it is not final here.
	 */
	public byte[] encrypt(byte[] key, final byte[] plainData, final String mode, final byte[] iv, final String padding) throws NXPCryptoException {
		try {
			desValidationCheck(key, plainData, mode, padding);

			KeySpec keySpec = null;
			String desAlg = null;
			SecretKey secKey = null;
			Cipher c = null;

			switch (key.length) {
			case 8:
				desAlg = "DES";
				keySpec = new DESKeySpec(key);
				break;

			case 16:
				// Two-key triple DES: extend to K1 K2 K1 and fall through
				key = Arrays.copyOf(key, 24);
				// Arrays.copyOf returns a new 24-byte array with bytes 16 to 23 zeroed, so the
				// caller's key is left unchanged; the loop then copies bytes 0 to 7 into that
				// tail.
				for (int i = 0; i < 8; i++)
					key[16 + i] = key[i];

			case 24:
				desAlg = "DESede";
				keySpec = new DESedeKeySpec(key);
				break;
			// The message reports bits: a 12-byte key gives "96 bit(s)".
			default: throw new NXPCryptoException("Invalid length of key: " + key.length * 8 + " bit(s)");
			}

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(desAlg);
			secKey = keyFactory.generateSecret(keySpec);

			if (DesCrypto.DEFAULT_MODE.equalsIgnoreCase(mode) || DesCrypto.DES_ECB_MODE.equalsIgnoreCase(mode)) {
				// In ECB the iv argument is ignored and the cipher is initialised without
				// parameters.
				c = Cipher.getInstance(desAlg + "/" + DesCrypto.DEFAULT_MODE + "/" + padding, BC_PROVIDER);
				c.init(Cipher.ENCRYPT_MODE, secKey);
			} else if (CBC_MODE.equalsIgnoreCase(mode) || DesCrypto.DES_CBC_MODE.equalsIgnoreCase(mode)) {
				// The IV is checked only on the CBC path, so a null IV is accepted for ECB but
				// fails here for CBC.
				if (iv == null || iv.length != DesCrypto.DES_BLOCK_SIZE) throw new NXPCryptoException("Provided iv length is not valid.");
				c = Cipher.getInstance(desAlg + "/" + CBC_MODE + "/" + padding, BC_PROVIDER);
				c.init(Cipher.ENCRYPT_MODE, secKey, new IvParameterSpec(iv));
			} else
				throw new NXPCryptoException("Invalid cryptography mode used : " + mode);

			return c.doFinal(plainData);
		} catch (RuntimeException e) {
			throw new NXPCryptoException("Failed to perform DES encryption with '" + mode + "' mode and '" + padding + "' padding scheme"
					+ (iv != null ? " and IV = {" + HexUtil.byteArrayToHexString(iv) + "}" : "") + ".\nfailure reason : " + e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			throw new NXPCryptoException("Failed to perform DES encryption with '" + mode + "' mode and '" + padding + "' padding scheme"
					+ (iv != null ? " and IV = {" + HexUtil.byteArrayToHexString(iv) + "}" : "") + ".\nfailure reason : " + e.getMessage(), e);
		}
	}

	/**
	 * Although the parameter is named plainData, it is the ciphertext that the five-argument
	 * decrypt processes.
	 */
	public byte[] decrypt(final byte[] key, final byte[] plainData) throws NXPCryptoException {
		return decrypt(key, plainData, DesCrypto.DEFAULT_MODE, null, DesCrypto.DEFAULT_PADDING);
	}

	public byte[] decrypt(final byte[] key, final byte[] plainData, final String mode) throws NXPCryptoException {
		if (DesCrypto.DEFAULT_MODE.equalsIgnoreCase(mode) || DesCrypto.DES_ECB_MODE.equalsIgnoreCase(mode))
			return decrypt(key, plainData, mode, null, DesCrypto.DEFAULT_PADDING);
		else
			return decrypt(key, plainData, mode, DesCrypto.DEFAULT_IV, DesCrypto.DEFAULT_PADDING);
	}

	public byte[] decrypt(final byte[] key, final byte[] plainData, final String mode, final byte[] iv) throws NXPCryptoException {
		return decrypt(key, plainData, mode, iv, DesCrypto.DEFAULT_PADDING);
	}

	/**
	 * Same steps as the five-argument encrypt, including the K1 K2 K1 expansion of 16-byte keys
	 * and the CBC IV length check, but the cipher is initialised in DECRYPT_MODE.
	 */
	public byte[] decrypt(byte[] key, final byte[] cipherData, final String mode, final byte[] iv, final String padding) throws NXPCryptoException {
		try {
			desValidationCheck(key, cipherData, mode, padding);

			KeySpec keySpec = null;
			String desAlg = null;
			SecretKey secKey = null;
			Cipher c = null;

			switch (key.length) {
			case 8:
				desAlg = "DES";
				keySpec = new DESKeySpec(key);
				break;

			case 16:
				// Two-key triple DES: extend to K1 K2 K1 and fall through
				key = Arrays.copyOf(key, 24);
				for (int i = 0; i < 8; i++)
					key[16 + i] = key[i];

			case 24:
				desAlg = "DESede";
				keySpec = new DESedeKeySpec(key);
				break;
			default: throw new NXPCryptoException("Invalid length of key: " + key.length * 8 + " bit(s)");
			}

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(desAlg);
			secKey = keyFactory.generateSecret(keySpec);

			if (DesCrypto.DEFAULT_MODE.equalsIgnoreCase(mode) || DesCrypto.DES_ECB_MODE.equalsIgnoreCase(mode)) {
				c = Cipher.getInstance(desAlg + "/" + DesCrypto.DEFAULT_MODE + "/" + padding, BC_PROVIDER);
				c.init(Cipher.DECRYPT_MODE, secKey);
			} else if (CBC_MODE.equalsIgnoreCase(mode) || DesCrypto.DES_CBC_MODE.equalsIgnoreCase(mode)) {
				if (iv == null || iv.length != DesCrypto.DES_BLOCK_SIZE) throw new NXPCryptoException("Provided iv length is not valid.");
				c = Cipher.getInstance(desAlg + "/" + CBC_MODE + "/" + padding, BC_PROVIDER);
				c.init(Cipher.DECRYPT_MODE, secKey, new IvParameterSpec(iv));
			} else
				throw new NXPCryptoException("Invalid cryptography mode used : " + mode);

			return c.doFinal(cipherData);
		} catch (RuntimeException e) {
			throw new NXPCryptoException("Failed to perform DES decryption with '" + mode + "' mode and '" + padding + "' padding scheme"
					+ (iv != null ? " and IV = {" + HexUtil.byteArrayToHexString(iv) + "}" : "") + ".\nfailure reason : " + e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			throw new NXPCryptoException("Failed to perform DES decryption with '" + mode + "' mode and '" + padding + "' padding scheme"
					+ (iv != null ? " and IV = {" + HexUtil.byteArrayToHexString(iv) + "}" : "") + ".\nfailure reason : " + e.getMessage(), e);
		}
	}

	/**
	 * Runs the inherited checks on key, data length, padding and mode before any key or cipher is
	 * built, so a rejected input never reaches the JCE calls.
	 */
	private void desValidationCheck(final byte[] key, final byte[] data, final String mode, final String padding) throws NXPCryptoException {
		checkKeyForValidKeySize(key, DesCrypto.DES_KEY_SIZE);
		checkDataForBlockSize(data, DesCrypto.DES_BLOCK_SIZE);
		checkForValidpaddingScheme(padding, DesCrypto.DES_PADDING_SCHEMES);
		checkForValidBlockMode(mode);
	}

	/**
	 * Splits a 16-byte key into an A half and a B half. The whole input is CBC-encrypted under A,
	 * and only its last 8-byte block is kept. That block is CBC-decrypted under B and then
	 * encrypted again under A. Both ciphers use NoPadding and the default provider, so input that
	 * is not a multiple of 8 bytes fails in doFinal and is wrapped as "Failed to calculate CMAC".
	 */
	public static byte[] calculateCmac(final byte[] plainData, final byte[] key, final byte[] iv) throws NXPCryptoException {
		byte[] calculatedMac = null;
		try {
			// Get Key A and Key B for CMAC calculation
			byte[] key1 = Arrays.copyOf(key, 8);
			byte[] key2 = Arrays.copyOfRange(key, 8, 16);

			SecretKey ka = new SecretKeySpec(key1, "DES");
			Cipher cipherA = Cipher.getInstance(DesCrypto.DES_CBC_MODE + "/" + DesCrypto.DEFAULT_PADDING);
			cipherA.init(Cipher.ENCRYPT_MODE, ka, new IvParameterSpec(iv));

			SecretKey kb = new SecretKeySpec(key2, "DES");
			Cipher cipherB = Cipher.getInstance(DesCrypto.DES_CBC_MODE + "/" + DesCrypto.DEFAULT_PADDING);
			cipherB.init(Cipher.DECRYPT_MODE, kb, new IvParameterSpec(iv));

			byte[] edata = cipherA.doFinal(plainData);
			byte[] lastBlock = new byte[DesCrypto.DES_BLOCK_SIZE];
			// Copying from edata.length minus 8 keeps only the final chaining block. Empty input
			// makes this index negative, and the resulting exception is wrapped below.
			System.arraycopy(edata, edata.length - DesCrypto.DES_BLOCK_SIZE, lastBlock, 0, DesCrypto.DES_BLOCK_SIZE);

			/* Decrypt last block with CipherB */
			lastBlock = cipherB.doFinal(lastBlock);

			/* Encrypt last block with CipherA to generate CMAC */
			calculatedMac = cipherA.doFinal(lastBlock);

			return calculatedMac;
		} catch (Exception e) {
			throw new NXPCryptoException("Failed to calculate CMAC", e);
		}
	}

	/**
	 * Appends 0x80 and then zeros up to the next multiple of 8, always adding at least one byte.
	 * For example, length 5 gives 8 bytes with 0x80 at index 5, length 8 gives 16 bytes with 0x80
	 * at index 8, and length 0 gives 8 bytes starting with 0x80.
	 */
	public static byte[] desPadding(final byte[] data) throws Exception {
		byte[] tmpData;

		if (data == null) throw new Exception("No data for DES padding");

		// When length plus one is already a multiple of 8, for example length 15, the buffer is 16
		// bytes, leaving room for exactly the 0x80 byte. Any other length rounds down to a whole
		// block and adds one more.
		if (((data.length + 1) % DesCrypto.DES_BLOCK_SIZE) == 0)
			tmpData = new byte[data.length + 1];
		else
			tmpData = new byte[DesCrypto.DES_BLOCK_SIZE * (data.length / DesCrypto.DES_BLOCK_SIZE) + DesCrypto.DES_BLOCK_SIZE];

		System.arraycopy(data, 0, tmpData, 0, data.length);
		// The fresh array is zero-filled, so only the marker byte needs to be written after the
		// copied data.
		tmpData[data.length] = (byte) 0x80;

		return tmpData;
	}
}
