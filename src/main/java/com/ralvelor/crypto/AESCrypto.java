package com.ralvelor.crypto;

import com.ralvelor.exception.NXPCryptoException;

import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public class AESCrypto extends Crypto {
    private Cipher aesCbcEncryptCipher = null;
    private Cipher aesEcbEncryptCipher = null;
    private Cipher aesCbcDecryptCipher = null;
    private Cipher aesEcbDecryptCipher = null;
    private GCMBlockCipher aesGCMEncryptCipher = null;
    private GCMBlockCipher aesGCMDecryptCipher = null;
    private Cipher aesCbcPKCS7EncryptCipher = null;
    private Cipher aesCbcPKCS7DecryptCipher = null;

    private static final int AES_KEY_SIZE_IN_BYTE = 16;
    private static final int AES_BLOCK_SIZE = 16;
    private static final String AES = "AES";
    private static final String AES_CBC_NOPADDING = "AES/CBC/NoPadding";
    private static final String AES_ECB_NOPADDING = "AES/ECB/NoPadding";
    private static final String AES_CBC_PKCS7PADDING = "AES/CBC/PKCS7Padding";
    private static final int AES_GCM_AUTH_TAG_LEN = 128;

    private static final byte PAD_BYTE = (byte) 0x80;

    /**
     * Initialize a Cipher using AES algorithm.
     *
     * @param aesCipher     The cipher used for encryption or decryption.
     * @param mode          Defines the way the cipher works.
     * @param keyValue      AES key
     * @param paramSpec     Parameter spec e.g Initialization Vector.
     * @throws NXPCryptoException
     */
    private void initCipher(Cipher aesCipher, int mode, SecretKey keyValue, AlgorithmParameterSpec paramSpec)
            throws NXPCryptoException {

        try {
            if (paramSpec != null) {
                aesCipher.init(mode, keyValue, paramSpec);
            } else {
                aesCipher.init(mode, keyValue);
            }
        } catch (Exception ec) {
            if (ec.getClass() == InvalidKeyException.class) {
                if (( ec.getMessage().equalsIgnoreCase("Illegal key size or default parameters"))) {
                    throw new NXPCryptoException("AES-192 & AES-256 is not supported by JCE.", ec);
                }
            }
            throw new NXPCryptoException(ec.getMessage());
        }
    }
    /**
     * Encrypt the given data using AES algorithm in CBC Mode with PKCS7 Padding.
     *
     * @param data          Data to encrypt.
     * @param key           AES key.
     * @param iv            Initialization vector.
     *
     * @return The Cipher data as byte array.
     * 
     * @exception Exception
     */
    public byte[] encryptAesCBCModeWithPKCS7Padding(byte[] data, byte[] key, byte[] iv) throws Exception {
        byte[] cipheredData = null;

        // Initialize Cipher
        if (aesCbcPKCS7EncryptCipher == null) {
            aesCbcPKCS7EncryptCipher = Cipher.getInstance(AES_CBC_PKCS7PADDING, BC_PROVIDER);
        }
        if (iv == null) {
            /* Create Null IV (Init Vector) */
            iv = new byte[AES_BLOCK_SIZE];
        }
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKey keyValue = new SecretKeySpec(key, 0, key.length, AES);
        // initCipher the cipher for Encrypt Mode
        initCipher(aesCbcPKCS7EncryptCipher, Cipher.ENCRYPT_MODE, keyValue, ivSpec);
        cipheredData = new byte[aesCbcPKCS7EncryptCipher.getOutputSize(data.length)];
        // Perform the Cipher Update Operation
        int updatedLength = aesCbcPKCS7EncryptCipher.update(data, 0, data.length, cipheredData);
        // perform the Cipher Final Operation, after the bytes written by the update
        aesCbcPKCS7EncryptCipher.doFinal(cipheredData, updatedLength);
        return cipheredData;
    }
    /**
     * Decrypt the given cipher data using AES algorithm in CBC Mode and remove the PKCS7 Padding.
     *
     * @param cipherData    Data to decrypt.
     * @param key           AES key.
     * @param iv            Initialization vector.
     *
     * @return The Plain data as byte array.
     *
     * @exception Exception
     */
    public byte[] decryptAesCBCModeWithPKCS7Padding(byte[] cipherData, byte[] key, byte[] iv) throws Exception {
        byte[] plainData = null;

        // Initialize Cipher
        if (aesCbcPKCS7DecryptCipher == null) {
            aesCbcPKCS7DecryptCipher = Cipher.getInstance(AES_CBC_NOPADDING, BC_PROVIDER);
        }
        if (iv == null) {
            /* Create Null IV (Init Vector) */
            iv = new byte[AES_BLOCK_SIZE];
        }
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKey keyValue = new SecretKeySpec(key, 0, key.length, AES);
        // initCipher the cipher for Decrypt Mode
        initCipher(aesCbcPKCS7DecryptCipher, Cipher.DECRYPT_MODE, keyValue, ivSpec);
        plainData = new byte[aesCbcPKCS7DecryptCipher.getOutputSize(cipherData.length)];
        // Perform the Cipher Update Operation
        int updatedLength = aesCbcPKCS7DecryptCipher.update(cipherData, 0, cipherData.length, plainData);
        // perform the Cipher Final Operation
        aesCbcPKCS7DecryptCipher.doFinal(plainData, updatedLength);
        int padSize = (plainData[plainData.length - 1] & 0xFF);
        byte [] plainDataNoPad = new byte[plainData.length - padSize];
        System.arraycopy(plainData, 0, plainDataNoPad, 0, plainDataNoPad.length);
        return plainDataNoPad;
    }
    /**
     * Encrypt the given data using AES algorithm in CBC Mode .
     *
     * @param data          Data to encrypt.
     * @param key           AES key.
     * @param iv            Initialization vector.
     *
     * @return The Cipher data as byte array.
     * 
     * @exception Exception
     */
    public byte[] encryptAesCBCMode(byte[] data, byte[] key, byte[] iv) throws Exception {
        byte[] cipherBlock = null;

        // Initialize Cipher
        if (aesCbcEncryptCipher == null) {
            aesCbcEncryptCipher = Cipher.getInstance(AES_CBC_NOPADDING, BC_PROVIDER);
        }
        if (iv == null) {
            /* Create Null IV (Init Vector) */
            iv = new byte[AES_BLOCK_SIZE];
        }
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKey keyValue = new SecretKeySpec(key, 0, key.length, AES);
        // initCipher the cipher for Encrypt Mode
        initCipher(aesCbcEncryptCipher, Cipher.ENCRYPT_MODE, keyValue, ivSpec);
        cipherBlock = new byte[aesCbcEncryptCipher.getOutputSize(data.length)];
        // Perform the Cipher Update Operation
        int updatedLength = aesCbcEncryptCipher.update(data, 0, data.length, cipherBlock);
        // perform the Cipher Final Operation
        aesCbcEncryptCipher.doFinal(cipherBlock, updatedLength);
        return cipherBlock;
    }
    /**
     * Decrypt the given cipher data using AES algorithm in CBC Mode .
     *
     * @param cipherData    Data to decrypt.
     * @param key           AES key.
     * @param iv            Initialization vector.
     *
     * @return The Plain data as byte array.
     *
     * @exception Exception
     */
    public byte[] decryptAesCBCMode(byte[] cipherData, byte[] key, byte[] iv) throws Exception {
        byte[] plainData = null;

        // Initialize Cipher
        if (aesCbcDecryptCipher == null) {
            aesCbcDecryptCipher = Cipher.getInstance(AES_CBC_NOPADDING, BC_PROVIDER);
        }
        if (iv == null) {
            /* Create Null IV (Init Vector) */
            iv = new byte[AES_BLOCK_SIZE];
        }
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKey keyValue = new SecretKeySpec(key, 0, key.length, AES);
        // initCipher the cipher for Decrypt Mode
        initCipher(aesCbcDecryptCipher, Cipher.DECRYPT_MODE, keyValue, ivSpec);
        plainData = new byte[aesCbcDecryptCipher.getOutputSize(cipherData.length)];
        // Perform the Cipher Update Operation
        int updatedLength = aesCbcDecryptCipher.update(cipherData, 0, cipherData.length, plainData);
        // perform the Cipher Final Operation
        aesCbcDecryptCipher.doFinal(plainData, updatedLength);
        return plainData;
    }
    /**
     * Pad and encrypt the given data using AES algorithm in CBC Mode .
     *
     * @param data          Data to encrypt.
     * @param key           AES key.
     * @param iv            Initialization vector.
     *
     * @return The Cipher data as byte array.
     *
     * @exception Exception
     */
    public byte[] encryptAesCBCModeWithPadding(byte[] data, byte[] key, byte[] iv) throws Exception {
        byte[] dataToEncrypt = null;

        /* Pad the data with Padding Type 2 */
        int numBlocks = (data.length / AES_BLOCK_SIZE) + 1;
        dataToEncrypt = new byte[numBlocks * AES_BLOCK_SIZE];
        System.arraycopy(data, 0, dataToEncrypt, 0, data.length);
        dataToEncrypt[data.length] = PAD_BYTE;
        return encryptAesCBCMode(dataToEncrypt, key, iv);
    }
    /**
     * Decrypt the given cipher data using AES algorithm in CBC Mode and remove the padding.
     *
     * @param cipherData    Data to decrypt.
     * @param key           AES key.
     * @param iv            Initialization vector.
     *
     * @return The Plain data as byte array.
     *
     * @exception Exception
     */
    public byte[] decryptAesCBCModeWithPadding(byte[] cipherData, byte[] key, byte[] iv) throws Exception {
        byte[] plainData = null;

        byte[] paddedData = decryptAesCBCMode(cipherData, key, iv);
        plainData = removePadding(paddedData, PAD_BYTE);
        return plainData;
    }
    /**
     * Encrypt the given data using AES algorithm in ECB Mode .
     *
     * @param data          Data to encrypt.
     * @param key           AES key.
     *
     * @return The Cipher data as byte array.
     *
     * @exception Exception
     */
    public byte[] encryptAesECBMode(byte[] data, byte[] key) throws Exception {
        byte[] cipherBlock = null;

        // Initialize Cipher
        if (aesEcbEncryptCipher == null) {
            aesEcbEncryptCipher = Cipher.getInstance(AES_ECB_NOPADDING, BC_PROVIDER);
        }
        SecretKey keyValue = new SecretKeySpec(key, 0, key.length, AES);
        // initCipher the cipher for Encrypt Mode
        initCipher(aesEcbEncryptCipher, Cipher.ENCRYPT_MODE, keyValue, null);
        cipherBlock = new byte[aesEcbEncryptCipher.getOutputSize(data.length)];
        // Perform the Cipher Update Operation
        int updatedLength = aesEcbEncryptCipher.update(data, 0, data.length, cipherBlock);
        // perform the Cipher Final Operation
        aesEcbEncryptCipher.doFinal(cipherBlock, updatedLength);
        return cipherBlock;
    }
    /**
     * Decrypt the given cipher data using AES algorithm in ECB Mode .
     *
     * @param cipherData    Data to decrypt.
     * @param key           AES key.
     *
     * @return The Plain data as byte array.
     *
     * @exception Exception
     */
    public byte[] decryptAesECBMode(byte[] cipherData, byte[] key) throws Exception {
        byte[] plainData = null;

        // Initialize Cipher
        if (aesEcbDecryptCipher == null) {
            aesEcbDecryptCipher = Cipher.getInstance(AES_ECB_NOPADDING, BC_PROVIDER);
        }
        SecretKey keyValue = new SecretKeySpec(key, 0, key.length, AES);
        aesEcbDecryptCipher.init(Cipher.DECRYPT_MODE, keyValue);
        // initCipher the cipher for Decrypt Mode
        initCipher(aesEcbDecryptCipher, Cipher.DECRYPT_MODE, keyValue, null);
        plainData = new byte[aesEcbDecryptCipher.getOutputSize(cipherData.length)];
        // Perform the Cipher Update Operation
        int updatedLength = aesEcbDecryptCipher.update(cipherData, 0, cipherData.length, plainData);
        // perform the Cipher Final Operation
        aesEcbDecryptCipher.doFinal(plainData, updatedLength);
        return plainData;
    }
    /**
     * Pad and encrypt the given data using AES algorithm in ECB Mode .
     *
     * @param data          Data to encrypt.
     * @param key           AES key.
     *
     * @return The Cipher data as byte array.
     *
     * @exception Exception
     */
    public byte[] encryptAesECBModeWithPadding(byte[] data, byte[] key) throws Exception {
        byte[] dataToEncrypt = null;

        /* Pad the data with Padding Type 2 */
        int numBlocks = (data.length / AES_BLOCK_SIZE) + 1;
        dataToEncrypt = new byte[numBlocks * AES_BLOCK_SIZE];
        System.arraycopy(data, 0, dataToEncrypt, 0, data.length);
        dataToEncrypt[data.length] = PAD_BYTE;
        return encryptAesECBMode(dataToEncrypt, key);
    }
    /**
     * Decrypt the given cipher data using AES algorithm in ECB Mode and remove the padding.
     *
     * @param cipherData    Data to decrypt.
     * @param key           AES key.
     *
     * @return The Plain data as byte array.
     *
     * @exception Exception
     */
    public byte[] decryptAesECBModeWithPadding(byte[] cipherData, byte[] key) throws Exception {
        byte[] plainData = null;

        byte[] paddedData = decryptAesECBMode(cipherData, key);

        plainData = removePadding(paddedData, PAD_BYTE);
        return plainData;
    }
    /**
     * Do encryption using AES algorithm in GCM Mode .
     *
     * @param inputdata      Input data
     * @param key            AES key
     * @param iv             Initialization vector
     * @param aad            Additional authentication data
     *
     * @return encrypted data byte array
     */
    public byte[] encryptAesGCMMode(byte[] inputdata, byte[] key, byte[] iv, byte[] aad) throws Exception {
        if (aesGCMEncryptCipher == null){
            aesGCMEncryptCipher = new GCMBlockCipher(new AESEngine());
        }
        KeyParameter keyValue = new KeyParameter(key);
        AEADParameters params = new AEADParameters(keyValue, AES_GCM_AUTH_TAG_LEN, iv, aad);
        aesGCMEncryptCipher.init(true, params);
        byte[] cipherBlock = new byte[aesGCMEncryptCipher.getOutputSize(inputdata.length)];
        int processed_bytes = aesGCMEncryptCipher.processBytes(inputdata, 0, inputdata.length, cipherBlock, 0);
        aesGCMEncryptCipher.doFinal(cipherBlock, processed_bytes);
        return cipherBlock;

    }
    /**
     * Do de-cryption using AES algorithm in GCM Mode .
     *
     * @param cipherData     Input encrypted data
     * @param key            AES key
     * @param iv             Initialization vector
     * @param aad            Additional authentication data
     *
     * @return decrypted data byte array
     */
    public byte[] decryptAesGCMMode(byte[] cipherData, byte[] key, byte[] iv, byte[] aad) throws Exception {
        if (aesGCMDecryptCipher == null){
            aesGCMDecryptCipher = new GCMBlockCipher(new AESEngine());
        }
        KeyParameter keyValue = new KeyParameter(key);
        AEADParameters params = new AEADParameters(keyValue, AES_GCM_AUTH_TAG_LEN, iv, aad);
        aesGCMDecryptCipher.init(false, params);

        byte[] plainData = new byte[aesGCMDecryptCipher.getOutputSize(cipherData.length)];
        int processed_bytes = aesGCMDecryptCipher.processBytes(cipherData, 0, cipherData.length, plainData, 0);
        aesGCMDecryptCipher.doFinal(plainData, processed_bytes);

        return plainData;
    }
    /**
     * Remove the padding, which starts at the last occurrence of the pad byte.
     *
     * @param paddedData     Padded data
     * @param padByte        Byte marking the start of the padding
     *
     * @return data without padding
     */
    private byte[] removePadding(byte[] paddedData, byte padByte) {
        byte[] plainData = null;
        int padIdx = findIndex(paddedData, padByte, false);

        plainData = new byte[padIdx];
        System.arraycopy(paddedData, 0, plainData, 0, plainData.length);
        return plainData;
    }
    /**
     * Find index of byte item in byte array .
     *
     * @param array       Byte array reference
     * @param item        byte value to search
     * @param fromLeft    search from the start if true, otherwise from the end
     *
     * @return returns index of byte value in array
     */
    private int findIndex(byte[] array, byte item, boolean fromLeft) {
        int index = -1;

        if (fromLeft) {
            for (int idx = 0; idx < array.length; idx++) {
                if (array[idx] == item) {
                    index = idx;
                    break;
                }
            }
        } else {
            for (int idx = array.length - 1; idx >= 0; idx--) {
                if (array[idx] == item) {
                    index = idx;
                    break;
                }
            }
        }
        return index;
    }
    /**
     * Calculate CMAC using AES algorithm of input data .
     *
     * @param plainData      Input data
     * @param keyData        AES key
     *
     * @return calculates CMAC
     */
    public static byte[] calculateAES_CMAC(byte[] plainData, byte[] keyData) {
        byte[] calculatedMac = new byte[AES_KEY_SIZE_IN_BYTE];
        KeyParameter key = new KeyParameter(keyData);
        BlockCipher cipher = new AESEngine();
        Mac mac = new CMac(cipher, (AES_KEY_SIZE_IN_BYTE * 8));
        mac.init(key);
        mac.update(plainData, 0, plainData.length);
        mac.doFinal(calculatedMac, 0);
        return calculatedMac;
    }
    /**
     * Add AES padding to input data .
     *
     * @param data          input data
     *
     * @return returns data after padding
     */
    public static byte[] aesPadding(byte[] data) throws Exception {
        byte [] tmpData;

        if (data == null) {
            throw new Exception("No data for AES padding");
        }
        tmpData = new byte[((data.length / AES_BLOCK_SIZE) * AES_BLOCK_SIZE) + AES_BLOCK_SIZE];
        System.arraycopy(data, 0, tmpData, 0, data.length);
        tmpData[data.length] = PAD_BYTE;
        return tmpData;
    }
}
