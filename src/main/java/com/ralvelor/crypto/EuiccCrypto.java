/*
 * Declares the outputs an authentication calculator must expose: network and resynchronisation
 * authentication codes, response, confidentiality, integrity and anonymity keys, each as bytes or
 * an NXPCryptoException.
 */
package com.ralvelor.crypto;

import com.ralvelor.exception.NXPCryptoException;

public interface EuiccCrypto
{
    public byte[] getNetworkAuthenticationCode() throws NXPCryptoException;

    public byte[] getResynchAuthenticationCode() throws NXPCryptoException;

    public byte[] getResponse() throws NXPCryptoException;

    public byte[] getConfidentialityKey() throws NXPCryptoException;

    public byte[] getIntegrityKey() throws NXPCryptoException;

    public byte[] getAnonymityKey() throws NXPCryptoException;

    public byte[] getResynchAnonymityKey() throws NXPCryptoException;
}
