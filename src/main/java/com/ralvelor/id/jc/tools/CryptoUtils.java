package com.ralvelor.id.jc.tools;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * Class collecting cryptographic helper functions (DES, 3DES, AES and hashing).
 *
 */
public class CryptoUtils {

	private Cipher tripleDesCipherCbc;
	private Cipher tripleDesCipherEcb;
	private Cipher singleDesCipherCbc;
	private Cipher singleAesCipherEcb;
	private Cipher singleAesCipherCbc;

	//Getters for the ciphers.
	public Cipher getTripleDesCipherCbc() {
		return tripleDesCipherCbc;
	}

	public Cipher getTripleDesCipherEcb() {
		return tripleDesCipherEcb;
	}
	
	public Cipher getSingleDesCipherCbc() {
		return singleDesCipherCbc;
	}
	
	public Cipher getSingleAesCipherEcb() {
		return singleAesCipherEcb;
	}
	
	public Cipher getSingleAesCipherCbc() {
		return singleAesCipherCbc;
	}

	// Empty dummy object
    protected final byte[] EMPTY_DATA = new byte[0];

	/**
     * Identities of all hashAlgs that are supported in the current implementation.
     * These fixed identities are used by the performHashCalculation() method.
     */
    private static final class HashAlg {
        public static final int SHA1 = 1;
        public static final int SHA256 = 2;
        public static final int SHA384 = 3;
        public static final int SHA512 = 4;
        public static final int MD2 = 5;
        public static final int MD5 = 6;
        public static final int SM3 = 7;
    }
	
	//Creates the unpadded cipher instances used by this class.
	public CryptoUtils() throws NoSuchAlgorithmException, NoSuchPaddingException{
		tripleDesCipherCbc = Cipher.getInstance("DESede/CBC/NoPadding");			
		tripleDesCipherEcb = Cipher.getInstance("DESede/ECB/NoPadding");
		singleDesCipherCbc = Cipher.getInstance("DES/CBC/NoPadding");
		singleAesCipherEcb = Cipher.getInstance("AES/ECB/NoPadding");
		singleAesCipherCbc = Cipher.getInstance("AES/CBC/NoPadding");
	
	}

    /**
     * Padding with 80 0000..., pads the data up to the next multiple of 8 bytes.
     *
     * @param data The original data.
     * @return The data after padding.
     * @throws Exception It will be thrown if the data array is null.
     */
    public static byte[] desPadding(byte[] data) throws Exception {
        byte[] tmpData;
        if (null == data) {
            throw new Exception("No data for DES padding");
        }

        if (0 == (data.length + 1) % 8) {
            tmpData = new byte[data.length + 1];
        } else {
            tmpData = new byte[data.length / 8 * 8 + 8];
        }

        System.arraycopy(data, 0, tmpData, 0, data.length);
        tmpData[data.length] = (byte) 0x80;

        return tmpData;
    }
   
