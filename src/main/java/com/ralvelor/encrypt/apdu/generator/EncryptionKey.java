/*
 * Derives a Triple-DES key from a 24-byte root key by running a DESede-based CMAC over
 * counter-tagged data. init must run first, because it builds the shared static key factory and
 * MAC that the other methods use. createKeyEncBytes keys the MAC and collects one output per
 * counter value. createKeyEnc asks for two outputs and arranges their first 8 bytes into a
 * K1|K2|K1 key.
 */
package com.ralvelor.encrypt.apdu.generator;

import com.ralvelor.id.jc.utils.HexUtil;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

public class EncryptionKey {
    private static SecretKeyFactory skf = null;
    private static Mac mac = null;
    
    private EncryptionKey(Provider provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        // not to be instantiated
    }
    
    /**
     * Registering the provider also makes it visible to other JCA lookups in the process. Calling
     * init again replaces the factory and the MAC.
     */
    public static void init(Provider provider) throws NoSuchAlgorithmException, NoSuchProviderException {
    	Security.addProvider(provider);
    	skf = SecretKeyFactory.getInstance("DESede",provider); 
        
        BlockCipher desEde = new DESedeEngine();
        mac = new CMac(desEde);
    }
    

    /**
     * Returns one MAC per counter from 1 to calls, so at most 127 entries because calls is a byte.
     * Throws if init has not run.
     */
    public static ArrayList<byte[]> createKeyEncBytes(byte[] adminRootKeyEde, EncryptionKeyData data, byte calls) throws Exception {
        ArrayList<byte[]> returnKey = null;
        
        // Check if the Security service provider is initialised.
        if (skf == null) {
            throw new Exception("KeyEnc is not initialised with a security provider.");
        }
        
        // Return null unless the root key has 24 bytes and at least one call is requested.
        if ((adminRootKeyEde == null) || (adminRootKeyEde.length != 24) || (calls <= 0)) {
            return returnKey;
        }
        
        CipherParameters params = new KeyParameter(adminRootKeyEde);
        // Re-keys the shared MAC on every invocation, so the outputs depend only on this root key.
        mac.init(params);
        
        returnKey = new ArrayList<byte[]>();
        
        for (int call = 1; call <= calls; call++) {
            // The counter is written into the caller's data object before getBytes, so each
            // iteration MACs distinct input. The object keeps the last counter afterwards.
            data.counter = (byte) call;
            byte[] macBytes = new byte[16];
            
            byte[] input = data.getBytes();
            mac.update(input, 0, input.length);
            // The DESede CMAC writes one 8-byte block, leaving bytes 8 to 15 zero. doFinal also
            // resets the MAC for the next counter.
            mac.doFinal(macBytes, 0);
            returnKey.add(macBytes);
        }
        
        return returnKey;
    }
    
    public static ArrayList<byte[]> createKeyEncBytes(String adminRootKeyEde, EncryptionKeyData data, byte calls) throws Exception {
    	 byte[] adminRootKeyBytes = HexUtil.hexStringToByteArray(adminRootKeyEde);
    	return createKeyEncBytes(adminRootKeyBytes, data, calls);
    }
    
    public static SecretKey createKeyEnc(byte[] adminRootKeyEde, EncryptionKeyData data) throws Exception {
        SecretKey encKey = null;
        // Check if the Security service provider is initialised.
        if (skf == null) {
            throw new Exception("KeyEnc is not initialised with a security provider.");
        }
        // Two derivation calls give the outputs for counters 1 and 2. Null comes back when the
        // root key is missing or not 24 bytes long.
        ArrayList<byte[]> kdfList =  createKeyEncBytes(adminRootKeyEde, data, (byte)2);
        
        if ( (kdfList == null) || (kdfList.size() == 0)) {
        	throw new Exception("Invalid input (Admin root key) to create KeyEnc key.");
        }
        
        // create a 24 byte buffer.
        byte[] keyBuffer = new byte[24];
        
        // create the KeyEnc using the 2 results of KDF.
        System.arraycopy(kdfList.get(0), 0, keyBuffer, 0, 8);
        System.arraycopy(kdfList.get(1), 0, keyBuffer, 8, 8);
        // Reusing the first block as the third gives a two-key layout: with outputs A and B, the
        // key is A[0..7], B[0..7], A[0..7].
        System.arraycopy(kdfList.get(0), 0, keyBuffer, 16, 8);        	

        encKey = skf.generateSecret(new DESedeKeySpec(keyBuffer));
        return encKey;
   }

    /**
     * Same derivation, but the root key is a hex string, and the 24-byte check applies to the
     * decoded bytes.
     */
    public static SecretKey createKeyEnc(String adminRootKeyEde, EncryptionKeyData data) throws Exception {
        SecretKey encKey = null;
         // Check if the Security service provider is initialised.
        if (skf == null) {
            throw new Exception("KeyEnc is not initialised with a security provider.");
        }
        ArrayList<byte[]> kdfList =  createKeyEncBytes(adminRootKeyEde, data, (byte)2);
        
        if ( (kdfList == null) || (kdfList.size() == 0)) {
        	throw new Exception("Invalid input (Admin root key) to create KeyEnc key.");
        }
            
       // create a 24 byte buffer.
        byte[] keyBuffer = new byte[24];
       // create the KeyEnc using the 2 results of KDF.
        System.arraycopy(kdfList.get(0), 0, keyBuffer, 0, 8);
        System.arraycopy(kdfList.get(1), 0, keyBuffer, 8, 8);
        System.arraycopy(kdfList.get(0), 0, keyBuffer, 16, 8);        	
        
        encKey = skf.generateSecret(new DESedeKeySpec(keyBuffer));        
        return encKey;
    }
}
