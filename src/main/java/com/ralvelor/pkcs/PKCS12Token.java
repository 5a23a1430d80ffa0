package com.ralvelor.pkcs;

import com.ralvelor.exception.NXPCryptoException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;

import org.bouncycastle.crypto.CryptoException;

/**
 * The class extracts the private and public keys using KeyStore provided by java run time library. 
 * The extracted keys are validated and stored in memory by appending to a byte array which in turn can be used by the application for further processing.
 * In case of PKCS #12 token, the private key is always extracted whereas the public key may or may not be extracted. 
 * If the public key is extracted, it is retrieved from the self signed certificate and is validated against the certificate.  
 * If the certificate is not self signed, meaning the public part of the certificate key is not accessible and hence the public key is not extracted.
 * The format of the certificate (for example, .cer, .crt etc.) is irrelevant.
 *
 */

public class PKCS12Token {
	/**
	 * "pkcs12" is the KeyStore type name passed to KeyStore.getInstance.
	 */
	public static final String PKCS12 = "pkcs12";
	private byte[] rsaPrivateKeyMod;
	private byte[] rsaPrivateKeyExp;
	private byte[][] rsaPublicKey;
	public static final String RSA = "RSA";
	/**
	 * Holds the store loaded by readPKCS12File. extractPrivateKey works on its parameter, not on
	 * this field.
	 */
	private KeyStore p12 = null;
	//Error messages
	public static final String INVALID_RSAKEY_SIZE = "Invalid RSA key size";
	public static final String NULL_KEYSTORE = "KeyStore is null. Unable to extract private key";
		
	/** 
	 * This method sets the private key component passed as an input to this class
	 * 
	 * @param privateKeyMod modulus of the private key.
	 * @param privateKeyExp exponent of the private key.
	 * @throws CryptoException 
	 */
	private void setPrivateKey(byte [] privateKeyMod, byte [] privateKeyExp) throws CryptoException{
		if (privateKeyMod == null || privateKeyExp == null) {
			throw new CryptoException("Components of private key cannot be null");
		}
		// 128 bytes is a 1024-bit modulus, the smallest accepted. Only the modulus length is
		// checked; the exponent may be any length.
		if (privateKeyMod.length < 128) {
			throw new CryptoException(INVALID_RSAKEY_SIZE);
		}

		// BigInteger.toByteArray adds a 0x00 sign byte when the top bit is set, so a 2048-bit
		// modulus arrives as 257 bytes and is trimmed to 256. Only odd lengths are trimmed, so an
		// even-length value keeps a leading zero.
		if ((privateKeyMod.length%2 != 0) && (privateKeyMod[0] == 0x00)) {
			this.rsaPrivateKeyMod = new byte[privateKeyMod.length-1];
			System.arraycopy(privateKeyMod, 1, this.rsaPrivateKeyMod, 0, privateKeyMod.length - 1);
		} else {
			this.rsaPrivateKeyMod = new byte[privateKeyMod.length];
			System.arraycopy(privateKeyMod, 0, this.rsaPrivateKeyMod, 0, privateKeyMod.length);
		}
		
		// The exponent follows the same rule; a 255-byte exponent with a nonzero first byte is
		// kept whole.
		if ((privateKeyExp.length%2 != 0) && (privateKeyExp[0] == 0x00)) {
			this.rsaPrivateKeyExp = new byte[privateKeyExp.length-1];
			System.arraycopy(privateKeyExp, 1, this.rsaPrivateKeyExp, 0, privateKeyExp.length - 1);
		} else {
			this.rsaPrivateKeyExp = new byte[privateKeyExp.length];
			System.arraycopy(privateKeyExp, 0, this.rsaPrivateKeyExp, 0, privateKeyExp.length);
		}
	}
	
	/** 
	 * This method returns the modulus of the extracted private key.
	 * 
	 * @return the private key modulus as byte array.
	 */
	public byte[] getPrivateKeyMod() {
		return rsaPrivateKeyMod;
	}
	
    /** 
	 * This method returns the exponent of the extracted private key.
	 * 
	 * @return the private key exponent as byte array.
	 */
	public byte[] getPrivateKeyExp() {
		return rsaPrivateKeyExp;
	}
	
	/** 
	 * This method sets the public key components passed as an input to this class which may or may not be extracted from the PKCS#12 token file. 
	 * 
	 * @param publicKeyMod modulus of the public key component.
	 * @param publicKeyExponent exponent of the public key component.
	 * @throws CryptoException 
	 */
	public void setPublicKey(byte[] publicKeyMod, byte[] publicKeyExponent) throws CryptoException{
		if (publicKeyMod == null || publicKeyExponent == null) {
			throw new CryptoException("Components of public key cannot be null");
		}
		
		if (publicKeyMod.length < 128) {
			throw new CryptoException(INVALID_RSAKEY_SIZE);
		}
	
		// Unlike the private key, these arrays are stored as given, with no copy and no sign byte
		// removed, so a 2048-bit modulus stays 257 bytes here.
		this.rsaPublicKey = new byte[2][]; 
		this.rsaPublicKey[0] = publicKeyMod;
		this.rsaPublicKey[1] = publicKeyExponent;
	}
	
