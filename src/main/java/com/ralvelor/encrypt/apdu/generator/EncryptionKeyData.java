package com.ralvelor.encrypt.apdu.generator;

/**
 * Input of the KeyEnc derivation: a counter, set by {@link EncryptionKey} before each
 * CMAC block, followed by fixed input data.
 */
public class EncryptionKeyData {
    public byte counter;
    private final byte[] fixedInput;

    public EncryptionKeyData(byte[] fixedInput) {
        this.fixedInput = fixedInput.clone();
    }

    /**
     * Returns counter || fixed input data.
     */
    public byte[] getBytes() {
        byte[] bytes = new byte[1 + fixedInput.length];
        bytes[0] = counter;
        System.arraycopy(fixedInput, 0, bytes, 1, fixedInput.length);
        return bytes;
    }
}
