/*
 * Computes the MILENAGE authentication outputs from a key, operator value, random challenge,
 * sequence number and AMF, then serves them through the EuiccCrypto getters. Each public
 * calculateAll overload builds a BigIntegerBuffer factory and whichever c or r constants it was
 * given, then delegates to the private calculateAll, passing null for defaults. The result map
 * lives in a field shared by all methods, so getters read the last successful calculation and
 * throw until one has run.
 */
package com.ralvelor.crypto;

import com.ralvelor.exception.NXPCryptoException;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import threegpp.milenage.CConstants;
import threegpp.milenage.Milenage;
import threegpp.milenage.MilenageBufferFactory;
import threegpp.milenage.MilenageResult;
import threegpp.milenage.RConstants;
import threegpp.milenage.biginteger.BigIntegerBuffer;
import threegpp.milenage.biginteger.BigIntegerBufferFactory;
import threegpp.milenage.cipher.Ciphers;

public class MilenageCrypto implements EuiccCrypto
{
    /**
     * Null until a calculateAll call completes; each getter checks it through
     * checkCalculateAllExecution before reading.
     */
    private Map<MilenageResult, byte[]> result = null;

    /**
     * Shared worker for all overloads; a null cConstants or rConstants selects the default set,
     * and a null opc makes it derive OPc from op.
     */
    private Map<MilenageResult, byte[]> calculateAll( MilenageBufferFactory<BigIntegerBuffer> bufferFactory,
            byte[] key,
            byte[] op,
            byte[] opc,
            byte[] rand,
            byte[] sqn,
            byte[] amf,
            CConstants<BigIntegerBuffer> cConstants,
            RConstants rConstants ) throws NXPCryptoException
    {
        // One Rijndael cipher keyed with key serves both the OPc derivation and the Milenage
        // instance below.
        Cipher cipher = Ciphers.createRijndaelCipher( key );

        byte[] OPc = opc;
        // A supplied opc takes precedence, so op is ignored whenever opc is non-null.
        if( OPc == null )
        {
            OPc = Milenage.calculateOPc( op, cipher, bufferFactory );
        }

        Milenage<BigIntegerBuffer> milenage = null;
        // Overloads without c constants arrive here with null; the default set is built from the
        // same buffer factory.
        if( cConstants == null )
        {
            cConstants = new CConstants<BigIntegerBuffer>( bufferFactory );
        }

        if( rConstants == null )
        {
            rConstants = new RConstants();
        }

        milenage = new Milenage<BigIntegerBuffer>( OPc, cipher, cConstants, rConstants, bufferFactory );

        // Create a cached thread pool
        ExecutorService executorService = Executors.newCachedThreadPool();

        try
        {
            // Assigns the field directly; if either exception below is thrown, the field keeps
            // whatever an earlier call stored.
            result = milenage.calculateAll( rand, sqn, amf, executorService );
            
        }
        // Catching any exceptions occurred during thread pool execution.
        catch ( InterruptedException ie )
        {
            // Interruption and task failure are both wrapped in NXPCryptoException with the
            // original as cause, so callers handle one checked type.
            throw new NXPCryptoException(ie.getMessage(),ie);
        }
        catch ( ExecutionException ee )
        {
            throw new NXPCryptoException(ee.getMessage(),ee);
        }
        finally
        {
            // Runs on success and failure so the per-call pool accepts no further tasks; shutdown
            // does not interrupt tasks already running.
            executorService.shutdown();
        }
          
        return result;
    }

    /**
     * Takes both full constant sets: c1 to c5 become a CConstants and r1 to r5 an RConstants
     * before delegating.
     */
    public Map<MilenageResult, byte[]> calculateAll( byte[] key,
            byte[] op,
            byte[] opc,
            byte[] rand,
            byte[] sqn,
            byte[] amf,
            byte[] c1,
            byte[] c2,
            byte[] c3,
            byte[] c4,
            byte[] c5,
            byte r1,
            byte r2,
            byte r3,
            byte r4,
            byte r5 ) throws NXPCryptoException
    {
        MilenageBufferFactory<BigIntegerBuffer> bufferFactory = BigIntegerBufferFactory.getInstance();

        CConstants<BigIntegerBuffer> cConstants = new CConstants<BigIntegerBuffer>( c1, c2, c3, c4, c5, bufferFactory );

        RConstants rConstants = new RConstants( r1, r2, r3, r4, r5 );

        return calculateAll( bufferFactory, key, op, opc, rand, sqn, amf, cConstants, rConstants );
    }

