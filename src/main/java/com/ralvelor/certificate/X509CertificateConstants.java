/*
 * Holds the constants used to build X.509 certificates: ECDSA signature algorithm names with their
 * OIDs, KeyUsage bit masks, criticality flags for each extension, a server-auth extended key usage
 * OID, certificate type labels, and role and registered OIDs. As interface fields they are
 * implicitly public static final. Several OID strings also have an ASN1ObjectIdentifier built from
 * them when the interface is initialized, so callers can use either form.
 */
package com.ralvelor.certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Contains all the constants required for the Certificate creation process.
 *
 */
public interface X509CertificateConstants {

    /**
     * Signature algorithm, SHA256 with ECDSA, OID=1.2.840.10045.4.3.2
     */
    String SIGNATURE_ALGORITHM_256 = "SHA256WITHECDSA";
    /**
     * The name and the OID denote the same algorithm, so change them together.
     */
    String SIGNATURE_ALGORITHM_256_OID = "1.2.840.10045.4.3.2";

    /**
     * Signature algorithm, SHA512 with ECDSA, OID=1.2.840.10045.4.3.4
     */
    String SIGNATURE_ALGORITHM_512 = "SHA512WITHECDSA";
    String SIGNATURE_ALGORITHM_512_OID = "1.2.840.10045.4.3.4";

    /* KeyUsage constants */
    /* Digital signature 0x80 is leftmost bit of first octet */
    int digitalSignature = 0x80;
    /**
     * Each later usage moves one bit right of the previous one, e.g. keyCertSign 0x04 is the sixth
     * bit of the first octet.
     */
    int nonRepudiation = 0x40;
    int keyEncipherment = 0x20;
    int dataEncipherment = 0x10;
    int keyAgreement = 0x08;
    int keyCertSign = 0x04;
    int cRLSign = 0x02;
    int encipherOnly = 0x01;
    /**
     * 0x8000 lies above the first octet, at the leftmost bit of a second octet, so any value that
     * includes it needs two bytes.
     */
    int decipherOnly = 0x8000;

    /**
     * The nine masks are in bit order, from digitalSignature first to decipherOnly last.
     */
    int[] KEY_USAGE_VALUES = { digitalSignature, nonRepudiation, keyEncipherment, dataEncipherment, keyAgreement,
            keyCertSign, cRLSign, encipherOnly, decipherOnly };
    /**
     * These eight one-byte masks match the first eight entries of KEY_USAGE_VALUES index for
     * index; decipherOnly has no entry because it does not fit in one byte.
     */
    byte[] KEY_USAGE_VALUES_BITS = { (byte) 0x80, (byte) 0x40, (byte) 0x20, (byte) 0x10, (byte) 0x08, (byte) 0x04,
            (byte) 0x02, (byte) 0x01 };

    boolean isExtAuthorityKeyIdCritical = false;
    boolean isExtSubjectKeyIdCritical = false;
    /**
     * Key usage, basic constraints, extended key usage and name constraints are marked critical;
     * the other four are not.
     */
    boolean isExtKeyUsageCritical = true;
    boolean isExtSubjectAlternateNameCritical = false;
    boolean isExtBasicConstraintsCritical = true;
    boolean isExtExtendedKeyUsageCritical = true;
    boolean isExtCRLDistributionPointsCritical = false;
    boolean isExtNameConstraintsCritical = true;

    /* Subject Distinguished Name (DN) values */
    String SUBJECT_SERIAL_NO_OID = "2.5.4.5";

    /* EKU OID */
    String SERVER_AUTH_OID = "1.3.6.1.5.5.7.3.1";
    /**
     * Built at interface initialization; a malformed string here would throw and fail that
     * initialization.
     */
    ASN1ObjectIdentifier serverAuthEKU = new ASN1ObjectIdentifier(SERVER_AUTH_OID);

    /* Certificate Type */
    String CERT_TYPE_CI = "CI";
    String CERT_TYPE_EUM = "EUM";
    String CERT_TYPE_EUICC = "EUICC";
    String CERT_TYPE_DPpb = "DPpb";
    String CERT_TYPE_DPauth = "DPauth";
    String CERT_TYPE_DP_TLS = "DPTls";
    String CERT_TYPE_DSauth = "DSauth";
    String CERT_TYPE_DS_TLS = "DSTls";

    // RSP roles OIDs
    String CERT_RSP_ROLE_OID_CI = "2.23.146.1.2.1.0";
    String CERT_RSP_ROLE_OID_EUICC = "2.23.146.1.2.1.1";
    String CERT_RSP_ROLE_OID_EUM = "2.23.146.1.2.1.2";
    String CERT_RSP_ROLE_OID_DP_TLS = "2.23.146.1.2.1.3";
    String CERT_RSP_ROLE_OID_DPauth = "2.23.146.1.2.1.4";
    String CERT_RSP_ROLE_OID_DPpb = "2.23.146.1.2.1.5";
    String CERT_RSP_ROLE_OID_DS_TLS = "2.23.146.1.2.1.6";
    String CERT_RSP_ROLE_OID_DSauth = "2.23.146.1.2.1.7";
    /**
     * The role OIDs share the arc 2.23.146.1.2.1 and differ only in the last component, from 0 for
     * CI to 7 for DSauth.
     */
    ASN1ObjectIdentifier certRspRoleCI = new ASN1ObjectIdentifier(CERT_RSP_ROLE_OID_CI);
    ASN1ObjectIdentifier certRspRoleEUICC = new ASN1ObjectIdentifier(CERT_RSP_ROLE_OID_EUICC);
    ASN1ObjectIdentifier certRspRoleEUM = new ASN1ObjectIdentifier(CERT_RSP_ROLE_OID_EUM);
    ASN1ObjectIdentifier certRspRoleDPTls = new ASN1ObjectIdentifier(CERT_RSP_ROLE_OID_DP_TLS);
    ASN1ObjectIdentifier certRspRoleDPauth = new ASN1ObjectIdentifier(CERT_RSP_ROLE_OID_DPauth);
    ASN1ObjectIdentifier certRspRoleDPpb = new ASN1ObjectIdentifier(CERT_RSP_ROLE_OID_DPpb);
    ASN1ObjectIdentifier certRspRoleDSTls = new ASN1ObjectIdentifier(CERT_RSP_ROLE_OID_DS_TLS);
    ASN1ObjectIdentifier certRspRoleDSauth = new ASN1ObjectIdentifier(CERT_RSP_ROLE_OID_DSauth);

    // Registered OIDs per certificate type
    String CERT_REGISTERED_OID_CI = "";
    String CERT_REGISTERED_OID_EUM = "1.3.6.1.4.1.37";
    /**
     * SMDP_Plus and SMDS hold the same string, so certOIDSMDPPlus and certOIDSMDS compare equal.
     */
    String CERT_REGISTERED_OID_SMDP_Plus = "1.3.6.1.4.1";
    String CERT_REGISTERED_OID_SMDS = "1.3.6.1.4.1";
    ASN1ObjectIdentifier certOIDEUM = new ASN1ObjectIdentifier(CERT_REGISTERED_OID_EUM);
    ASN1ObjectIdentifier certOIDSMDPPlus = new ASN1ObjectIdentifier(CERT_REGISTERED_OID_SMDP_Plus);
    ASN1ObjectIdentifier certOIDSMDS = new ASN1ObjectIdentifier(CERT_REGISTERED_OID_SMDS);
}
