/*
 * Generates ECDH key pairs on the Bouncy Castle named curve "curve25519" and computes shared
 * secrets from raw key bytes. The constructor loads the curve parameters once into two fields, and
 * every other instance method reads them. Keys come out either as JCA objects or as a two-element
 * byte array holding the private scalar and the uncompressed public point. calcSharedsecret takes
 * those same byte forms back, and getPublicKeyFromByteArray rebuilds a JCA PublicKey from an
 * encoded point.
 */
package com.ralvelor.crypto;

import com.ralvelor.exception.NXPCryptoException;
import com.ralvelor.id.jc.utils.HexUtil;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;

import org.bouncycastle.crypto.agreement.ECDHCBasicAgreement;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.ECPointUtil;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECCurve;

/**
 * DH operations performed on curve25519 ElliptiC curve.
 * 
 *
 */
public class EcDHCurve25519 extends Crypto
{
	/**
	 * Standard strings to use ECDH operations on curve25519 in Bouncy Castle provider.
	 * 
	 * 
	 *
	 */
	private static final String CURVE_25519 = "curve25519";

	/**
	 * Set once in the constructor. Key generation, point decoding and key agreement all use this
	 * curve spec.
	 */
	private ECParameterSpec curve25519Spec = null;
	/**
	 * The same curve parameters in the low-level form that calcSharedsecret needs for
	 * ECPrivateKeyParameters and ECPublicKeyParameters.
	 */
	private ECDomainParameters curve25519DomainParams = null;

	public EcDHCurve25519()
	{
		this.curve25519Spec = ECNamedCurveTable
				.getParameterSpec(CURVE_25519);
		// Built from the spec's curve, generator G, order N and cofactor H, so both fields
		// describe one curve.
		this.curve25519DomainParams = new ECDomainParameters(
				this.curve25519Spec.getCurve(), this.curve25519Spec.getG(),
				this.curve25519Spec.getN(), this.curve25519Spec.getH());
	}

