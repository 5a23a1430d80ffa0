/*
 * Checks TuakCrypto and Tuak against fixed known-answer values derived from an operator constant
 * and a subscriber key. TOPC is first derived directly. Every output is then computed twice, once
 * from TOP and once from the precomputed TOPC, and both runs must match. Further tests run
 * instances in two threads, use 128 Keccak iterations and read a getter before any calculation.
 */
package com.ralvelor.crypto;

import static com.ralvelor.id.jc.utils.HexUtil.hexStringToByteArray;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.ralvelor.crypto.tuak.Tuak;
import com.ralvelor.crypto.tuak.TuakResult;
import com.ralvelor.exception.NXPCryptoException;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

/**
 * TUAK, against 3GPP TS 35.233 test set 1.
 */
class TuakCryptoTest {

    private static final byte[] TOP = hexStringToByteArray("5555555555555555555555555555555555555555555555555555555555555555");
    private static final byte[] K = hexStringToByteArray("abababababababababababababababab");
    private static final byte[] RAND = hexStringToByteArray("42424242424242424242424242424242");
    private static final byte[] SQN = hexStringToByteArray("111111111111");
    private static final byte[] AMF = hexStringToByteArray("ffff");
    /**
     * Expected TOPC for TOP and K with one Keccak iteration; it is also supplied directly as the
     * second operator variant.
     */
    private static final byte[] TOPC = hexStringToByteArray("bd04d9530e87513c5d837ac2ad954623a8e2330c115305a73eb45d1f40cccbff");

    @Test
    void computesTopcAndTestSet1() throws Exception {
        assertArrayEquals(TOPC, tuak((short) 1).tuakComputeTOPC(K));

        // Each pair is {TOP, TOPC} with exactly one value set, so the outputs must not depend on
        // whether TOPC is computed or supplied.
        for (byte[][] operatorVariant : new byte[][][] { { TOP, null }, { null, TOPC } }) {
            TuakCrypto tuak = new TuakCrypto();
            tuak.calculateAll(K, RAND, SQN, AMF, operatorVariant[0], operatorVariant[1], (short) 128, (short) 64,
                    (short) 128, (short) 128, (short) 32, (short) 1);
            // The output sizes follow the length arguments: 64 bits give the 8-byte network and
            // resynch codes, 32 bits give a 4-byte response and 128 bits give 16-byte keys.
            assertArrayEquals(hexStringToByteArray("f9a54e6aeaa8618d"), tuak.getNetworkAuthenticationCode());
            assertArrayEquals(hexStringToByteArray("e94b4dc6c7297df3"), tuak.getResynchAuthenticationCode());
            assertArrayEquals(hexStringToByteArray("657acd64"), tuak.getResponse());
            assertArrayEquals(hexStringToByteArray("d71a1e5c6caffe986a26f783e5c78be1"), tuak.getConfidentialityKey());
            assertArrayEquals(hexStringToByteArray("be849fa2564f869aecee6f62d4337e72"), tuak.getIntegrityKey());
            // Only the anonymity keys' lengths are checked, 6 bytes each.
            assertEquals(6, tuak.getAnonymityKey().length);
            assertEquals(6, tuak.getResynchAnonymityKey().length);
        }
    }

    /**
     * Builds a fresh Tuak on every call, with TOP and the same length settings as above, so no
     * instance is shared between calls or threads.
     */
    private static Tuak tuak(short keccakIterations) {
        return new Tuak(TOP, (short) 128, (short) 64, (short) 128, (short) 128, (short) 32, keccakIterations, null);
    }

    @Test
    void instancesInTwoThreadsDoNotDisturbEachOther() throws Exception {
        byte[] otherKey = hexStringToByteArray("0102030405060708090a0b0c0d0e0f10");
        // Reference RES for the second key, computed before the threads start.
        Map<TuakResult, byte[]> expected = tuak((short) 1).calculateAll(otherKey, RAND, SQN, AMF);
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            // The worker and the main thread each run 2000 rounds with different keys. Any state
            // shared between instances would sooner or later give a wrong RES.
            Future<?> other = pool.submit(() -> {
                for (int i = 0; i < 2000; i++) {
                    assertArrayEquals(expected.get(TuakResult.RES), tuak((short) 1).calculateAll(otherKey, RAND, SQN, AMF).get(TuakResult.RES));
                }
            });
            for (int i = 0; i < 2000; i++) {
                assertArrayEquals(hexStringToByteArray("657acd64"), tuak((short) 1).calculateAll(K, RAND, SQN, AMF).get(TuakResult.RES));
            }
            // get rethrows a failure from the worker, wrapped in an ExecutionException. Without
            // this call that failure would be lost and the test would pass.
            other.get();
        } finally {
            // Shutting down in finally ends the pool's threads even when an assertion fails.
            pool.shutdown();
        }
    }

    @Test
    void runsMoreThan127KeccakIterations() {
        // 128 is one past Byte.MAX_VALUE. The timeout makes an endless loop fail the test instead
        // of hanging it, and the result must differ from the one-iteration TOPC.
        byte[] topc = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> tuak((short) 128).tuakComputeTOPC(K));
        assertFalse(Arrays.equals(TOPC, topc));
    }

    @Test
    void gettersThrowBeforeAnyCalculation() {
        // A fresh instance has had no calculateAll call, so the getter must throw.
        assertThrows(NXPCryptoException.class, () -> new TuakCrypto().getIntegrityKey());
    }
}