	/** 
	 * This method returns the modulus and exponent of the extracted public key.
	 * 
	 * @return RSA public key as two dimensional byte array.
	 */
	public  byte[][] getPublicKey(){
		return this.rsaPublicKey;
	}

	/** 
	 * This method extracts the private and public (if accessible) keys from the key store passed as an input parameter.
	 * 
	 * @param p12 the PKCS#12 KeyStore
	 * @param pwd the password associated with the token file and the private key
	 */
	public void extractPrivateKey(KeyStore p12, String pwd) throws NXPCryptoException{
		if(p12 == null){
			throw new NXPCryptoException(NULL_KEYSTORE );
		}
		// privKey lives outside the loop and is not cleared per alias, so an alias with no key
		// entry stores the previous key again, and the last key entry found wins.
		RSAPrivateKey privKey = null;
		Enumeration aliases = null;
		try{				
			aliases = p12.aliases();
			while(aliases.hasMoreElements()) {
				String alias = (String)aliases.nextElement();
				if((alias!=null) && (p12.isKeyEntry(alias))){
					// The same password opens the store and every key; a null password is passed
					// on as null.
					Key key = p12.getKey(alias, (pwd!=null)?pwd.toCharArray():null);
					if (!key.getAlgorithm().equals(RSA))
					{
						// The entry and its certificate are skipped.
						System.out.println("Unknown Algorithm:" +  key.getAlgorithm());
						continue;
					}
					privKey = (RSAPrivateKey) key;
				}
				
				//Self signed certificate, retrive the public key from the certificate
				X509Certificate cert = (X509Certificate)p12.getCertificate(alias);
				if (cert != null){
					// validate the certificate
					validateCertificate(cert);
				}
				
				if (privKey != null){
					setPrivateKey(privKey.getModulus().toByteArray(), privKey.getPrivateExponent().toByteArray());
				}

			}
		} catch (UnrecoverableKeyException e) {
			throw new NXPCryptoException("Unable to extract private key: " + e.getMessage(), e);
		} catch (KeyStoreException e) {
			throw new NXPCryptoException("Unable to extract private key: " + e.getMessage(), e);
		} catch (NoSuchAlgorithmException e) {
			throw new NXPCryptoException("Unable to extract private key: " + e.getMessage(), e);
		} catch (CryptoException e) {
			throw new NXPCryptoException("Unable to extract private key: " + e.getMessage(), e);
		}		
	}
	
	/** 
	 * This method retrieves the public key from the certificate and validates against the certificate. 
	 * The input certificate can be self signed or non self signed. 
	 * If it is self signed certificate, the public key is retrieved from the certificate and set to rsapublickey array.
	 * If it is a non self signed certificate, the public key cannot be retrieved and hence the non-self signed certificate is dropped.
	 * 
	 * @param cert the certificate to validate
	 * @throws NXPCryptoException if the certificate is null
	 */
	public void validateCertificate(X509Certificate cert) throws NXPCryptoException{
		if (cert != null){
			RSAPublicKey pubkey = (RSAPublicKey) cert.getPublicKey(); 
			try {
				// Verifying with the certificate's own key succeeds only for a self-signed
				// certificate; otherwise one of the exceptions below is printed and the stored
				// public key is left unchanged.
				cert.verify(pubkey);
				setPublicKey(pubkey.getModulus().toByteArray(), pubkey.getPublicExponent().toByteArray());	
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			} catch (SignatureException e) {
				e.printStackTrace();
			} catch (CryptoException e) {
				e.printStackTrace();
			}
		}else{
			throw new NXPCryptoException("Certificate is null");
		}
	}

	/** 
	 * This method loads the PKCS#12 token file passed as input to this method.
	 * Also the methods inside extracts both the private and public keys (if the public key is accessible) and stores in the corresponding byte array.
	 * 
	 * @param filePath the file path of the PKCS#12 token file
	 * @param password the password associated with the token file and the private key
	 */
	public void readPKCS12File(String filePath, String password) throws NXPCryptoException{
		if (filePath == null || filePath.isEmpty()) {
			throw new NXPCryptoException("Input to read PKCS#12 file cannnot be null/empty");
		}
		InputStream inStream = null;
		try {
			p12 = KeyStore.getInstance(PKCS12);
			p12.load((inStream = new FileInputStream(filePath)), (password!=null)?password.toCharArray():null);
			if(p12!=null){	
				extractPrivateKey(p12, password);
			}
		} catch (KeyStoreException e) {
			throw new NXPCryptoException("Unable to load PKCS12 file: " + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new NXPCryptoException("Unable to load PKCS12 file: " + e.getMessage());
		} catch (CertificateException e) {
			throw new NXPCryptoException("Unable to load PKCS12 file: " + e.getMessage());
		} catch (FileNotFoundException e) {
			throw new NXPCryptoException("Unable to load PKCS12 file: " + e.getMessage());
		} catch (IOException e) {
			throw new NXPCryptoException("Unable to load PKCS12 file: " + e.getMessage());
		}
		finally{
			// Closing runs on every path; a close failure is ignored because the store is already
			// loaded or the load has already failed.
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				//nothing to do
			}
		}
	}
}
