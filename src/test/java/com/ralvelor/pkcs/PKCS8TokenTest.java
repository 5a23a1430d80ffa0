/*
 * Checks how PKCS8Token reads one RSA key pair from several file types. Private-key files come in
 * plain PEM, password-encrypted PEM and DER, and public-key files in PEM and DER. A single
 * 1024-bit pair is generated before all tests, and the pem helper wraps its DER encodings in
 * Base64 between BEGIN and END lines. Parsed moduli and exponents are compared as unsigned
 * integers with the Java key objects, and the private key blobs from all three formats must be
 * byte-identical.
 */
package com.ralvelor.pkcs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralvelor.exception.NXPCryptoException;

import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.openssl.PKCS8Generator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RSA keys from PKCS#8 private key files and from public key files.
 */
class PKCS8TokenTest {

    /**
     * Shared by all tests; 1024 bits makes every modulus 128 bytes.
     */
    private static KeyPair keys;

    @TempDir
    Path folder;

    @BeforeAll
    static void generate() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    /**
     * MIME Base64 breaks the body into 76-character lines. type fills both the BEGIN and END
     * labels, so a test can write a label that does not match the content.
     */
    private Path pem(String fileName, String type, byte[] der) throws Exception {
        String text = "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der)
                + "\n-----END " + type + "-----\n";
        return Files.write(folder.resolve(fileName), text.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    void readsTheSamePrivateKeyFromPlainPemEncryptedPemAndDer() throws Exception {
        Path plain = pem("plain.pem", "PRIVATE KEY", keys.getPrivate().getEncoded());
        StringWriter encrypted = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(encrypted)) {
            // Bouncy Castle writes an encrypted PKCS#8 PEM, AES-256-CBC under the password
            // "secret".
            writer.writeObject(new JcaPKCS8Generator(keys.getPrivate(), new JceOpenSSLPKCS8EncryptorBuilder(
                    PKCS8Generator.AES_256_CBC).setPasssword("secret".toCharArray()).build()));
        }
        Path encryptedFile = Files.write(folder.resolve("encrypted.pem"), encrypted.toString().getBytes(StandardCharsets.US_ASCII));
        Path der = Files.write(folder.resolve("key.der"), keys.getPrivate().getEncoded());

        PKCS8Token token = new PKCS8Token();
        // null is the password for an unencrypted file.
        byte[] fromPem = token.parsePKCS8TokenPEMFormat(plain.toString(), null);
        RSAPrivateKey privateKey = (RSAPrivateKey) keys.getPrivate();
        assertEquals(privateKey.getModulus(), new BigInteger(1, token.getRsaPrivateKeyMod()));
        assertEquals(privateKey.getPrivateExponent(), new BigInteger(1, token.getRsaPrivateKeyExponent()));
        // The blob starts with 0x80, followed by the 128-byte modulus, the same layout
        // RSACryptoTest slices.
        assertEquals((byte) 0x80, fromPem[0]);
        assertArrayEquals(token.getRsaPrivateKeyMod(), Arrays.copyOfRange(fromPem, 1, 129));
        // The encrypted PEM and the DER file must give the same blob as the plain PEM.
        assertArrayEquals(fromPem, new PKCS8Token().parsePKCS8TokenPEMFormat(encryptedFile.toString(), "secret"));
        assertArrayEquals(fromPem, new PKCS8Token().parsePKCS8TokenDERFormat(der.toString(), null));
        // A wrong password is refused.
        assertThrows(NXPCryptoException.class, () -> new PKCS8Token().parsePKCS8TokenPEMFormat(encryptedFile.toString(), "wrong"));
    }

    @Test
    void readsPublicKeysFromPemAndDer() throws Exception {
        RSAPublicKey publicKey = (RSAPublicKey) keys.getPublic();
        // The same encoded public key, once as PEM and once as raw DER.
        for (Path file : new Path[] { pem("public.pem", "PUBLIC KEY", publicKey.getEncoded()),
                Files.write(folder.resolve("public.der"), publicKey.getEncoded()) }) {
            byte[][] read = new PKCS8Token().readRSAPublicKey(file.toString(), null);
            assertEquals(128, read[0].length);
            assertEquals(publicKey.getModulus(), new BigInteger(1, read[0]));
            assertEquals(publicKey.getPublicExponent(), new BigInteger(1, read[1]));
        }
    }

    @Test
    void refusesAPemThatIsNotAPrivateKeyAndAPublicKeyWithAnotherHeader() throws Exception {
        Path publicPem = pem("public.pem", "PUBLIC KEY", keys.getPublic().getEncoded());
        Path otherHeader = pem("rsa.pem", "RSA PUBLIC KEY", keys.getPublic().getEncoded());
        // A PUBLIC KEY PEM must not be accepted as a private key. A public-key body under an RSA
        // PUBLIC KEY label must be refused by readRSAPublicKey.
        assertThrows(NXPCryptoException.class, () -> new PKCS8Token().parsePKCS8TokenPEMFormat(publicPem.toString(), null));
        assertThrows(NXPCryptoException.class, () -> new PKCS8Token().readRSAPublicKey(otherHeader.toString(), null));
    }
}