    /**
     * Only c constants are given; passing null for the r constants makes the worker use a default
     * RConstants.
     */
    public Map<MilenageResult, byte[]> calculateAll( byte[] key,
            byte[] op,
            byte[] opc,
            byte[] rand,
            byte[] sqn,
            byte[] amf,
            byte[] c1,
            byte[] c2,
            byte[] c3,
            byte[] c4,
            byte[] c5 ) throws NXPCryptoException
    {
        MilenageBufferFactory<BigIntegerBuffer> bufferFactory = BigIntegerBufferFactory.getInstance();

        CConstants<BigIntegerBuffer> cConstants = new CConstants<BigIntegerBuffer>( c1, c2, c3, c4, c5, bufferFactory );

        return calculateAll( bufferFactory, key, op, opc, rand, sqn, amf, cConstants, null );
    }

    /**
     * Only r constants are given; the worker builds default c constants from the same buffer
     * factory.
     */
    public Map<MilenageResult, byte[]> calculateAll( byte[] key,
            byte[] op,
            byte[] opc,
            byte[] rand,
            byte[] sqn,
            byte[] amf,
            byte r1,
            byte r2,
            byte r3,
            byte r4,
            byte r5 ) throws NXPCryptoException 
    {
        MilenageBufferFactory<BigIntegerBuffer> bufferFactory = BigIntegerBufferFactory.getInstance();

        RConstants rConstants = new RConstants( r1, r2, r3, r4, r5 );

        return calculateAll( bufferFactory, key, op, opc, rand, sqn, amf, null, rConstants );
    }

    /**
     * Uses default c and r constants; for example calculateAll(k, op, null, rand, sqn, amf)
     * derives OPc from op and uses both default sets.
     */
    public Map<MilenageResult, byte[]> calculateAll( byte[] key,
            byte[] op,
            byte[] opc,
            byte[] rand,
            byte[] sqn,
            byte[] amf ) throws NXPCryptoException  
    {
        MilenageBufferFactory<BigIntegerBuffer> bufferFactory = BigIntegerBufferFactory.getInstance();

        return calculateAll( bufferFactory, key, op, opc, rand, sqn, amf, null, null );
    }

    // Implementation of interface methods
    public byte[] getNetworkAuthenticationCode() throws NXPCryptoException
    {
        // Throws before the lookup if no calculation has stored a map; Map.get returns null if the
        // key is absent.
        checkCalculateAllExecution();
        return result.get( MilenageResult.MAC_A );
    }

    public byte[] getResynchAuthenticationCode()throws NXPCryptoException 
    {
        checkCalculateAllExecution();
        return result.get( MilenageResult.MAC_S);
    }

    public byte[] getResponse() throws NXPCryptoException
    {
        checkCalculateAllExecution();
        return result.get( MilenageResult.RES );
    }

    public byte[] getConfidentialityKey() throws NXPCryptoException  
    {
        checkCalculateAllExecution();
        return result.get( MilenageResult.CK );
    }

    public byte[] getIntegrityKey() throws NXPCryptoException
    {
        checkCalculateAllExecution();
        return result.get( MilenageResult.IK );
    }

    public byte[] getAnonymityKey() throws NXPCryptoException
    {
        checkCalculateAllExecution();
        return result.get( MilenageResult.AK );
    }

    public byte[] getResynchAnonymityKey() throws NXPCryptoException
    {
    	checkCalculateAllExecution();
    	// AK_R is the anonymity key used when resynchronising, distinct from the AK returned by
    	// getAnonymityKey.
    	return result.get( MilenageResult.AK_R );
    }

    private void checkCalculateAllExecution() throws NXPCryptoException
    {
        if( null == result )
        {
        	
        	throw new NXPCryptoException( "calculateAll() must be called before extracting results..." );
        	
        }
             
    }

}
