package com.ralvelor.pkcs;

import com.ralvelor.crypto.RSACrypto;
import com.ralvelor.exception.NXPCryptoException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.BCRSAPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;

import sun.security.rsa.RSAPrivateCrtKeyImpl;
import sun.security.rsa.RSAPublicKeyImpl;

/**
 * This class parses the .der and .pem private key format and extracts the private components. 
 * It also extracts the public components from the .der and .pem formats.
 * The extracted keys are validated and stored in memory by appending to a byte array which in turn can be used by the application for further processing.
 * The file naming format can be anything under .der and .pem formats.
 *
 */

public class PKCS8Token {
	public static final String PKCS8 = "pkcs8";  
	public static final String DER_FORMAT = ".der";
	public static final String PEM_FORMAT = ".pem";
	RSACrypto rsaCryptoInstance = new RSACrypto();
	/**
	 * A file's first line must equal this exactly, so other headers or leading blank lines are
	 * rejected.
	 */
	public static final String PKCS8PublicKeyHeader = "-----BEGIN PUBLIC KEY-----";
	//Error messages
	public static final String INVALID_RSAKEY_SIZE = "Invalid RSA key size";
	private byte[] rsaPrivateKey;
	private byte[][] rsaPublicKey;
	private byte[] rsaPrivateKeyMod;
	private byte[] rsaPrivateKeyExponent;
	Charset charset = Charset.forName("UTF-8");
	
	/**
	 * This method returns the private key exponent
	 * 
	 * @return private key exponent as byte array.
	 */
	public byte[] getRsaPrivateKeyExponent(){
		return this.rsaPrivateKeyExponent;
	}
	
	/**
	 * This method returns the private key modulus
	 * 
	 * @return  private key modulus as byte array.
	 */
	public byte[] getRsaPrivateKeyMod(){
		return this.rsaPrivateKeyMod;
	}
	
	/** 
	 * This method returns the extracted public key.
	 * 
	 * @return RSA public key as two dimensional byte array.
	 */
	public byte[][] getRsaPublicKey(){
		return this.rsaPublicKey;
	}
	
	/** 
	 * This method returns the private key as one dimensional byte array in the format as 
	 * [modulus-len][modulus-val][exponent-len][exponent-val].
	 * 
	 * @return private key as 1D byte array.
	 */
	public byte[] getRsaPrivateKey() {
		return rsaPrivateKey;
	}
	
