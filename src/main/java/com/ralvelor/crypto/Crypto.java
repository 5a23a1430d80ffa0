package com.ralvelor.crypto;

import com.ralvelor.exception.NXPCryptoException;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Base class for All the Crypto classes.
 */
public abstract class Crypto {

    protected static final String ECB_MODE = "ECB";
    protected static final String CBC_MODE = "CBC";
    private static final String DES_CRYPTO = "DES";
    private static final String AES_CRYPTO = "AES";
    public static final String DES_ECB_MODE = DES_CRYPTO + "/" + ECB_MODE;
    public static final String DES_CBC_MODE = DES_CRYPTO + "/" + CBC_MODE;
    public static final String AES_ECB_MODE = AES_CRYPTO + "/" + ECB_MODE;
    public static final String AES_CBC_MODE = AES_CRYPTO + "/" + CBC_MODE;
    private static final String[] BLOCK_MODES = { ECB_MODE, CBC_MODE, DES_CRYPTO, AES_CRYPTO, DES_ECB_MODE, DES_CBC_MODE,
            AES_ECB_MODE, AES_CBC_MODE };

    // Crypto Providers
    protected static final String BC_PROVIDER = "BC";

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Checks the Key data for valid key length.
     *
     * @param keyData
     *            Key data
     * @param VALID_KEY_LENGTH
     *            Valid Key length.
     * @return true if valid.
     * @throws NXPCryptoException
     */
    protected boolean checkKeyForValidKeySize(byte[] keyData, int VALID_KEY_LENGTH) throws NXPCryptoException {
        if ((null == keyData) || (0 == keyData.length) || (0 != (keyData.length % VALID_KEY_LENGTH))) {
            throw new NXPCryptoException(
                    "Invalid length of key: " + ((null != keyData) ? (8 * keyData.length) : 0) + " bit(s)");
        }
        return true;
    }

    /**
     * Check the data(plain/cipher) for being aligned to Block size.
     *
     * @param data
     *            data(plain/cipher)
     * @param BLOCK_SIZE
     *            Block size
     * @return true if valid.
     * @throws NXPCryptoException
     */
    protected boolean checkDataForBlockSize(byte[] data, int BLOCK_SIZE) throws NXPCryptoException {

        if ((null == data) || (0 != (data.length % BLOCK_SIZE))) {
            throw new NXPCryptoException("Data not aligned to BLOCK SIZE(" + BLOCK_SIZE + ") : "
                    + ((null != data) ? (data.length) : 0) + " byte(s)");
        }
        return true;
    }

    /**
     * Check for valid padding Scheme.
     *
     * @param padding
     *            Padding Scheme
     * @param paddingSchemes
     *            Padding Schemes
     * @return true if valid.
     * @throws NXPCryptoException
     */
    protected boolean checkForValidpaddingScheme(String padding, String[] paddingSchemes) throws NXPCryptoException {

        for (int i = 0; i < paddingSchemes.length; i++) {
            if (paddingSchemes[i].equalsIgnoreCase(padding)) {
                return true;
            }
        }
        throw new NXPCryptoException("Invalid padding scheme used : " + padding);
    }

    /**
     * Check for valid block mode of operation.
     *
     * @param mode
     *            Block mode
     * @return true if valid.
     * @throws NXPCryptoException
     */
    protected boolean checkForValidBlockMode(String mode) throws NXPCryptoException {

        for (int i = 0; i < BLOCK_MODES.length; i++) {
            if (BLOCK_MODES[i].equalsIgnoreCase(mode)) {
                return true;
            }
        }
        throw new NXPCryptoException("Invalid block mode used : " + mode);
    }
}
