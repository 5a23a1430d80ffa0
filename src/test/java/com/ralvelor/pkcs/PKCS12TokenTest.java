/*
 * Builds PKCS#12 files from freshly generated keys and self-signed certificates, writes them to a
 * temporary folder and checks what PKCS12Token.readPKCS12File extracts. The store helper can add
 * to a store built by an earlier call, so one file can hold an EC entry beside an RSA entry. The
 * token's private modulus and exponent, and its public modulus and exponent from the certificate,
 * are compared as unsigned integers with the Java key objects.
 */
package com.ralvelor.pkcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralvelor.exception.NXPCryptoException;

import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RSA keys from a PKCS#12 file.
 */
class PKCS12TokenTest {

    @TempDir
    Path folder;

    /**
     * Generates a 2048-bit RSA or 256-bit EC pair and self-signs a certificate valid from now for
     * 86400000 ms, one day. It stores the private key under alias with keyPassword; when store is
     * null, a new empty PKCS12 store is created first.
     */
    private static KeyStore store(String alias, String keyAlgorithm, String signAlgorithm, String keyPassword, KeyStore store)
            throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithm);
        generator.initialize(keyAlgorithm.equals("RSA") ? 2048 : 256);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=PKCS12 test " + alias);
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic())
                .build(new JcaContentSignerBuilder(signAlgorithm).build(keys.getPrivate())));
        if (store == null) {
            store = KeyStore.getInstance("PKCS12");
            // load(null, null) initialises the empty store, because setKeyEntry on an
            // uninitialised KeyStore throws.
            store.load(null, null);
        }
        store.setKeyEntry(alias, keys.getPrivate(), keyPassword.toCharArray(), new Certificate[] { certificate });
        return store;
    }

    /**
     * Uses a fixed file name and the store password "secret"; a second call in the same test would
     * overwrite the file.
     */
    private Path write(KeyStore store) throws Exception {
        Path file = folder.resolve("token.p12");
        try (OutputStream out = Files.newOutputStream(file)) {
            store.store(out, "secret".toCharArray());
        }
        return file;
    }

    @Test
    void readsThePrivateKeyAndThePublicKeyOfASelfSignedCertificate() throws Exception {
        KeyStore store = store("key", "RSA", "SHA256withRSA", "secret", null);
        PKCS12Token token = new PKCS12Token();
        token.readPKCS12File(write(store).toString(), "secret");
        RSAPrivateKey privateKey = (RSAPrivateKey) store.getKey("key", "secret".toCharArray());
        RSAPublicKey publicKey = (RSAPublicKey) store.getCertificate("key").getPublicKey();
        // A 2048-bit modulus is 256 bytes.
        assertEquals(256, token.getPrivateKeyMod().length);
        assertEquals(privateKey.getModulus(), new BigInteger(1, token.getPrivateKeyMod()));
        assertEquals(privateKey.getPrivateExponent(), new BigInteger(1, token.getPrivateKeyExp()));
        // getPublicKey returns the modulus at index 0 and the exponent at index 1.
        assertEquals(publicKey.getModulus(), new BigInteger(1, token.getPublicKey()[0]));
        assertEquals(publicKey.getPublicExponent(), new BigInteger(1, token.getPublicKey()[1]));
    }

    @Test
    void skipsAnEcKeyBesideTheRsaKey() throws Exception {
        // The EC entry is added to the store that already holds the RSA entry, and the token is
        // expected to return the RSA modulus.
        KeyStore store = store("ec", "EC", "SHA256withECDSA", "secret", store("rsa", "RSA", "SHA256withRSA", "secret", null));
        PKCS12Token token = new PKCS12Token();
        token.readPKCS12File(write(store).toString(), "secret");
        assertEquals(((RSAPrivateKey) store.getKey("rsa", "secret".toCharArray())).getModulus(),
                new BigInteger(1, token.getPrivateKeyMod()));
    }

    @Test
    void refusesAKeyThatTheStorePasswordDoesNotOpen() throws Exception {
        // The key entry is protected with "other", while the file and the reader use "secret".
        Path file = write(store("key", "RSA", "SHA256withRSA", "other", null));
        assertThrows(NXPCryptoException.class, () -> new PKCS12Token().readPKCS12File(file.toString(), "secret"));
    }

    @Test
    void refusesAMissingFileAndAnEmptyPath() {
        PKCS12Token token = new PKCS12Token();
        assertThrows(NXPCryptoException.class, () -> token.readPKCS12File(folder.resolve("missing.p12").toString(), "x"));
        // An empty path is refused the same way as a missing file.
        assertThrows(NXPCryptoException.class, () -> token.readPKCS12File("", "x"));
    }
}