	public KeyPair generateKeyPair() throws NXPCryptoException
	{
		KeyPair keyPair = null;

		try {

			KeyPairGenerator kpg = null;

			// Provider lookup or curve initialisation failures below are wrapped in
			// NXPCryptoException with the original as cause.
			kpg = KeyPairGenerator.getInstance("ECDH", BC_PROVIDER);

			// Each call seeds a new SecureRandom, so every generated pair is independent.
			kpg.initialize(this.curve25519Spec, new SecureRandom());
			keyPair = kpg.genKeyPair();
			return keyPair;
		} catch (NoSuchAlgorithmException e) {
			throw new NXPCryptoException(e.getMessage(), e);
		} catch (NoSuchProviderException e) {
			throw new NXPCryptoException(e.getMessage(), e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new NXPCryptoException(e.getMessage(), e);
		}
	}

	public byte[][] generateKeyPairAsByteSequence() throws NXPCryptoException
	{

		// The result has the same layout as getKeyPairAsByteSequence: private scalar at index 0,
		// uncompressed public point at index 1.
		KeyPair keyPair = generateKeyPair();

		return getKeyPairAsByteSequence(keyPair);

	}

	public byte[][] getKeyPairAsByteSequence(KeyPair keyPair) 
	{
		if (null == keyPair)
		{
			return null;
		}
		// toByteArray is signed big-endian, so the length varies: a scalar with its top bit set
		// gains a leading 0x00, and small scalars come out shorter.
		byte[] privateKey = ((ECPrivateKey)keyPair.getPrivate()).getD().toByteArray();
		// Uncompressed encoding, meaning a 0x04 prefix followed by X and then Y.
		byte[] publicKey =  ((ECPublicKey)keyPair.getPublic()).getQ().getEncoded(false);

		byte[][] keyPairBA = new byte[2][];

		keyPairBA[0] = privateKey;
		keyPairBA[1] = publicKey;

		return keyPairBA;
	}

	/**
	 * <b>Important: </b> This method is exposed for testing purpose, to obtain private key from the given {@link KeyPair}.
	 * <br>
	 * Returns the privates key from given {@link KeyPair}
	 * @param keypair {@link KeyPair}
	 * @return private Key Byte Array.
     *
	 */
	public static byte[] getPrivateKeyAsByteSequence(KeyPair keypair)
	{

		// The cast fails with ClassCastException unless the key is a Bouncy Castle EC private key.
		// The scalar carries the same sign-byte caveat as in getKeyPairAsByteSequence.
		BCECPrivateKey privatkey = (BCECPrivateKey)keypair.getPrivate();

		return privatkey.getS().toByteArray();

	}

	/**
	 * <b>Important: </b><br>
	 * Method to derive compressed public key from keypair.
	 * @param keypair {@link KeyPair}
	 * @return compressed public key as byte array.
     *
	 */
	public static byte[] getCompressedPublicKeyAsByteSequence(KeyPair keypair)
	{
		BCECPublicKey publickey = (BCECPublicKey)keypair.getPublic();
		// Compressed encoding: a single prefix byte for Y's parity followed by X.
		return  publickey.getQ().getEncoded(true);
	}
	/**
	 * <b>Important: </b><br>
	 * Method to derive uncompressed public key from keypair.
	 * @param keypair {@link KeyPair}
	 * @return uncompressed public key as byte array.
     *
	 */
	public static byte[] getUncompressedPublicKeyAsByteSequence(KeyPair keypair)
	{
		BCECPublicKey publickey = (BCECPublicKey)keypair.getPublic();
		return  publickey.getQ().getEncoded(false);
	}


	public PublicKey getPublicKeyFromByteArray(byte[] pubKey)
			throws NXPCryptoException
			{
		try {

			KeyFactory fact = KeyFactory.getInstance( "ECDSA", BC_PROVIDER);
			ECCurve curve = curve25519Spec.getCurve();
			// The BC curve is converted to JCA form so the encoded bytes can be decoded into a
			// java.security point and paired with matching JCA parameters.
			java.security.spec.EllipticCurve ellipticCurve = EC5Util.convertCurve(curve, curve25519Spec.getSeed());
			java.security.spec.ECPoint point = ECPointUtil.decodePoint(ellipticCurve, pubKey);
			java.security.spec.ECParameterSpec params2 = EC5Util.convertSpec(ellipticCurve, curve25519Spec);

			ECPublicKeySpec keySpec = new ECPublicKeySpec(point, params2);

			return fact.generatePublic(keySpec);

		}  catch (NoSuchAlgorithmException e) {
			throw new NXPCryptoException(e.getMessage(), e);
		} catch (NoSuchProviderException e) {
			throw new NXPCryptoException(e.getMessage(), e);
		} catch (InvalidKeySpecException e) {
			throw new NXPCryptoException(e.getMessage(), e);
		}
			}


	public byte[] calcSharedsecret(byte[] publicKey, byte[] privateKey)
	{
		ECDHCBasicAgreement keyAgreement = new ECDHCBasicAgreement();
		// Going through a hex string and radix 16 always yields a non-negative value, so a leading
		// byte such as 0x80 reads as 128 rather than -128.
		BigInteger priv = new BigInteger(HexUtil.byteArrayToHexString(privateKey),16);
		ECPrivateKeyParameters privateKeyParams = new ECPrivateKeyParameters(
				priv, this.curve25519DomainParams);
		keyAgreement.init(privateKeyParams);

		org.bouncycastle.math.ec.ECPoint publicKeyPoint = this.curve25519Spec
				.getCurve().decodePoint(publicKey);
		
		ECPublicKeyParameters publicKeyParams = new ECPublicKeyParameters(
				publicKeyPoint, this.curve25519DomainParams);
		
		// Cofactor Diffie-Hellman: computes (h·d)·Q and returns the affine X coordinate of the
		// result.
		BigInteger sharedSecret = keyAgreement
				.calculateAgreement(publicKeyParams);

		// The same signed encoding applies here, so the secret may be one byte longer or a few
		// bytes shorter than the field size.
		return sharedSecret.toByteArray();
	}
}