	/** 
	 * This method parses the private key of PEM format and extracts the private components
	 * 
	 * @param tokenFileName the file path of the PKCS#8 token file
	 * @param password the password associated with the token file and the private key
	 * @return  private key as one dimensional byte array in the format of [modulus-len][modulus-val][exponent-len][exponent-val]
	 */
	public byte[] parsePKCS8TokenPEMFormat(String tokenFileName, String password) throws NXPCryptoException{
		// Registers BouncyCastle so the "BC" name below resolves. addProvider adds nothing when
		// the provider is already installed, so repeated calls do not stack providers.
		Security.addProvider(new BouncyCastleProvider());
		PEMParser pemParser = null;
		Object object = null; 
		RSAPrivateCrtKey eprivkey = null;

		try{
			pemParser = new PEMParser(new InputStreamReader(new FileInputStream(tokenFileName),charset));
			object = pemParser.readObject();
			JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");

			// Only unencrypted (PrivateKeyInfo) or encrypted (PKCS8EncryptedPrivateKeyInfo) PKCS#8
			// keys are accepted; any other object, including null for a file with no PEM object,
			// goes to the rejecting branch.
			if (object instanceof PrivateKeyInfo) {
				eprivkey = (RSAPrivateCrtKey) converter.getPrivateKey(PrivateKeyInfo.getInstance(object));
			}else if (object instanceof PKCS8EncryptedPrivateKeyInfo) {
				try {
					// A null password becomes an empty char array, so decryption is still
					// attempted rather than failing here.
					InputDecryptorProvider pkcs8Prov = new JceOpenSSLPKCS8DecryptorProviderBuilder().build((password!=null)?password.toCharArray():"".toCharArray());
					PKCS8EncryptedPrivateKeyInfo encPrivKeyInfo = (PKCS8EncryptedPrivateKeyInfo) object;
					try
					{
						eprivkey = (RSAPrivateCrtKey) converter.getPrivateKey(encPrivKeyInfo.decryptPrivateKeyInfo(pkcs8Prov));
					} catch (PKCSException e1) {
						throw new NXPCryptoException(e1.getMessage());
					}
				} catch (OperatorCreationException e) {
					throw new NXPCryptoException(e.getMessage());
				}finally {
					pemParser.close();
				}
			}else {
				pemParser.close();
				throw new NXPCryptoException(" Failed to read the private key from .pem token file " );
			}

			if(eprivkey != null)
			{
				//Private key
				this.rsaPrivateKeyMod = eprivkey.getModulus().toByteArray();
				this.rsaPrivateKeyExponent = eprivkey.getPrivateExponent().toByteArray();

				if (this.rsaPrivateKeyMod == null || this.rsaPrivateKeyExponent == null) {
					throw new NXPCryptoException("Components of private key cannot be null");
				}
				// This tests the raw toByteArray length, sign byte included; getModulusExponent
				// repeats the check.
				if (this.rsaPrivateKeyMod.length<128) {
					throw new NXPCryptoException("Invalid key size");
				}

				// Replaces both fields with sign-byte-trimmed copies before the combined array is
				// built.
				byte[][] privateModExp = getModulusExponent(this.rsaPrivateKeyMod, this.rsaPrivateKeyExponent);
				byte[] modulusLen = null;
				byte[] exponentLen = null;
				if (privateModExp != null) {
					this.rsaPrivateKeyMod = privateModExp[0];
					this.rsaPrivateKeyExponent = privateModExp[1];

					// The layout is [modulus-len][modulus][exponent-len][exponent]. Each length
					// field is whatever unsignedByteArrayFromBigInteger returns for the trimmed
					// byte count, e.g. 256 for a 2048-bit modulus.
					modulusLen = rsaCryptoInstance.unsignedByteArrayFromBigInteger(BigInteger.valueOf(this.rsaPrivateKeyMod.length));
					exponentLen = rsaCryptoInstance.unsignedByteArrayFromBigInteger(BigInteger.valueOf(this.rsaPrivateKeyExponent.length));
					// Offsets follow from the layout: the modulus starts at modulusLen.length, its
					// length field right after it, then the exponent.
					this.rsaPrivateKey = new byte[modulusLen.length + this.rsaPrivateKeyMod.length + exponentLen.length + this.rsaPrivateKeyExponent.length];
					System.arraycopy(modulusLen, 0, this.rsaPrivateKey, 0, modulusLen.length);
					System.arraycopy(this.rsaPrivateKeyMod, 0, this.rsaPrivateKey, modulusLen.length , this.rsaPrivateKeyMod.length);
					System.arraycopy(exponentLen, 0, this.rsaPrivateKey, modulusLen.length + this.rsaPrivateKeyMod.length, exponentLen.length);
					System.arraycopy(this.rsaPrivateKeyExponent, 0, this.rsaPrivateKey, (modulusLen.length + this.rsaPrivateKeyMod.length + exponentLen.length) ,this.rsaPrivateKeyExponent.length);
				}
			}
		}catch (FileNotFoundException e) {
			throw new NXPCryptoException(e.getMessage());
		}catch (IOException e) {
			throw new NXPCryptoException(e.getMessage());
		}finally {
			try {
				if (pemParser != null) {
					pemParser.close();
				}
			} catch (IOException e) {
				//nothing to do
			}
		}
		return this.rsaPrivateKey;
	}

