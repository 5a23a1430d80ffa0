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
 * J20.
 */
class PKCS12TokenTest {

    @TempDir
    Path folder;

    @Test
    void readsThePrivateKeyAndThePublicKeyOfASelfSignedCertificate() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=PKCS12 test");
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("key", keys.getPrivate(), "secret".toCharArray(), new Certificate[] { certificate });
        Path file = folder.resolve("token.p12");
        try (OutputStream out = Files.newOutputStream(file)) {
            store.store(out, "secret".toCharArray());
        }

        PKCS12Token token = new PKCS12Token();
        token.readPKCS12File(file.toString(), "secret");
        RSAPrivateKey privateKey = (RSAPrivateKey) keys.getPrivate();
        RSAPublicKey publicKey = (RSAPublicKey) keys.getPublic();
        assertEquals(256, token.getPrivateKeyMod().length);
        assertEquals(privateKey.getModulus(), new BigInteger(1, token.getPrivateKeyMod()));
        assertEquals(privateKey.getPrivateExponent(), new BigInteger(1, token.getPrivateKeyExp()));
        assertEquals(publicKey.getModulus(), new BigInteger(1, token.getPublicKey()[0]));
        assertEquals(publicKey.getPublicExponent(), new BigInteger(1, token.getPublicKey()[1]));
    }

    @Test
    void refusesAMissingFileAndAnEmptyPath() {
        PKCS12Token token = new PKCS12Token();
        assertThrows(NXPCryptoException.class, () -> token.readPKCS12File(folder.resolve("missing.p12").toString(), "x"));
        assertThrows(NXPCryptoException.class, () -> token.readPKCS12File("", "x"));
    }
}
