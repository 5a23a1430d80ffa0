/*
 * Tests that generateX509Certificate builds DER certificates that BouncyCastle parses and
 * verifies, that a self-signed CI certificate chains to an EUM certificate through matching key
 * identifiers, that certificateToFile writes hex, and that unsupported inputs are refused with the
 * library exception. One helper fixes every field except those the tests vary, and the results are
 * parsed back through the JCA for checking.
 */
package com.ralvelor.certificate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvelor.crypto.ECCCrypto;
import com.ralvelor.crypto.util.ECCurveParameters;
import com.ralvelor.exception.NXPCryptoException;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * X.509 certificate generation and writing to a file.
 */
class X509CertificateUtilTest {

    private static final String CURVE = ECCurveParameters.NISTP256;
    private static final Date START = new Date(1767225600000L); // 2026-01-01T00:00:00Z
    /**
     * END lies past the range UTCTime can encode, so the getNotAfter assertion also checks that
     * this later value survives encoding.
     */
    private static final Date END = new Date(2556144000000L); // 2051-01-01T00:00:00Z, GeneralizedTime

    @TempDir
    Path folder;

    /**
     * Fixes the names, the validity and all other options, so tests vary only the type, serial,
     * algorithm, subject curve, common name, key pairs and key usage.
     */
    private static DERSequence generate(String certType, String serial, String signAlgorithm, String subjectCurve,
            String subjectCommonName, KeyPair subject, KeyPair issuer, String keyUsage) throws NXPCryptoException {
        byte[] subjectKey = ECCCrypto.getPublicKeyAsByteSequence(subject);
        // The subject key is passed as 64 bytes, x then y, with the leading format byte dropped,
        // while the issuer's public key keeps all 65 bytes.
        return X509CertificateUtil.generateX509Certificate(certType, serial, signAlgorithm,
                "FR", "Test CI Org", null, "Test CI", START, END, "FR", "Test Org", "Unit", subjectCommonName, null,
                subjectCurve, Arrays.copyOfRange(subjectKey, 1, subjectKey.length), CURVE,
                ECCCrypto.getPrivateKeyAsByteSequence(issuer), ECCCrypto.getPublicKeyAsByteSequence(issuer),
                true, true, true, keyUsage, true, true, null, true, true, 0, false, null, null);
    }

    private static X509Certificate parse(DERSequence certificate) throws Exception {
        // Parsing through the "BC" provider needs that provider registered; otherwise getInstance
        // throws NoSuchProviderException.
        return (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
                .generateCertificate(new ByteArrayInputStream(certificate.getEncoded()));
    }

    private static byte[] keyIdentifier(X509Certificate certificate, boolean authority) throws Exception {
        if (authority) {
            return AuthorityKeyIdentifier.getInstance(JcaX509ExtensionUtils.parseExtensionValue(
                    certificate.getExtensionValue("2.5.29.35"))).getKeyIdentifier();
        }
        return SubjectKeyIdentifier.getInstance(JcaX509ExtensionUtils.parseExtensionValue(
                certificate.getExtensionValue("2.5.29.14"))).getKeyIdentifier();
    }

    @Test
    void generatesCiAndEumCertificatesThatVerifyAndChain() throws Exception {
        ECCCrypto ecc = new ECCCrypto(ECCurveParameters.getCurveByName(CURVE));
        KeyPair ciKeys = ecc.generateECKeyPair();
        KeyPair eumKeys = ecc.generateECKeyPair();
        for (String signAlgorithm : new String[] { "SHA256WITHECDSA", "SHA512WITHECDSA" }) {
            // The CI certificate is self-signed with ciKeys; key usage "5|6" sets bits 5 and 6,
            // keyCertSign and cRLSign, as the getKeyUsage assertion shows.
            X509Certificate ci = parse(generate("CI", "1", signAlgorithm, CURVE, "Test CI", ciKeys, ciKeys, "5|6"));
            X509Certificate eum = parse(generate("EUM", "4660", signAlgorithm, CURVE, "Test EUM", eumKeys, ciKeys, "5"));
            // verify throws when a signature does not check, so these lines assert both the
            // self-signature and the CI's signature on the EUM certificate.
            ci.verify(ciKeys.getPublic());
            eum.verify(ciKeys.getPublic());
            assertArrayEquals(keyIdentifier(ci, false), keyIdentifier(ci, true));
            // The self-signed certificate has equal subject and authority identifiers, and the
            // EUM's authority identifier must equal the CI's subject identifier for the chain to
            // link.
            assertArrayEquals(keyIdentifier(ci, false), keyIdentifier(eum, true));

            assertEquals(signAlgorithm, eum.getSigAlgName());
            assertEquals(BigInteger.valueOf(4660), eum.getSerialNumber());
            assertEquals(START, eum.getNotBefore());
            assertEquals(END, eum.getNotAfter());
            assertTrue(eum.getSubjectX500Principal().getName().contains("CN=Test EUM"));
            assertTrue(eum.getIssuerX500Principal().getName().contains("CN=Test CI"));
            assertArrayEquals(new boolean[] { false, false, false, false, false, true, true, false, false }, ci.getKeyUsage());
            // Equality with the original key shows that the 64-byte x and y input was encoded back
            // to the same point.
            assertEquals(eumKeys.getPublic(), eum.getPublicKey());
        }
    }

    @Test
    void writesTheCertificateAsHex() throws Exception {
        ECCCrypto ecc = new ECCCrypto(ECCurveParameters.getCurveByName(CURVE));
        KeyPair keys = ecc.generateECKeyPair();
        DERSequence certificate = generate("DPauth", null, "SHA256WITHECDSA", CURVE, "Test DP", keys, keys, "0");
        // The file is pre-filled, so the hex comparison below also shows that certificateToFile
        // replaces the earlier content; a null serial is accepted for this type.
        Files.write(folder.resolve("dp.hex"), "old content".getBytes());
        X509CertificateUtil.certificateToFile(certificate, "dp.hex", folder.toString());
        String hex = new String(Files.readAllBytes(folder.resolve("dp.hex")), "UTF-8");
        assertArrayEquals(certificate.getEncoded(), Hex.decode(hex));
    }

    @Test
    void refusesUnsupportedTypesAlgorithmsCurvesAndKeyUsages() throws Exception {
        KeyPair keys = new ECCCrypto().generateECKeyPair();
        // Each call changes one argument of a valid call: an unknown type, SHA-1, a curve other
        // than NISTP256, usage bit 9 (past the last bit, 8), and a non-numeric usage.
        assertThrows(NXPCryptoException.class, () -> generate("XX", "1", "SHA256WITHECDSA", CURVE, "T", keys, keys, "0"));
        assertThrows(NXPCryptoException.class, () -> generate("CI", "1", "SHA1WITHECDSA", CURVE, "T", keys, keys, "0"));
        assertThrows(NXPCryptoException.class, () -> generate("CI", "1", "SHA256WITHECDSA", "P-384", "T", keys, keys, "0"));
        assertThrows(NXPCryptoException.class, () -> generate("CI", "1", "SHA256WITHECDSA", CURVE, "T", keys, keys, "9"));
        assertThrows(NXPCryptoException.class, () -> generate("CI", "1", "SHA256WITHECDSA", CURVE, "T", keys, keys, "a"));
    }
}