    /**
     * encrypt plain data with specific cipher instance, input key and iv.
     *
     * @param cipher    The cipher instance to use; it is initialized here.
     * @param key  The key will be used to encrypt data.
     * @param icv The initial chaining value, or null for none.
     * @param data The specified data will be encrypted.
     * @return The specified data after encryption.
     * @throws InvalidKeyException                If the specified key is not valid.
     * @throws InvalidAlgorithmParameterException If the initial chaining value is not valid for the cipher.
     * @throws IllegalBlockSizeException          Thrown if no padding is used and the input
     *                                            data does not contain an integral number of blocks.
     * @throws BadPaddingException                Only thrown when decrypting.
     */
    public static byte[] encrypt(Cipher cipher, SecretKey key, byte[] icv, byte[] data) throws InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {

        if (icv != null) {
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(icv));
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        }
        return cipher.doFinal(data);
    }

    /**
     * decrypt data with specific cipher instance, input key and iv.
     *
     * @param cipher The cipher instance to use; it is initialized here.
     * @param key  The key will be used to decrypt data.
     * @param icv The initial chaining value, or null for none.
     * @param data The specified data will be decrypted.
     * @return The specified data after decryption.
     * @throws InvalidKeyException                If the specified key is not valid.
     * @throws InvalidAlgorithmParameterException If the initial chaining value is not valid for the cipher.
     * @throws IllegalBlockSizeException          Thrown if no padding is used and the input
     *                                            data does not contain an integral number of blocks.
     * @throws BadPaddingException                If the decrypted data is not bounded by the expected padding.
     */
    public byte[] decrypt(Cipher cipher, SecretKey key, byte[] icv, byte[] data) throws InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        if (icv != null) {
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(icv));
        } else {
            cipher.init(Cipher.DECRYPT_MODE, key);
        }
        return cipher.doFinal(data);

    }
    
    /** AES encryption with ECB mode 
	 * 
	 * @param key - AES Key
	 * @param in - data to encrypt 
	 * @return - encrypted data
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public byte[] aesEncryptECB(byte[] key, byte[] in) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException{
    		         
            SecretKeySpec aesKeySpec = new SecretKeySpec(key, "AES"); //Using ECB mode
            singleAesCipherEcb.init(Cipher.ENCRYPT_MODE, aesKeySpec);
            return singleAesCipherEcb.doFinal(in);
   }
 
    /** AES encryption with CBC mode
	 * 
	 * @param key - AES Key
	 * @param in - data to encrypt 
	 * @return - encrypted data
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public byte[] aesEncryptCBC(byte[] key, byte[] in) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException{
                
            SecretKeySpec aesKeySpec = new SecretKeySpec(key, "AES"); //Using CBC mode
            singleAesCipherCbc.init(Cipher.ENCRYPT_MODE, aesKeySpec);
            return singleAesCipherCbc.doFinal(in);
    }
    
    /**
     * @param key - AES Key
     * @param in - data to be decrypted
     * @return - Decrypted data
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * Decrypts the data with AES in ECB mode
     */ 
    public byte[] aesDecrypt (byte[] key, byte[] in) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException{

            SecretKeySpec aesKeySpec = new SecretKeySpec(key, "AES");
            singleAesCipherEcb.init(Cipher.DECRYPT_MODE, aesKeySpec);
            return singleAesCipherEcb.doFinal(in);
   }
    
    /** Method to do CBC mode AES encryption with an all-zero IV
	 * 
	 * 	@param dataInput 16 bytes of data to encrypt
	 * 	@param key AES key
	 * 	@return encrypted data
	 * 	@throws InvalidKeyException
	 * 	@throws InvalidAlgorithmParameterException
	 * 	@throws IllegalBlockSizeException
	 * 	@throws BadPaddingException
	 * 
	 */
	public byte[] aesCBCEncryptZeroIV(byte[] dataInput, byte[] key) throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException{
		byte[] encrData = null;
		byte[] iv = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00 };
		
		if(dataInput.length!=16)
			throw new Error("Other data lengths than 16 bytes not implemented. ");
		
		SecretKeySpec aesKeySpec = new SecretKeySpec(key, "AES");
		
		singleAesCipherCbc.init(Cipher.ENCRYPT_MODE,aesKeySpec, new IvParameterSpec(iv));
		encrData = singleAesCipherCbc.doFinal(dataInput);
		
		return encrData;
	}
	
	/** Method to do triple DES encryption in ECB mode
	 * 
	 * @param data
	 * @param key
	 * @param icv
	 * @return encrData
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 */
    public byte[] encryptSensitiveDataTripleDESECB(byte[] data, byte[] key, byte[] icv) throws InvalidKeyException,
    InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException, NoSuchAlgorithmException{

	return encrypt(tripleDesCipherEcb,new SecretKeySpec(padKeyData(key), "DESede"), icv, checkData(data));
	}

   /** Method to do triple DES encryption in CBC mode
    * 
    * @param data
    * @param key
    * @param icv
    * @return encrData
    * @throws InvalidKeyException
    * @throws InvalidAlgorithmParameterException
    * @throws IllegalBlockSizeException
    * @throws BadPaddingException
    * @throws InvalidKeySpecException
    * @throws NoSuchAlgorithmException
   */
   public byte[] encryptSensitiveDataTripleDESCBC(byte[] data, byte[] key, byte[] icv) throws InvalidKeyException,
   InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException, NoSuchAlgorithmException{

	   	return encrypt(tripleDesCipherCbc,new SecretKeySpec(padKeyData(key), "DESede"), icv,checkData(data));
   }
   
	/**
	 * Method to do triple DES decryption in ECB mode
	 * 
	 * @param data
	 * @param key
	 * @param icv
	 * @return decrData
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 */
	public byte[] decryptSensitiveDataTripleDESECB(byte[] data, byte[] key, byte[] icv) throws InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException,
			NoSuchAlgorithmException {

		return decrypt(tripleDesCipherEcb, SecretKeyFactory.getInstance("DESede")
				.generateSecret(new DESedeKeySpec(padKeyData(key))), icv,checkData(data));
	}

	/**
	 * Method to do triple DES decryption in CBC mode
	 * 
	 * @param data
	 * @param key
	 * @param icv
	 * @return decrData
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 */
	public byte[] decryptSensitiveDataTripleDESCBC(byte[] data, byte[] key, byte[] icv) throws InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException,
			NoSuchAlgorithmException {

		return decrypt(tripleDesCipherCbc, SecretKeyFactory.getInstance("DESede")
				.generateSecret(new DESedeKeySpec(padKeyData(key))), icv,checkData(data));
	}
   
	/**
	 * Method to pad keydata into 24 bytes,  DESede specific padding.
	 * The first 16 bytes are copied and the first 8 bytes are appended.
	 * 
	 * @param keyData 16 byte key
	 * @return the 24 byte key
	 */
	static public byte[] padKeyData(byte[] keyData) {
		byte[] keyDataPadded = new byte[24];
		System.arraycopy(keyData, 0, keyDataPadded, 0, 16);
		System.arraycopy(keyData, 0, keyDataPadded, 16, 8);

		return keyDataPadded;
	}

	/**
	 * Data length checker , must be a multiple of 8 and at least 8.
	 * 
	 * @param data
	 * @return data, or null if data is null
	 */
	public byte[] checkData(byte[] data) {
		byte[] returnData = null;

		if (data !=null) {
			if (data.length < 8) {
				throw new IllegalArgumentException(
						"Wrong data length, must be at least 8 bytes!");
			}

			if ((data.length % 8) != 0) {
				throw new IllegalArgumentException(
						"Wrong data length, must be a multiple of 8!");
			}

			returnData = data;
		}

		return returnData;
	}
	
    /**
     * Converts the requested hash algorithm into internal numeric id.
     *
     * @param hashAlgo Hash algorithm identifier.
     * @return The algorithm identifier.
     * @throws NoSuchAlgorithmException when the algorithm is not implemented.
     */
    public static int getHashAlgorithm(String hashAlgo) throws NoSuchAlgorithmException {
        int mode;

        if ("SHA".equals(hashAlgo) || "SHA-1".equals(hashAlgo) || "SHA1".equals(hashAlgo)) {
            mode = HashAlg.SHA1;
        } else if ("SHA-256".equals(hashAlgo) || "SHA256".equals(hashAlgo)) {
            mode = HashAlg.SHA256;
        } else if ("SHA-384".equals(hashAlgo) || "SHA384".equals(hashAlgo)) {
            mode = HashAlg.SHA384;
        } else if ("SHA-512".equals(hashAlgo) || "SHA512".equals(hashAlgo)) {
            mode = HashAlg.SHA512;
        } else if ("MD-2".equals(hashAlgo) || "MD2".equals(hashAlgo)) {
            mode = HashAlg.MD2;
        } else if ("MD-5".equals(hashAlgo) || "MD5".equals(hashAlgo)) {
            mode = HashAlg.MD5;
        } else if ("SM-3".equals(hashAlgo) || "SM3".equals(hashAlgo)) {
        	mode = HashAlg.SM3;
        } else {
            throw new NoSuchAlgorithmException("Requested Hash algorithm " + hashAlgo + " not supported");
        }
        return mode;
    }

	public byte[] performHashCalculation(byte[] inputData, String hashAlgorithm) throws Exception {
        byte[] hash = EMPTY_DATA;
        MessageDigest md;

        try {
            switch (getHashAlgorithm(hashAlgorithm)) {
                case HashAlg.SHA1:
                    md = MessageDigest.getInstance("SHA-1");
                    break;
                case HashAlg.SHA256:
                    md = MessageDigest.getInstance("SHA-256");
                    break;
		        case HashAlg.SHA384:
			        md = MessageDigest.getInstance("SHA-384");
        			break;
                case HashAlg.SHA512:
                    md = MessageDigest.getInstance("SHA-512");
                    break;
                case HashAlg.MD2:
                    md = MessageDigest.getInstance("MD2");
                    break;
                case HashAlg.MD5:
                    md = MessageDigest.getInstance("MD5");
                    break;
            	case HashAlg.SM3:
            		hash = new byte[32];
            		SM3Digest sm3 = new SM3Digest();
            		
            		sm3.update(inputData,0,inputData.length);
             		sm3.doFinal(hash, 0);
             		
             		return hash;
            	default: // Not reached
                    throw new NoSuchAlgorithmException("Invalid hash algorithm selected: " + hashAlgorithm);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new NoSuchAlgorithmException("Requested Hash algorithm does not exist.");
        }

        hash =  md.digest(inputData);
        return hash;
    }
}