	/** 
	 * This method parses the private key in the DER format of PKCS#8 and extracts the private components
	 * 
	 * @param tokenFileName the file path of the PKCS#8 token file
	 * @param pwd the password associated with the token file and the private key
	 * @return  private key as one dimensional byte array in the format of [modulus-len][modulus-val][exponent-len][exponent-val]
	 */
	public byte[] parsePKCS8TokenDERFormat(String tokenFileName, String pwd) throws NXPCryptoException {
		BufferedInputStream bufferedInput = null;
		Object asnObject = null;
		try {
			// Reads a single ASN.1 object and re-encodes it as DER for PKCS8EncodedKeySpec, so the
			// file must hold an unencrypted PKCS#8 PrivateKeyInfo.
			bufferedInput = new BufferedInputStream(new FileInputStream(tokenFileName));
			ASN1InputStream asnInput = new ASN1InputStream(bufferedInput);
			try {
				asnObject = asnInput.readObject();
				asnInput.close();
			} catch (IOException ioe) {
				throw new NXPCryptoException(ioe.getMessage());
			}
		} catch (FileNotFoundException e) {
			throw new NXPCryptoException(e.getMessage());
		} finally{
			try {
				if (bufferedInput != null) {
					bufferedInput.close();
				}
			} catch (IOException e) {
				throw new NXPCryptoException(e.getMessage());
			}
		}
		ASN1Sequence sequence = ASN1Sequence.getInstance(asnObject);
		
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PKCS8EncodedKeySpec spec;
			try {
				spec = new PKCS8EncodedKeySpec(sequence.getEncoded("DER"));
			} catch (IOException ioe) {
				throw new NXPCryptoException(ioe.getMessage());
			}

			RSAPrivateCrtKeyImpl privateKey = (RSAPrivateCrtKeyImpl) keyFactory.generatePrivate(spec);
			if(privateKey != null){
				byte[][] privateModExp = getModulusExponent(privateKey.getModulus().toByteArray(), privateKey.getPrivateExponent().toByteArray());
				byte[] modulusLen = null;
				byte[] exponentLen = null;
				if (privateModExp != null) {
					this.rsaPrivateKeyMod = privateModExp[0];
					this.rsaPrivateKeyExponent = privateModExp[1];

					// Same layout and trimming as the PEM path, so both formats give identical
					// output for the same key.
					modulusLen = rsaCryptoInstance.unsignedByteArrayFromBigInteger(BigInteger.valueOf(this.rsaPrivateKeyMod.length));
					exponentLen = rsaCryptoInstance.unsignedByteArrayFromBigInteger(BigInteger.valueOf(this.rsaPrivateKeyExponent.length));
					this.rsaPrivateKey = new byte[modulusLen.length + this.rsaPrivateKeyMod.length + exponentLen.length + this.rsaPrivateKeyExponent.length];
					System.arraycopy(modulusLen, 0, this.rsaPrivateKey, 0, modulusLen.length);
					System.arraycopy(this.rsaPrivateKeyMod, 0, this.rsaPrivateKey, modulusLen.length, this.rsaPrivateKeyMod.length);
					System.arraycopy(exponentLen, 0, this.rsaPrivateKey, modulusLen.length + this.rsaPrivateKeyMod.length, exponentLen.length);
					System.arraycopy(this.rsaPrivateKeyExponent, 0, this.rsaPrivateKey, (modulusLen.length + this.rsaPrivateKeyMod.length + exponentLen.length) ,this.rsaPrivateKeyExponent.length);
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new NXPCryptoException(e.getMessage());
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			throw new NXPCryptoException(e.getMessage());
		}
		return this.rsaPrivateKey;
	}

	/** 
	 * This method reads the public keys of the .pem and .der formats and extracts the public components
	 * 
	 * @param tokenFileName the file path of the PKCS#8 token file
	 * @param password the password associated with the token file and the private key
	 * @return the public key modulus and exponent as two-dimensional byte array
	 */
	public byte[][] readRSAPublicKey(String tokenFileName, String password) throws NXPCryptoException{
		// The branch is chosen by the case-sensitive file ending. A name ending in neither returns
		// the public key stored before, or null if none was read.
		if(tokenFileName.endsWith(DER_FORMAT)){
			BufferedInputStream bufferedInput = null;
			Object asnObject = null;
			try{
				bufferedInput = new BufferedInputStream(new FileInputStream(tokenFileName));
				ASN1InputStream asnInput = new ASN1InputStream(bufferedInput);
				try {
					asnObject = asnInput.readObject();
					asnInput.close();
				} catch (IOException ioe) {
					throw new NXPCryptoException(ioe.getMessage());
				}
			} catch (FileNotFoundException e) {
				throw new NXPCryptoException(e.getMessage());
			} finally{
				try {
					if (bufferedInput != null) {
						bufferedInput.close();
					}
				} catch (IOException e) {
					throw new NXPCryptoException(e.getMessage());
				}
			}
			ASN1Sequence sequence = ASN1Sequence.getInstance(asnObject);
			
			try {
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				X509EncodedKeySpec spec;
				try {
					// X509EncodedKeySpec expects a SubjectPublicKeyInfo structure, the same one a
					// "BEGIN PUBLIC KEY" PEM wraps.
					spec = new X509EncodedKeySpec(sequence.getEncoded("DER"));
				} catch (IOException ioe) {
					throw new NXPCryptoException(ioe.getMessage());
				}
				RSAPublicKeyImpl publicKey = (RSAPublicKeyImpl) keyFactory.generatePublic(spec);
				if(publicKey != null){
					// getModulusExponent applies the 128-byte minimum to the public modulus too.
					// The exponent 65537 gives bytes 01 00 01, which is odd in length but not
					// zero-led, so it stays 3 bytes.
					this.rsaPublicKey = getModulusExponent(publicKey.getModulus().toByteArray(), publicKey.getPublicExponent().toByteArray());
				}
			}  catch (NoSuchAlgorithmException e) {
				throw new NXPCryptoException(e.getMessage());
			} catch (InvalidKeySpecException e) {
				throw new NXPCryptoException(e.getMessage());
			}
		}else if (tokenFileName.endsWith(PEM_FORMAT)){
			BufferedReader br = null;
			PEMParser pemParser = null;
			try{		
			br = new BufferedReader(new InputStreamReader(new FileInputStream(tokenFileName),charset));
			// The file is read twice: once to check the header line (that reader is closed at
			// once), then parsed again from the start.
			String header = br.readLine();
			br.close();
			if (null == header || !header.equals(PKCS8PublicKeyHeader)) {
				throw new NXPCryptoException("Invalid pem file.");
			}
			
				pemParser = new PEMParser(new InputStreamReader(new FileInputStream(tokenFileName),charset));
				SubjectPublicKeyInfo pubKeyInfo = (SubjectPublicKeyInfo) pemParser.readObject();
				if (null == pubKeyInfo) {
					throw new NXPCryptoException("Invalid pem file.");
				}
				BCRSAPublicKey publicKey = (BCRSAPublicKey) BouncyCastleProvider.getPublicKey(pubKeyInfo);
				if(publicKey != null){
					this.rsaPublicKey = getModulusExponent(publicKey.getModulus().toByteArray(), publicKey.getPublicExponent().toByteArray());
				}			
			}catch (FileNotFoundException e) {
				throw new NXPCryptoException(e.getMessage());
			}catch (IOException e) {
				throw new NXPCryptoException(e.getMessage());
			}finally{
				try {
					if (br != null) {
						br.close();
					}
					if (pemParser != null) {
						pemParser.close();
					}
				} catch (IOException e) {
					throw new NXPCryptoException(e.getMessage());
				}
			}
		}

		return this.rsaPublicKey;
	}

	/**
	 * This method parses the key modulus and exponent and removes a leading zero sign byte from odd-length values. It stores the extracted data in a two-dimensional byte array.
	 * 
	 * @param mod the private key modulus
	 * @param exp the private key exponent
	 * @return the modulus and exponent as two-dimensional byte array
	 * @throws NXPCryptoException if mod or exp is null or the modulus is too short
	 */
	private byte[][] getModulusExponent(byte[] mod, byte[] exp) throws NXPCryptoException {
		byte[][] modExpo = null;
		// The message says private key, but these checks also guard public keys from
		// readRSAPublicKey.
		if (mod == null || exp == null) {
			throw new NXPCryptoException("Components of private key cannot be null");
		}
		if (mod.length < 128) {
			throw new NXPCryptoException(INVALID_RSAKEY_SIZE);
		}

		byte[] rsaMod = null;
		// toByteArray prepends 0x00 when the top bit is set: 257 becomes 256 bytes and 129 becomes
		// 128. Even-length values are left alone.
		if ((mod.length%2 != 0) && (mod[0] == 0x00)) {
			rsaMod = new byte[mod.length-1];
			System.arraycopy(mod, 1, rsaMod, 0, mod.length - 1);
		} else {
			rsaMod = new byte[mod.length];
			System.arraycopy(mod, 0, rsaMod, 0, mod.length);
		}

		byte[] rsaExpo = null;
		if ((exp.length%2 != 0) && (exp[0] == 0x00)) {
			rsaExpo = new byte[exp.length-1];
			System.arraycopy(exp, 1, rsaExpo, 0, exp.length - 1);
		} else {
			rsaExpo = new byte[exp.length];
			System.arraycopy(exp, 0, rsaExpo, 0, exp.length);
		}

		// Index 0 is the modulus and index 1 the exponent. Both are fresh arrays, so callers'
		// inputs are not shared.
		modExpo = new byte[2][]; 
		modExpo[0] = rsaMod;
		modExpo[1] = rsaExpo;

		return modExpo;
	}

}
