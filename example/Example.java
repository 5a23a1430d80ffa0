/*
 * Shows three of the library's primitives in turn: ECDSA signing and verification on a named
 * curve, Milenage authentication values from fixed inputs, and a padded AES-CBC round trip,
 * printing each result. Each section builds its own crypto object, so the sections share no state
 * and can run in any order.
 */
import com.ralvelor.crypto.AESCrypto;
import com.ralvelor.crypto.ECCCrypto;
import com.ralvelor.crypto.MilenageCrypto;
import com.ralvelor.crypto.util.ECCurveParameters;
import com.ralvelor.id.jc.utils.HexUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Arrays;

/**
 * A short tour of the library: ECDSA on brainpoolP256r1, Milenage, AES-CBC.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // ECDSA on a named curve
        ECCCrypto ecc = new ECCCrypto(ECCurveParameters.getCurveByName("BPP256r1"));
        KeyPair pair = ecc.generateECKeyPair();
        // The public key comes back as 65 bytes: a leading format byte, then the 32-byte x and the
        // 32-byte y coordinate, which is why the copies below start at 1 and 33.
        byte[] publicKey = ECCCrypto.getPublicKeyAsByteSequence(pair);
        byte[] x = Arrays.copyOfRange(publicKey, 1, 33);
        byte[] y = Arrays.copyOfRange(publicKey, 33, 65);
        byte[] message = "Pay 10 EUR to Alice".getBytes(StandardCharsets.UTF_8);
        // The signature is 64 bytes, r followed by s, each 32 bytes on this 256-bit curve.
        byte[] sign = ecc.genSign(ECCCrypto.getPrivateKeyAsByteSequence(pair), message);
        byte[] r = Arrays.copyOf(sign, 32);
        byte[] s = Arrays.copyOfRange(sign, 32, 64);
        System.out.println("ECDSA signature accepted: " + ecc.verifySignature(x, y, r, s, message));
        byte[] changed = "Pay 99 EUR to Alice".getBytes(StandardCharsets.UTF_8);
        // This check is expected to print false, because changing the message changes the hashed
        // input.
        System.out.println("Same signature on a changed message accepted: " + ecc.verifySignature(x, y, r, s, changed));

        // Milenage, inputs of 3GPP TS 35.208 test set 1
        MilenageCrypto milenage = new MilenageCrypto();
        // The null third argument is OPc; passing OP instead lets the object derive OPc itself,
        // and the getters below only return values after this call.
        milenage.calculateAll(HexUtil.hexStringToByteArray("465b5ce8b199b49faa5f0a2ee238a6bc"),
                HexUtil.hexStringToByteArray("cdc202d5123e20f62b6d676ac72cb318"), null,
                HexUtil.hexStringToByteArray("23553cbe9637a89d218ae64dae47bf35"),
                HexUtil.hexStringToByteArray("ff9bb4d0b607"), HexUtil.hexStringToByteArray("b9b9"));
        System.out.println("Milenage RES: " + HexUtil.byteArrayToHexString(milenage.getResponse()));
        System.out.println("Milenage CK:  " + HexUtil.byteArrayToHexString(milenage.getConfidentialityKey()));
        System.out.println("Milenage IK:  " + HexUtil.byteArrayToHexString(milenage.getIntegrityKey()));

        // AES-CBC with 0x80 padding
        AESCrypto aes = new AESCrypto();
        byte[] key = HexUtil.hexStringToByteArray("000102030405060708090A0B0C0D0E0F");
        // A null IV means a zero IV, and the 11-byte text plus its 0x80 marker and zero fill makes
        // one 16-byte block.
        byte[] encrypted = aes.encryptAesCBCModeWithPadding("Hello, AES!".getBytes(StandardCharsets.UTF_8), key, null);
        System.out.println("AES-CBC ciphertext: " + HexUtil.byteArrayToHexString(encrypted));
        byte[] decrypted = aes.decryptAesCBCModeWithPadding(encrypted, key, null);
        System.out.println("AES-CBC decrypted: " + new String(decrypted, StandardCharsets.UTF_8));
    }
}
