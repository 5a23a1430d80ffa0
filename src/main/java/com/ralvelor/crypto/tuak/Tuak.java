package com.ralvelor.crypto.tuak;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Tuak {
	/**
	 * Keccak state of this instance, rewritten by each computation, so outputs must be pulled
	 * before the next one starts.
	 */
	private byte[] INOUT = new byte[200];
	
/**
 * Input fills bytes 0..95; 0x1F right after it and 0x80 in byte 135 close a 136-byte padded block.
 */
private final void tuakAddPadding() {
  	INOUT[96] = 0x1F;
  	INOUT[135] = (byte)0x80;
}

private static final byte[] ALGONAME = "TUAK1.0".getBytes();

    private byte[] TOP = null;
    private short KEY_sz;
    private short RES_sz;
    private short CK_sz;
    private short IK_sz;
    private short MAC_sz;
    private short AK_sz;
    private short KeccakIterations = 1;
    private byte[] TOPc = null;
    
    public void setTOPc(byte[] tOPc) {
		TOPc = tOPc;
	}

	/**
     * Creates a Tuak algorithm instance
     * @param top
     * 		Operator variant configuration 32bytes
     * @param keyLength
     * 		Key length in bits
     * @param macLength
     * 		MAC length in bits
     * @param ckLength
     * 		CK length in bits
     * @param ikLength
     * 		IK length in bits
     * @param resLength
     * 		RES length in bits
     * @param keccakIterations
     * 		number of Keccak iterations
     * @param topc
     * 		Precomputed TOPc; computed from the key when null or empty
     */
    public Tuak(byte[] top, short keyLength, short macLength, short ckLength, short ikLength, short resLength,short keccakIterations, byte[] topc) {
		TOP = top;
		// Bit lengths become byte counts, e.g. 128 -> 16; remainders of a division by 8 are
		// dropped.
		KEY_sz = (short) (keyLength/8);
		RES_sz = (short) (resLength/8);
		CK_sz = (short) (ckLength/8);
		IK_sz = (short) (ikLength/8);
		MAC_sz = (short) (macLength/8);
		// AK is always 6 bytes, whatever lengths are passed in.
		AK_sz = 6;
		KeccakIterations = keccakIterations;
		this.TOPc = topc;
	}
	
    /**
     * Pushes data bytes into the Keccak buffer in reverse order.
     * @param data
     * 		Input data.
     * @param size
     * 		The number of bytes to be copied.
     * @param offset
     * 		The offset in destination buffer where the copy starts.
     */
	private void pushData(byte[] data, int size, int offset) {
		// Reverses the bytes: {A,B,C} at offset 0 gives INOUT[0]=C, [1]=B, [2]=A. data must hold
		// at least size bytes.
		while(size > 0) {
			size--;
			INOUT[offset++] = data[size];
		}
	}
	
	/**
     * Pulls data bytes from the Keccak buffer in reverse order.
     * @param data
     * 		The destination buffer.
     * @param size
     * 		The number of bytes to be copied.
     * @param offset
     * 		The offset in the Keccak buffer to read from.
     */
	private void pullData(byte[] data, int size, int offset) {
		// Inverse of pushData: INOUT[offset] lands in data[size-1].
		while(size > 0) {
			size--;
			data[size] = INOUT[offset++];
		}
	}
	/**
     * Start the sequence computation
     * @param instance
     * 		Operation instance type
     * @param rand
     * 		Input buffer containing the random number (16B)
     * @param amf
     * 		Input buffer containing the AMF (2B) or NULL (all internally padded to 0x0h)
     * @param sqn
     * 		Input buffer containing the SQN (6B or can be NULL (all internally padded to 0x0h)
     * @param key
     * 		Input buffer containing the User Key (16B or 32B)
     */	
	 private void tuakMain(byte instance, byte[] rand, byte[] amf, byte[] sqn, byte[] key) {

	    	// The first computed TOPc is kept in the field, so later calls reuse it even with a
	    	// different key.
	    	if(TOPc == null || TOPc.length == 0) {
	    		//compute TOPc
	    		TOPc = tuakComputeTOPC(key);
	    	}
		
		 // Clearing keeps skipped AMF/SQN bytes and unused key bytes at zero.
		 Arrays.fill(INOUT, (byte)0);

		    // 32B ( 256b ) TOPc
		    pushData(TOPc,32,0);

		    // 1B Instance ID (final)
		    pushData(new byte[] {instance},1,0x20);

		    // 7B Alg Name TUAK1.0
		    pushData(ALGONAME, 7, 33);

		    // 16 B Rand
		    pushData(rand,16,40);

		    // 2B AMF is optional
		    if( amf != null) {
		    	// Layout: TOPc 0-31, instance 32, name 33-39, RAND 40-55, AMF 56-57, SQN 58-63,
		    	// key from 64.
		    	pushData(amf, 2, 56);
		    }
		    // 6B SQN is optional
		    if(sqn != null){
		    	pushData(sqn, 6, 58);	
		    }
 
		    // 16B\32B User Key always used
		    pushData(key,((instance&1) != 0) ? 32 : 16, 64);

		    tuakAddPadding();

		    for(int i=0;i<KeccakIterations;i++) {
		    	INOUT = Keccak_f_8(INOUT);
		    }
	 }
	 
	 /**
	     * Computes the Customized Operator seed based on input parameters
	     * @param key
	     * 		Input buffer containing the User Key (16B or 32B)
	     * @return the computed TOPc (32B)
	     */		
	    public byte[] tuakComputeTOPC(byte[] key) {
					// Local array shadows the field; this method neither reads nor sets the cached
					// TOPc, but it does overwrite INOUT.
					byte[] TOPc = new byte[32];
			    // 1 for a 32-byte key (32>>5), 0 for a 16-byte key.
			    byte inst = (byte) (KEY_sz>>5);
			    Arrays.fill(INOUT, (byte)0);
			    // 32B ( 256b ) TOP
			    pushData(TOP,32,0);

			    // 1B Instance ID (final)
			    pushData(new byte[] {inst},1,0x20);

			    // 7B Alg Name TUAK1.0
			    pushData(ALGONAME, 7, 33);

			    // 16 B\32B User Key always used
			    pushData(key,KEY_sz,64);

			    tuakAddPadding();
			    
			    for(int i=0;i<KeccakIterations;i++) {
			    	INOUT = Keccak_f_8(INOUT);
			    }
			    // 32B ( 256b ) OUT -> TOPc
			    pullData(TOPc,32,0);		
			    return TOPc;
	    }
	    
	    
	    /**
	     * Each pass refills INOUT, so the four run one after another; the result holds all seven
	     * TuakResult keys.
	     */
	    public Map<TuakResult, byte[]> calculateAll(byte[] key, byte[] rand, byte[] sqn, byte[] amf){
	    	Map<TuakResult, byte[]> result = new HashMap<TuakResult, byte[]>();
	    	result.putAll(f1(key, rand, sqn, amf));
	    	result.putAll(f1star(key, rand, sqn, amf));
	    	result.putAll(f2345(key, rand));
	    	result.putAll(f5star(key, rand));
	    	
	    	return result;
	    }
	    
	    private Map<TuakResult, byte[]> f1(byte[] key, byte[] rand, byte[] sqn, byte[] amf) {
	    	Map<TuakResult, byte[]> result = new HashMap<TuakResult, byte[]>();
	    	byte[] mac = new byte[MAC_sz];
	    	
	    	// Instance byte = key bit | MAC byte count, e.g. 16-byte key with 8-byte MAC gives
	    	// 0x08.
	    	tuakMain((byte)(KEY_sz >> 5 | MAC_sz), rand, amf, sqn, key);
		    //read the Keccak output into the final arrays
		    pullData(mac, MAC_sz, 0);
	    	result.put(TuakResult.MAC_A, mac);
	    	return result;
	    }
	    
	    private Map<TuakResult, byte[]> f1star(byte[] key, byte[] rand, byte[] sqn, byte[] amf) {
	    	Map<TuakResult, byte[]> result = new HashMap<TuakResult, byte[]>();
	    	byte[] mac = new byte[MAC_sz];
	    	
	    	// Same as f1 with 0x80 set to mark f1*.
	    	tuakMain((byte)(KEY_sz >> 5 | MAC_sz | 0x80), rand, amf, sqn, key);
		    //read the Keccak output into the final arrays
		    pullData(mac, MAC_sz, 0);
	    	result.put(TuakResult.MAC_S, mac);
	    	return result;
	    }
	    
	    private Map<TuakResult, byte[]> f2345(byte[] key, byte[] rand) {
	    	Map<TuakResult, byte[]> result = new HashMap<TuakResult, byte[]>();

	    	// Packs sizes as flags: IK 32 -> 0x02, CK 32 -> 0x04, RES 4/8/16/32 ->
	    	// 0x00/0x08/0x10/0x20, 0x40 marks f2345. Example: 16-byte key, RES 8, CK 16, IK 16
	    	// gives 0x48.
	    	tuakMain((byte)(KEY_sz >> 5 | IK_sz >> 4 & 2 | CK_sz>>3 & 4 | RES_sz & 0x38 | 0x40), rand, null, null, key);
		    // read the Keccak output into the final arrays
	    	byte[] res = new byte[RES_sz];
	    	byte[] ck = new byte[CK_sz];
	    	byte[] ik = new byte[IK_sz];
	    	byte[] ak = new byte[AK_sz];

		    // Outputs sit at fixed offsets 0, 32, 64 and 96, each read byte-reversed.
		    pullData(res, RES_sz, 0);
		    pullData(ck, CK_sz, 32);
		    pullData(ik, IK_sz, 64);
		    pullData(ak, AK_sz, 96);
		    
		    result.put(TuakResult.RES, res);
	    	result.put(TuakResult.CK, ck);
	    	result.put(TuakResult.IK, ik);
	    	result.put(TuakResult.AK, ak);

	    	return result;
	    }
	    
	    private Map<TuakResult, byte[]> f5star(byte[] key, byte[] rand) {
	    	byte[] ak = new byte[AK_sz];
	    	Map<TuakResult, byte[]> result = new HashMap<TuakResult, byte[]>();
	    	// 0xC0 marks f5*; only AK is read from the output.
	    	tuakMain((byte)(KEY_sz >> 5 | 0xC0), rand, null, null, key);
		   
		    //read the Keccak output into the final arrays
		    pullData(ak, AK_sz, 96);
	    	result.put(TuakResult.AK_R, ak);
	    	return result;
	    }
   //***********************TUAK KECCAK******************************************************************************************	    

		private static final short Rho[] = {                                  // Rho
		    0, 1, 62, 28, 27, 36, 44, 6, 55, 20, 3, 10, 43, 25, 39, 41, 45, 15, 21, 8, 18, 2, 61, 56, 14};
	    private static final  short Pi[] = {
	    0, 6, 12, 18, 24, 3, 9, 10, 16, 22, 1, 7, 13, 19, 20, 4, 5, 11, 17, 23, 2, 8, 14, 15, 21};      // Pi
	    private static final short Iota[] = {                                 // Round constants
	    1, 146, 218, 112, 155, 33, 241, 89, 138, 136, 57, 42, 187, 203, 217, 83, 82, 192, 26, 106, 241, 208, 33, 120};
	    
	    private static byte[] Keccak_f_8(byte[] s_in) {
	        short t[] = new short[40];
	        short j,k,i,round;
	        // Bytes are widened to 0..255 shorts so right shifts bring in zeros, not sign bits;
	        // every store is masked back to 8 bits.
	        short[] s = new short[s_in.length];
	        
	        for(int idx = 0; idx < s_in.length ; idx++) {
	        	s[idx] = (short)(0x00FF & s_in[idx]);
	        }

	        // 24 rounds of Keccak-f[1600] over 25 lanes of 8 bytes, byte 0 of a lane being least
	        // significant.
	        for (round = 0; round < 24; round++) {
	            // Theta
	            for (i = 0; i < 40; i++)
	                t[i] = (short) (0x00FF & (s[i] ^ s[i + 40] ^ s[i + 80] ^ s[i + 120] ^ s[i + 160]));

	            // (i+32)%40 is the parity of the column before this one.
	            for (i = 0; i < 200; i += 8) {		        	
	                j = (short)(0x00FF & ((i + 32) % 40));
	                for(k=0; k<8; k++)
		                s[i+k] ^= t[j+k];
	            }

	            // Theta: rotate each column parity left by one bit
	            for (i = 0; i < 40; i+=8) {
		            // Top bit of the lane wraps into bit 0.
		            j = (short)(0x00FF & (t[i+7] >> 7)); // carry bit
		            for(k=7; k>0; k--)
		            	t[i+k] = (short)(0x00FF & ((t[i+k] << 1) | (t[i+k-1] >> 7)));
		            t[i] = (short)(0x00FF & ((t[i] << 1) | j));
	            }
	            	              
	            // (i+8)%40 is the rotated parity of the column after this one.
	            for (i = 0; i < 200; i += 8) {
	              j = (short)(0x00FF & ((i + 8) % 40));
	              for(k=0; k<8; k++)
	              	s[i+k]^= t[j+k];
	            }

	            // Rho
	            for (i = 8; i < 200; i+=8) {
		          // Lane 0 has rotation 0 and is skipped; the rotation is split into whole bytes
		          // (Rho>>3) and remaining bits (Rho&7).
		          j = (short)(0x00FF & (Rho[i>>3] >> 3));

		          for (k=0; k<8; k++)
		          	t[((k+j)&0x7)] = s[i+k];

		          j = (short)(0x00FF & (Rho[i>>3] & 7));
		          for(k=7; k>0; k--)
		            s[i+k] = (short)(0x00FF & ((t[k] << j) | (t[k-1]>> 8-j)));
		          s[i] = (short)(0x00FF & ((t[0] << j) | (t[7] >> 8-j)));
	          }

	          // Pi: 
	          for (k=8;k<16;k++)
		          t[k] = s[k];

	          // Walks the single Pi cycle from lane 1, moving each lane into place; lane 1 was
	          // saved in t[8..15] and ends where Pi gives 1.
	          i=1;
	          while ((j = Pi[i])>1) {
	            for (k=0; k<8; k++)
	            	s[i<<3|k] = s[j<<3|k];          	
	            i=j;
	          }
	          
	          for(k=0;k<8;k++)
	        	  s[i<<3|k] = t[k+8];

	          // Chi:
	          for (i = 0; i < 200; i += 40) {
	              for (j = 0; j < 40; j++)
	                  t[j] = (short)(0x00FF & ((~s[i +((j + 8)%40) ]) & s[i + ((j + 16) % 40)]));

	              for (j = 0; j < 40; j++)
	                  s[i + j] ^= t[j];
	          }

	          // Iota:                  
	          k = (short)(0x00FF & Iota[round]);
	          // An 8-bit constant expands to lane bits 0,1,3,7,15,31,63. Example: 146 = 0x92 gives
	          // s[0]^=0x82, s[1]^=0x80, i.e. 0x8082.
	          s[0] ^= k & 0x8B;
	          s[1] ^= (k << 3) & 0x80;
	          s[3] ^= (k << 2) & 0x80;
	          s[7] ^= (k << 1) & 0x80;
	        }
	        
	        // A new array is returned, which is why callers reassign INOUT.
	        byte[] s_out = new byte[s.length];
	        for(int idx = 0; idx < s.length ; idx++) {
	        	s_out[idx] = (byte) s[idx];
	        }
	        
	        return s_out;
	    }



}
