package com.ralvelor.crypto;

import com.ralvelor.exception.NXPCryptoException;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import net.i2p.crypto.eddsa.EdDSAEngine;
import net.i2p.crypto.eddsa.EdDSAPrivateKey;
import net.i2p.crypto.eddsa.EdDSAPublicKey;
import net.i2p.crypto.eddsa.spec.EdDSANamedCurveTable;
import net.i2p.crypto.eddsa.spec.EdDSAParameterSpec;
import net.i2p.crypto.eddsa.spec.EdDSAPrivateKeySpec;
import net.i2p.crypto.eddsa.spec.EdDSAPublicKeySpec;

/**
 * EDDSA operations performed on Ed25519 Elliptic curve.
 * 
 *
 */
public class EcDSAEd25519 extends Crypto{

	/**
	 * Curve name used to look up the Ed25519 parameters in the EdDSA named curve table.
	 * 
	 * 
	 *
	 */
	public static final String ED_25519 = "Ed25519";

	/**
	 * Looked up once. It supplies the curve and the hash algorithm name for every sign and verify
	 * call.
	 */
	private EdDSAParameterSpec ed25519CurveSpec = null;

	public EcDSAEd25519(){
		ed25519CurveSpec = EdDSANamedCurveTable.getByName(ED_25519);
	}

	/**
	 * Method to generate signature for message data with private Key in Ed25519 Elliptic curve.
	 * @param privateKeySeed Private seed data.
	 * @param msgData message data as byte array.
	 * @return Signature as byte array.
	 * @throws NXPCryptoException
	 *
	 */
	public byte[] generateSign(byte[] privateKeySeed, byte[] msgData) throws NXPCryptoException{

		byte[] sign = null;
		try{
			// A new engine is built per call, so calls share no signing state. The digest comes
			// from the curve spec, not from the caller.
			Signature sgr = new EdDSAEngine(MessageDigest.getInstance(this.ed25519CurveSpec.getHashAlgorithm()));
			// The key is built from the seed, not from an expanded private key. An Ed25519 seed is
			// 32 bytes.
			EdDSAPrivateKeySpec privKey = new EdDSAPrivateKeySpec(privateKeySeed, this.ed25519CurveSpec);

			PrivateKey sKey = new EdDSAPrivateKey(privKey);

			sgr.initSign(sKey);
			sgr.update(msgData);
			sign = sgr.sign();

		}catch (NoSuchAlgorithmException e) {
			throw new NXPCryptoException(e.getMessage(), e);
		} catch (InvalidKeyException e) {
			throw new NXPCryptoException(e.getMessage(), e);
		} catch (SignatureException e) {
			throw new NXPCryptoException(e.getMessage(), e);
		}

		// Ed25519 signatures are 64 bytes.
		return sign;
	}

	/**
	 * Method to verify signature for message data with public Key in Ed25519 Elliptic curve.
	 * @param publicKey Public Key information as Byte array.
	 * @param msgData message data information as byte array.
	 * @param sign signature computed for message data information.
	 * @return true if signature verified successful, false in other cases
	 * @throws NXPCryptoException
	 */
	public boolean verifySign(byte[] publicKey, byte[] msgData, byte[] sign) throws NXPCryptoException{

		boolean verifyStatus = false;

		try{
			Signature sgr = new EdDSAEngine(MessageDigest.getInstance(this.ed25519CurveSpec.getHashAlgorithm()));
			// publicKey is the encoded curve point, 32 bytes for Ed25519.
			EdDSAPublicKeySpec pubKey = new EdDSAPublicKeySpec(publicKey, this.ed25519CurveSpec);

			PublicKey vKey = new EdDSAPublicKey(pubKey);

			sgr.initVerify(vKey);
			sgr.update(msgData);
			// A non-matching signature yields false. Only the three checked exceptions are
			// wrapped; any runtime exception from building the keys reaches the caller unwrapped.
			verifyStatus = sgr.verify(sign);

		}catch (NoSuchAlgorithmException e) {
			throw new NXPCryptoException(e.getMessage(), e);
		} catch (InvalidKeyException e) {
			throw new NXPCryptoException(e.getMessage(), e);
		} catch (SignatureException e) {
			throw new NXPCryptoException(e.getMessage(), e);

		}

		return verifyStatus;
	}

}
