package com.ralvelor.certificate;

import com.ralvelor.crypto.ECCCrypto;
import com.ralvelor.crypto.util.ECCurveParameters;
import com.ralvelor.exception.NXPCryptoException;
import com.ralvelor.id.jc.utils.HexUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.Security;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * This class provides utility APIs for generating an X509 Certificate.
 */
public class X509CertificateUtil {

	static {
		// The Bouncy Castle provider is registered once, when the class loads.
		// Security.addProvider leaves an already installed provider in place.
		Security.addProvider(new BouncyCastleProvider());
	}
	
	/**
	 * This API is used to generate X509 Certificate based on given input parameters.
	 * 
	 * @param certType is a string value of certificate type. Accepted values are
	 *        "ci", "eum", "euicc", "dppb", "dpauth", "dptls", "dsauth", "dstls"
	 * @param serialNo is a String value specifying the serial number to be used 
	 *        for the generated certificate. If a null value or empty string or 
	 *        The string cannot be used as long value, a random value will be used.
	 * @param signAlgorithm is the String value specify the type of signature algorithm
	 *        to be used while generating signature. Accepted values are "SHA256WITHECDSA" 
	 *        and "SHA512WITHECDSA"
	 * @param issuerCountryName is a String value representing issuer country name. 
	 *        This value shall be NULL or empty if field shall not be added.
	 * @param issuerOrganizationName is a String value for issuer organization name. This value
	 *        shall be null or empty if field shall not be added.
	 * @param issuerOrganizationalUnitName is a String value representing issuer organizational 
	 *        unit name. This value shall be null or empty if field shall not be added.
	 * @param issuerCommonName is a String value representing issuer common name. This value 
	 *        shall be NULL or empty if field shall not be added.
	 * @param startDate is Date value representing certificate validity start date. This is 
	 *        always set in UTC time format.
	 * @param endDate is Date value representing certificate validity end date. This is set 
	 *        to Generalized time if it is after 01-01-2050, else it is set to UTC time format.
	 * @param subjectCountryName is a String value to representing country name. 
	 * 		  This value shall be NULL of empty if field shall not be added. This value 
	 *        shall be two character ISO3166 Country Code format.
	 * @param subjectOrganizationName is a String value for organization name. This value
	 *        shall be null or empty if field shall not be added.
	 * @param subjectOrganizationalUnitName is a String value representing organizational 
	 *        unit name. This value shall be null or empty is field shall not be added.
	 * @param subjectCommonName is a String value representing common name. This value 
	 *        shall be NULL or empty if field shall not be added.
	 * @param subjectSerial is a String value representing the subject serial number. This value 
	 *        shall be NULL or empty if field shall not be added.
	 * @param subjectCurve is the name of ECC curve corresponding to subject public key.
	 * @param subjectPublicKey is the subject public key to be used while generating the 
	 *        certificate in byte array format. The value sent for this parameter shall 
	 *        represent X and Y coordinates of ECC public key.
	 * @param issuerCurve is the name of ECC curve corresponding to issuer key pair.
	 * @param issuerPrivateKey is the issuer private key to be used for generating signature 
	 *        in byte array format.
	 * @param issuerPublicKey is the issuer public key in byte array format, used for the 
	 *        Authority Key identifier extension.
	 * @param addExtAuthorityKeyId is a boolean value for denoting inclusion of certificate 
	 *        extension Authority Key identifier. If this field is true field value is 
	 *        derived from issuer public key.
	 * @param addExtSubjectKeyId is a boolean value for denoting inclusion of certificate 
	 *        extension Subject Key identifier. If this field is true field value is 
	 *        derived from Subject public key.
	 * @param addExtKeyUsage is a boolean value for denoting inclusion of certificate extension 
	 *        Key Usage.
	 * @param keyUsageValue is a string value containing the Key Usage bit indices as defined 
	 *        for Key Usage in Certificate. Various keyUsage values are separated by "|" as delimiter. 
	 * @param addExtCertPolicies is a boolean value for denoting inclusion of certificate extension 
	 *        Certificate Policies.
	 * @param isExtCertPoliciesCritical is a boolean value for denoting Certificate Policies extension 
	 *        as critical.
	 * @param extSubjectAltNameBinaryCode is a String value for SubjectAltName Ext to be added. If this 
	 *        parameter is NULL or empty value, this field shall not be added.
	 * @param addExtBasicConstraints is a boolean value for denoting inclusion of certificate extension 
	 *        Basic Constraints.
	 * @param isPathLen is a boolean value for denoting presence of Path Length in Basic Constraints extension.
	 * @param pathLen is a long value for Path Length in Basic Constraints extension value.
	 * @param addExtExtendedKeyUsage is a boolean value denoting inclusion of certificate extension 
	 *        Extended Key Usage.
	 * @param extCRLDPBinaryCode is a String value for CRLDP Ext to be added. If this 
	 *        parameter is NULL or empty value, this field shall not be added.
	 * @param extNameConstraintsBinaryCode is a String value for Name Constraints Ext to be added. If this 
	 *        parameter is NULL or empty value, this field shall not be added.
	 * @return This API returns an instance of type DERSequence representing X509 Certificate. 
	 *          This shall not be NULL.
	 * @throws NXPCryptoException When any internal error occurs during generation of certificate,
	 *         an exception with proper message and root cause shall be converted to NXPCryptoException 
	 *         and propagated to caller.
	 */
	public static DERSequence generateX509Certificate(String certType, String serialNo, String signAlgorithm,
			String issuerCountryName, String issuerOrganizationName, String issuerOrganizationalUnitName,
			String issuerCommonName, Date startDate, Date endDate, String subjectCountryName,
			String subjectOrganizationName, String subjectOrganizationalUnitName, String subjectCommonName,
			String subjectSerial,
			/** Information related to key pair **/
			String subjectCurve, byte[] subjectPublicKey, String issuerCurve, byte[] issuerPrivateKey,
			byte[] issuerPublicKey,
			/** Information related to Extension Values **/
			boolean addExtAuthorityKeyId, boolean addExtSubjectKeyId, boolean addExtKeyUsage, String keyUsageValue,
			boolean addExtCertPolicies, boolean isExtCertPoliciesCritical, String extSubjectAltNameBinaryCode,
			boolean addExtBasicConstraints, boolean isPathLen, long pathLen, boolean addExtExtendedKeyUsage,
			String extCRLDPBinaryCode, String extNameConstraintsBinaryCode) throws NXPCryptoException {

		// Both lookups run first, so an unsupported signAlgorithm or certType throws even when the
		// Certificate Policies extension is not requested. signAlgorithm selects both the OID
		// written into the certificate and the hash of the signing call.
		String signatureAlgorithmOID = getSignatureAlgorithmOID(signAlgorithm);
		ASN1ObjectIdentifier certRspRole = getCertificatePoliciesByCertificateType(certType);
		// issuerECC both rebuilds the issuer public key and signs with issuerPrivateKey, so
		// issuerCurve applies to both keys. The public key is converted even when
		// addExtAuthorityKeyId is false.
		ECCCrypto issuerECC = new ECCCrypto(ECCurveParameters.getCurveByName(issuerCurve));
		PublicKey issuerPublicKeyObj = issuerECC.getPublicKeyFromByteArray(issuerPublicKey);

		/***
		 * TBSCertificate ::= SEQUENCE { version [0] EXPLICIT Version DEFAULT v1,
		 * serialNumber CertificateSerialNumber, signature AlgorithmIdentifier,
		 * issuer Name, validity Validity, subject Name, subjectPublicKeyInfo
		 * SubjectPublicKeyInfo, extensions [3] EXPLICIT Extensions OPTIONAL }
		 *****/
		
		/** 1) Certificate version **/
		DERTaggedObject version = getCertificateVersion();

		/** 2) Certificate serial number **/
		ASN1Integer serialNumber = getCertificateSerialNumber(serialNo);

		/** 3) Certificate signature alg **/
		DERSequence signatureAlgo = getCertificateSignatureAlgorithm(signatureAlgorithmOID);

		/** 4) Certificate Issuer Name **/
		DERSequence issuerName = getCertificateIssuerSubject(issuerCountryName, issuerOrganizationName,
				issuerOrganizationalUnitName, issuerCommonName, null);

		/** 5) Certificate Validity **/
		DERSequence validity = getCertificateValidity(startDate, endDate);

		/** 6) Certificate Subject Name **/
		DERSequence subjectName = getCertificateIssuerSubject(subjectCountryName, subjectOrganizationName,
				subjectOrganizationalUnitName, subjectCommonName, subjectSerial);

		/** 7) Certificate Subject Public Key Information **/
		ASN1Sequence subjectPublicKeyInfo = getCertificateSubjectPublicKeyInfo(subjectCurve, subjectPublicKey);

		// Each extension stays null unless requested, and getCertificateExtensions skips nulls.
		// Criticality is fixed here: Key Usage, Basic Constraints, Extended Key Usage and Name
		// Constraints are critical, and Authority/Subject Key Identifier, Subject Alternative Name
		// and CRL Distribution Points are not. Only Certificate Policies take the caller's flag.
		DERSequence authorityKeyIdentifier = null;
		DERSequence subjectKeyIdentifier = null;
		DERSequence keyUsage = null;
		DERSequence certificatePolicies = null;
		DERSequence subjectAlternativeName = null;
		DERSequence basicConstraints = null;
		DERSequence extendedKeyUsage = null;
		DERSequence cRLDistributionPoints = null;
		DERSequence nameConstraints = null;

		/** 8) Extensions **/
		if (addExtAuthorityKeyId) {
			authorityKeyIdentifier = getExtAuthorityKeyIdentifier(issuerPublicKeyObj, false);
		}

		if (addExtSubjectKeyId) {
			subjectKeyIdentifier = getExtSubjectKeyIdentifier(subjectPublicKeyInfo, false);
		}

		if (addExtKeyUsage) {
			keyUsage = getExtKeyUsage(keyUsageValue, true);
		}

		if (addExtCertPolicies) {
			certificatePolicies = getExtCertificatePolicies(certRspRole, isExtCertPoliciesCritical);
		}

		// A hex string that is null, empty or of odd length is skipped without error, and the
		// extension is left out; CRLDP and Name Constraints below follow the same rule. The
		// decoded bytes become extnValue unchanged, so the hex must be the complete DER of the
		// extension's value.
		if ((null != extSubjectAltNameBinaryCode) && (!extSubjectAltNameBinaryCode.isEmpty())
				&& (extSubjectAltNameBinaryCode.length() % 2 == 0)) {
			subjectAlternativeName = getExtSubjectAlternateName(extSubjectAltNameBinaryCode, false);
		}

		if (addExtBasicConstraints) {
			basicConstraints = getExtBasicConstraints(isPathLen, pathLen, true);
		}

		if (addExtExtendedKeyUsage) {
			extendedKeyUsage = getExtExtendedKeyUsage(true);
		}

		if ((null != extCRLDPBinaryCode) && (!extCRLDPBinaryCode.isEmpty())
				&& (extCRLDPBinaryCode.length() % 2 == 0)) {
			cRLDistributionPoints = getExtCRLDistributionPoints(extCRLDPBinaryCode, false);
		}

		if ((null != extNameConstraintsBinaryCode) && (!extNameConstraintsBinaryCode.isEmpty())
				&& (extNameConstraintsBinaryCode.length() % 2 == 0)) {
			nameConstraints = getExtNameConstraints(extNameConstraintsBinaryCode, true);
		}

		// Extensions are emitted in the fixed order of getCertificateExtensions, not in the order
		// computed above. The [3] wrapper is always present and holds an empty SEQUENCE when no
		// extension was requested.
		DERTaggedObject extensions = getCertificateExtensions(authorityKeyIdentifier, subjectKeyIdentifier, keyUsage,
				certificatePolicies, subjectAlternativeName, basicConstraints, extendedKeyUsage, cRLDistributionPoints,
				nameConstraints);

		// Field order follows the TBSCertificate definition above. The same signatureAlgo goes
		// into the outer Certificate, so the two AlgorithmIdentifier fields are equal.
		ASN1EncodableVector TBSCertificate_ASN = new ASN1EncodableVector();
		TBSCertificate_ASN.add(version);
		TBSCertificate_ASN.add(serialNumber);
		TBSCertificate_ASN.add(signatureAlgo);
		TBSCertificate_ASN.add(issuerName);
		TBSCertificate_ASN.add(validity);
		TBSCertificate_ASN.add(subjectName);
		TBSCertificate_ASN.add(subjectPublicKeyInfo);
		TBSCertificate_ASN.add(extensions);

		DERSequence tbsCertificate = new DERSequence(TBSCertificate_ASN);

		/** Signature Value generation **/
		DERBitString signatureValue = generateCertificateSignature(issuerECC, issuerPrivateKey, tbsCertificate,
				X509CertificateConstants.SIGNATURE_ALGORITHM_512.equalsIgnoreCase(signAlgorithm) ? "SHA-512" : "SHA-256");

		// Certificate ::= SEQUENCE { tbsCertificate, signatureAlgorithm, signatureValue }.
		ASN1EncodableVector cert_ASN = new ASN1EncodableVector();
		cert_ASN.add(tbsCertificate);
		cert_ASN.add(signatureAlgo);
		cert_ASN.add(signatureValue);

		DERSequence certificate = new DERSequence(cert_ASN);
		
		return certificate;
	}

	/**
	 * This API writes the input certificate data to file specified using fileName parameter and folder 
	 * specified by absolute path specified using filePath parameter.
	 * @param certificate is an instance of type DERSequence which represents the certificate data to 
	 *        be written to output file. This value shall not be Null.
	 * @param fileName is a String indicating the name of the file to which certificate data shall be
	 *        written. An existing file with this name is replaced by a new file.
	 * @param filePath is the absolute path for folder where the certificate data shall be written.
	 * @throws NXPCryptoException When any internal error occurs during writing of certificate
	 *         to File, an exception with proper message and root cause shall be converted to 
	 *         NXPCryptoException and propagated to caller.
	 */
	public static void certificateToFile(DERSequence certificate, String fileName, String filePath)
			throws NXPCryptoException {
		try {
			// The DER encoding of certificate is passed on. An IOException from encoding is
			// reported as NXPCryptoException.
			certificateToFile(certificate.getEncoded(), fileName, filePath);	
		} catch (IOException ioe) {
			throw new NXPCryptoException("Failed to create certificate file", ioe);
		}
	}

	/**
	 * This API writes the input certificate data to file specified using fileName parameter and folder 
	 * specified by absolute path specified using filePath parameter.
	 * @param certificate is an instance of type byte [] which contains the certificate data to 
	 *        be written to output file. This value shall not be Null.
	 * @param fileName is a String indicating the name of the file to which certificate data shall be
	 *        written. An existing file with this name is replaced by a new file.
	 * @param filePath is the absolute path for folder where the certificate data shall be written.
	 * @throws NXPCryptoException When any internal error occurs during writing of certificate
	 *         to File, an exception with proper message and root cause shall be converted to 
	 *         NXPCryptoException and propagated to caller.
	 */
	public static void certificateToFile(byte [] certificate, String fileName, String filePath)
			throws NXPCryptoException {

		// The parts are joined with the platform separator, so fileName is taken as a name
		// directly under filePath.
		String absFile = filePath + File.separator + fileName;

		File file = new File(absFile);
		Writer fw = null;
		PrintWriter bw = null;

		try {
			// An existing file is deleted and then created anew. Failure of either step throws
			// before anything is written.
			if (file.exists()) {
				if (!file.delete()) {
					throw new NXPCryptoException("Failed to delete existing certificate file.");
				}
			}
			
			boolean newFileCreated = file.createNewFile();
			if (!newFileCreated) {
				throw new NXPCryptoException("Failed to create certificate file.");
			}
			
			fw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			bw = new PrintWriter(fw);

			// The file receives the certificate bytes as hex text in UTF-8, not as raw DER.
			bw.write(HexUtil.byteArrayToHexString(certificate));
			bw.flush();
		}  catch (Exception e) {
			// An NXPCryptoException thrown inside the try is also caught here and rewrapped with
			// the same message.
			throw new NXPCryptoException(e.getMessage(), e);
		}  finally {
			// Closing bw also closes fw, and the second close has no further effect. Errors raised
			// while closing are ignored.
			try {
				if (null != bw) {
					bw.close();
				}
				
				if (null != fw) {
					fw.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * This private API returns version of certificate
	 * 
	 * @return Returns version of certificate
	 */
	private static DERTaggedObject getCertificateVersion() {

		// INTEGER 2 inside an explicit [0] tag denotes v3, the version that allows the extensions
		// field, which is always added.
		DERTaggedObject version = new DERTaggedObject(true, 0,
				new ASN1Integer(BigInteger.valueOf(2)));

		return version;
	}

	/**
	 * This private API returns serial number of Certificate
	 * 
	 * @param serialNo string containing the serial number
	 * @return Returns Generates and provides serial number of Certificate
	 */
	private static ASN1Integer getCertificateSerialNumber(String serialNo) {

		// A null, empty or non-numeric serialNo gets a random nextInt value made non-negative.
		// Held as a long, -Integer.MIN_VALUE is 2147483648, so the range is 0 to 2^31. A parsed
		// value is used as given, including zero and negative numbers.
		long serial = 0;
		Random rnd = new Random();
		if (null == serialNo || serialNo.isEmpty()) {
			serial = rnd.nextInt();
			serial = serial < 0 ? -serial : serial;
		} else {
			try {
				serial = Long.parseLong(serialNo);
			} catch (NumberFormatException e) {
				serial = rnd.nextInt();
				serial = serial < 0 ? -serial : serial;
			}
		}
		rnd = null;

		ASN1Integer certificateSerialNumber = new ASN1Integer(BigInteger.valueOf(serial));

		return certificateSerialNumber;
	}

	/**
	 * This private API returns signature algorithm of certificate
	 * 
	 * @param algorithm Signature signAlgorithm
	 * @return Returns Signature signAlgorithm of certificate
	 */
	private static DERSequence getCertificateSignatureAlgorithm(String algorithm) {

		// The AlgorithmIdentifier holds only the OID, with no parameters field, as is done for
		// ECDSA signature algorithms.
		ASN1EncodableVector SignatureAlgorithmIdentifier_ASN = new ASN1EncodableVector();
		SignatureAlgorithmIdentifier_ASN.add(new ASN1ObjectIdentifier(algorithm));
		DERSequence signatureAlgorithm = new DERSequence(SignatureAlgorithmIdentifier_ASN);
		return signatureAlgorithm;
	}

	/**
	 * This private API returns issuer or subject name of Certificate
	 * 
	 * @param countryNameStr         Country Name
	 * @param organizationNameStr Organization Name
	 * @param organizationalUnitNameStr    Organizational Unit Name
	 * @param commonNameStr          Common Name
	 * @param subjectSerial	The serial number for the subject 
	 * @return Returns issuer or subject name of Certificate
	 */
	private static DERSequence getCertificateIssuerSubject(String countryNameStr, String organizationNameStr,
			String organizationalUnitNameStr, String commonNameStr,	String subjectSerial) {

		DERSequence countryNameATV = null;
		if (!(null == countryNameStr || countryNameStr.isEmpty())) {
			ASN1EncodableVector countryNameATV_ASN = new ASN1EncodableVector();
			countryNameATV_ASN.add(X509ObjectIdentifiers.countryName);
			countryNameATV_ASN.add(new DERPrintableString(countryNameStr));
			countryNameATV = new DERSequence(countryNameATV_ASN);
		}

		DERSequence organizationNameATV = null;
		if (!(null == organizationNameStr || organizationNameStr.isEmpty())) {
			ASN1EncodableVector organizationNameATV_ASN = new ASN1EncodableVector();
			organizationNameATV_ASN.add(X509ObjectIdentifiers.organization);
			organizationNameATV_ASN.add(new DERPrintableString(organizationNameStr));
			organizationNameATV = new DERSequence(organizationNameATV_ASN);
		}

		DERSequence organizationalUnitNameATV = null;
		if (!(null == organizationalUnitNameStr || organizationalUnitNameStr.isEmpty())) {
			ASN1EncodableVector organizationalUnitNameATV_ASN = new ASN1EncodableVector();
			organizationalUnitNameATV_ASN.add(X509ObjectIdentifiers.organizationalUnitName);
			organizationalUnitNameATV_ASN.add(new DERPrintableString(organizationalUnitNameStr));
			organizationalUnitNameATV = new DERSequence(organizationalUnitNameATV_ASN);
		}

		DERSequence commonNameATV = null;
		if (!(null == commonNameStr || commonNameStr.isEmpty())) {
			ASN1EncodableVector commonNameATV_ASN = new ASN1EncodableVector();
			commonNameATV_ASN.add(X509ObjectIdentifiers.commonName);
			commonNameATV_ASN.add(new DERPrintableString(commonNameStr));
			commonNameATV = new DERSequence(commonNameATV_ASN);
		}
		
		DERSequence subjectSerialATV = null;
		if (!(null == subjectSerial || subjectSerial.isEmpty())) {
			// OID for Serial Number 
			ASN1EncodableVector subjectSerialATV_ASN = new ASN1EncodableVector();
			subjectSerialATV_ASN.add(new ASN1ObjectIdentifier(X509CertificateConstants.SUBJECT_SERIAL_NO_OID));
			subjectSerialATV_ASN.add(new DERPrintableString(subjectSerial));
			subjectSerialATV = new DERSequence(subjectSerialATV_ASN);
		}
		

		// The add order below does not fix the encoded order, because DERSet sorts its members by
		// their DER encoding.
		ASN1EncodableVector relativeDistinguishedName = new ASN1EncodableVector();
		if (null != commonNameATV) {
			relativeDistinguishedName.add(commonNameATV);
		}

		if (null != organizationalUnitNameATV) {
			relativeDistinguishedName.add(organizationalUnitNameATV);
		}

		if (null != organizationNameATV) {
			relativeDistinguishedName.add(organizationNameATV);
		}

		if (null != countryNameATV) {
			relativeDistinguishedName.add(countryNameATV);
		}
		
		if (null != subjectSerialATV) {
			relativeDistinguishedName.add(subjectSerialATV);
		}

		// Every attribute goes into one SET, which makes a single multi-valued RDN inside the Name
		// SEQUENCE. When every field is null or empty, the result is a SEQUENCE holding one empty
		// SET. The issuer never gets a serialNumber attribute, since the caller passes null for
		// it.
		DERSet rdnSeq = new DERSet(relativeDistinguishedName);

		DERSequence rDName = new DERSequence(rdnSeq);

		return rDName;
	}

	/**
	 * This private API returns validity of Certificate
	 * 
	 * @param startDate Valid from date
	 * @param endDate   Valid to date
	 * @return Returns validity of Certificate
	 */
	private static DERSequence getCertificateValidity(Date startDate, Date endDate) {

		// notBefore is always UTCTime, which carries a two-digit year, so startDate is expected to
		// lie in 1950 to 2049.
		DERUTCTime notBefore = new DERUTCTime(startDate);

		DERGeneralizedTime gtNotAfter = null;
		
		// SimpleDateFormat parses with the JVM default time zone, so the cut-off is midnight at
		// the start of 1 January 2050 in that zone. An endDate strictly after it is written as
		// GeneralizedTime, and any other endDate as UTCTime. The fixed literal always parses, so
		// the catch leaves UTCTime only in theory.
		SimpleDateFormat utcEndDateFormatter = new SimpleDateFormat("dd-MM-yyyy");
		try {
			Date utcEndDate = utcEndDateFormatter.parse("01-01-2050");
			if (endDate.after(utcEndDate)) {
				gtNotAfter = new DERGeneralizedTime(endDate);
			}
		} catch (ParseException e) {
		}

		DERUTCTime utcNotAfter = new DERUTCTime(endDate);

		ASN1EncodableVector time = new ASN1EncodableVector();
		time.add(notBefore);
		if (gtNotAfter != null) {
			time.add(gtNotAfter);
		} else {
			time.add(utcNotAfter);
		}

		DERSequence validity = new DERSequence(time);
		return validity;
	}

	/**
	 * This private API returns Subject Public Key Info of Certificate.
	 * 
	 * @param curveName ECC curve name for which public key is provide.
	 * @param publicKey Public key bytes.
	 * @return Returns Subject Public Key Info of Certificate.
	 * @throws NXPCryptoException NXPCryptoException thrown from this API shall provide the 
	 *         reason of the exception through error message.
	 */
	private static ASN1Sequence getCertificateSubjectPublicKeyInfo(String curveName, byte[] publicKey)
			throws NXPCryptoException {
			
		// The AlgorithmIdentifier carries id-ecPublicKey, followed by the curve OID as its
		// parameters.
		ASN1EncodableVector spkiOids = new ASN1EncodableVector();
		spkiOids.add(X9ObjectIdentifiers.id_ecPublicKey);
		spkiOids.add(ECCurveParameters.getCurveOIDByName(curveName));
		DERSequence oidSeq = new DERSequence(spkiOids);

		ASN1EncodableVector spki = new ASN1EncodableVector();
		spki.add(oidSeq);

		// publicKey holds X || Y with no prefix, and the leading 0x04 marks an uncompressed point.
		// A 64-byte key becomes 65 bytes of BIT STRING content with 0 unused bits.
		byte[] encodedPublicKey = new byte[1 + publicKey.length];
		
		// encodedPublicKey[] is X9.63 Octet String Encoded as per section 4.3.6 in RFC 5480 
		encodedPublicKey[0] = 0x04;
		System.arraycopy(publicKey, 0, encodedPublicKey, 1, publicKey.length);

		spki.add(new DERBitString(encodedPublicKey));

		DERSequence subjectPublicKeyInfo = new DERSequence(spki);

		return subjectPublicKeyInfo;	
	}

	/**
	 * This private API returns Extensions of Certificate
	 * 
	 * @param authorityKeyIdentifier
	 *            Authority Key Identifier
	 * @param subjectKeyIdentifier
	 *            Subject Key Identifier
	 * @param keyUsage
	 *            key usage
	 * @param extendedKeyUsage
	 *            Extended Key Usage
	 * @param certificatePolicies
	 *            Certificate Policies
	 * @param basicConstraints
	 *            Basic Constraints
	 * @return Returns Extensions of Certificate
	 */
	private static DERTaggedObject getCertificateExtensions(DERSequence authorityKeyIdentifier,
			DERSequence subjectKeyIdentifier, DERSequence keyUsage, DERSequence certificatePolicies,
			DERSequence subjectAlternativeName, DERSequence basicConstraints, DERSequence extendedKeyUsage,
			DERSequence cRLDistributionPoints, DERSequence nameConstraints) {

		ASN1EncodableVector Extensions_ASN = new ASN1EncodableVector();

		if (null != authorityKeyIdentifier) {
			Extensions_ASN.add(authorityKeyIdentifier);
		}

		if (null != subjectKeyIdentifier) {
			Extensions_ASN.add(subjectKeyIdentifier);
		}

		if (null != keyUsage) {
			Extensions_ASN.add(keyUsage);
		}

		if (null != extendedKeyUsage) {
			Extensions_ASN.add(extendedKeyUsage);
		}

		if (null != certificatePolicies) {
			Extensions_ASN.add(certificatePolicies);
		}

		if (null != basicConstraints) {
			Extensions_ASN.add(basicConstraints);
		}

		if (null != subjectAlternativeName) {
			Extensions_ASN.add(subjectAlternativeName);
		}

		if (null != cRLDistributionPoints) {
			Extensions_ASN.add(cRLDistributionPoints);
		}

		if (null != nameConstraints) {
			Extensions_ASN.add(nameConstraints);
		}

		DERSequence Extensions = new DERSequence(Extensions_ASN);

		DERTaggedObject extensions = new DERTaggedObject(true, 3, Extensions);

		return extensions;
	}

	/**
	 * This private API generates Key Identifier value from subject public key info
	 * 
	 * @param subjectPublicKeyInfo
	 * @return Returns the generated key identifier value
	 * @throws NXPCryptoException
	 */
	private static DEROctetString getKeyIdentifierFromSubjectPublicKeyInfo(ASN1Sequence subjectPublicKeyInfo)
			throws NXPCryptoException {

		if (null == subjectPublicKeyInfo) {
			throw new NXPCryptoException("SubjectPublicKeyInfo shall not be null.");
		}

		// Index 1 of SubjectPublicKeyInfo is the subjectPublicKey BIT STRING built by
		// getCertificateSubjectPublicKeyInfo. The cast fails for a sequence holding another BIT
		// STRING class. getBytes returns the content without the unused-bits byte, so the digest
		// covers 0x04 || X || Y.
		DERBitString subjectPublicKey = (DERBitString) subjectPublicKeyInfo.getObjectAt(1).toASN1Primitive();
		byte[] pubKeyBitStringBytes = subjectPublicKey.getBytes();
		Digest sha1 = new SHA1Digest();
		byte[] pubKeydigestBytes = new byte[sha1.getDigestSize()];
		sha1.update(pubKeyBitStringBytes, 0, pubKeyBitStringBytes.length);
		sha1.doFinal(pubKeydigestBytes, 0);
		DEROctetString keyIdentifier = new DEROctetString(pubKeydigestBytes);

		return keyIdentifier;
	}

	/**
	 * This private API generates Key Identifier value from public key
	 * 
	 * @param publicKey
	 * @return Returns the generated key identifier value
	 * @throws NXPCryptoException
	 */
	private static DEROctetString getKeyIdentifierFromPublicKey(PublicKey publicKey) throws NXPCryptoException {

		if (null == publicKey) {
			throw new NXPCryptoException("PublicKey shall not be null.");
		}

		// Like getKeyIdentifierFromSubjectPublicKeyInfo, this hashes only the subjectPublicKey BIT
		// STRING contents of the encoded key, so an issuer's SKI and its children's AKI agree.
		byte[] pubKeyBitStringBytes = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()).getPublicKeyData().getBytes();
		Digest sha1 = new SHA1Digest();
		byte[] pubKeydigestBytes = new byte[sha1.getDigestSize()];
		sha1.update(pubKeyBitStringBytes, 0, pubKeyBitStringBytes.length);
		sha1.doFinal(pubKeydigestBytes, 0);
		DEROctetString keyIdentifier = new DEROctetString(pubKeydigestBytes);

		return keyIdentifier;
	}

	/**
	 * This private API returns Authority Key Identifier Extension of Certificate
	 * 
	 * @param issuerPublicKey
	 * @param isCritical
	 * @return returns Authority Key Identifier Extension of Certificate
	 * @throws NXPCryptoException
	 */
	private static DERSequence getExtAuthorityKeyIdentifier(PublicKey issuerPublicKey, boolean isCritical)
			throws NXPCryptoException {

		try {
			DEROctetString keyIdentifier = getKeyIdentifierFromPublicKey(issuerPublicKey);
			// The key identifier is placed as [0] IMPLICIT inside AuthorityKeyIdentifier.
			// authorityCertIssuer and authorityCertSerialNumber are not included.
			DERTaggedObject aki = new DERTaggedObject(false, 0, keyIdentifier);

			ASN1EncodableVector akiVec = new ASN1EncodableVector();
			akiVec.add(aki);
			DERSequence akiSeq = new DERSequence(akiVec);

			ASN1EncodableVector authorityKeyIdentifier_ASN = new ASN1EncodableVector();
			authorityKeyIdentifier_ASN.add(Extension.authorityKeyIdentifier);
			addExtCriticalOption(isCritical, authorityKeyIdentifier_ASN);
			authorityKeyIdentifier_ASN.add(new DEROctetString(akiSeq));
			DERSequence authorityKeyIdentifier = new DERSequence(authorityKeyIdentifier_ASN);
			return authorityKeyIdentifier;
		} catch (IOException e) {

			throw new NXPCryptoException(e.getMessage(), e);
		}
	}

	/**
	 * This private API returns Subject Key Identifier Extension of Certificate
	 * 
	 * @param SubjectPublicKeyInfo
	 * @param isCritical
	 * @return Returns Subject Key Identifier Extension of Certificate
	 * @throws NXPCryptoException
	 */
	private static DERSequence getExtSubjectKeyIdentifier(ASN1Sequence SubjectPublicKeyInfo, boolean isCritical)
			throws NXPCryptoException {

		try {
			DEROctetString keyIdentifier = getKeyIdentifierFromSubjectPublicKeyInfo(SubjectPublicKeyInfo);

			ASN1EncodableVector subjectKeyIdentifier_ASN = new ASN1EncodableVector();
			subjectKeyIdentifier_ASN.add(Extension.subjectKeyIdentifier);
			addExtCriticalOption(isCritical, subjectKeyIdentifier_ASN);
			// Every extension value is carried in an OCTET STRING, so the encoded KeyIdentifier
			// OCTET STRING is wrapped in a second one.
			subjectKeyIdentifier_ASN.add(new DEROctetString(keyIdentifier));
			DERSequence subjectKeyIdentifier = new DERSequence(subjectKeyIdentifier_ASN);
			return subjectKeyIdentifier;
		} catch (IOException e) {

			throw new NXPCryptoException(e.getMessage(), e);
		}

	}

	/**
	 * This private API returns Key Usage Extension of Certificate
	 * 
	 * @param keyUsage String containing the key usage values separated by "|"
	 * @param isCritical Boolean indicating whether this extension is critical 
	 * @return Returns Key Usage Extension of Certificate
	 * @throws NXPCryptoException
	 */
	private static DERSequence getExtKeyUsage(String keyUsage, boolean isCritical) throws NXPCryptoException {

		try {		
			if ((null == keyUsage) || (keyUsage.isEmpty())) {
				throw new NXPCryptoException("Key Usage Value cannot be empty.");
			}
		
			byte[] kv = getKeyUsageValueFromString(keyUsage);
			
			// The 7 pad bits are fixed, so the bit string always carries both bytes, whichever
			// indices were given.
			DERBitString keyUsageBitString = new DERBitString(kv, 7);

			ASN1EncodableVector keyUsage_ASN = new ASN1EncodableVector();
			keyUsage_ASN.add(Extension.keyUsage);
			addExtCriticalOption(isCritical, keyUsage_ASN);
			keyUsage_ASN.add(new DEROctetString(keyUsageBitString));
			DERSequence KeyUsage = new DERSequence(keyUsage_ASN);
			return KeyUsage;
		} catch (IOException e) {

			throw new NXPCryptoException(e.getMessage(), e);
		}
	}

	private static byte [] getKeyUsageValueFromString(String keyUsage) throws NXPCryptoException {
		if ((null == keyUsage) || (keyUsage.isEmpty())) {
			throw new NXPCryptoException("Key Usage Value cannot be empty.");			
		}
		
		// Each entry must parse as an int. A space or an empty middle entry, as in "0||5", throws.
		// A trailing "|" is accepted because split drops trailing empty strings.
		String [] split = keyUsage.split("\\|");
		byte [] keyValue = new byte[2];
		for(int idx = 0; idx < split.length; idx++) {
			int bitIdx = -1;
			try {
				bitIdx = Integer.parseInt(split[idx]);				
			} catch(NumberFormatException e) {
				throw new NXPCryptoException(e.getMessage(), e);
			}
			
			// Indices 0 to 7 set a bit in the first byte through KEY_USAGE_VALUES_BITS[bitIdx].
			// Index 8 reuses entry 0 of the same table for the second byte. Indices from 9 up are
			// rejected because the bit string declares 7 unused bits, which leaves 16 - 7 = 9
			// usable bits. For example, "0|5|8" ORs entries 0 and 5 into byte 0 and entry 0 into
			// byte 1. A repeated index changes nothing because the bits are ORed.
			if((0 <= bitIdx) && (7 >= bitIdx)) {
				keyValue[0] |= X509CertificateConstants.KEY_USAGE_VALUES_BITS[bitIdx];
			} else if((8 <= bitIdx) && (15 >= bitIdx)) {
				if(bitIdx >= 9) {
					throw new NXPCryptoException("Invalid Key Usage value provided.");					
				}
				keyValue[1] |= X509CertificateConstants.KEY_USAGE_VALUES_BITS[bitIdx - 8];				
			} else {
				throw new NXPCryptoException("Invalid Key Usage value provided.");
			}
		}
		
		return keyValue;
	}

	/**
	 * This private API returns Extended Key Usage Extension of Certificate
	 * 
	 * @param isCritical The critical option value 
	 * @return Returns Extended Key Usage Extension of Certificate
	 * @throws NXPCryptoException
	 */
	private static DERSequence getExtExtendedKeyUsage(boolean isCritical) throws NXPCryptoException {

		try {
			ASN1EncodableVector EKU_ASN = new ASN1EncodableVector();
			// Extended Key Usage always carries the single serverAuthEKU entry, whatever certType
			// is.
			EKU_ASN.add(X509CertificateConstants.serverAuthEKU);
			DERSequence EKUSeq = new DERSequence(EKU_ASN);

			ASN1EncodableVector extendedKeyUsage_ASN = new ASN1EncodableVector();
			extendedKeyUsage_ASN.add(Extension.extendedKeyUsage);
			addExtCriticalOption(isCritical, extendedKeyUsage_ASN);
			extendedKeyUsage_ASN.add(new DEROctetString(EKUSeq));
			DERSequence extendedKeyUsage = new DERSequence(extendedKeyUsage_ASN);
			return extendedKeyUsage;
		} catch (IOException e) {

			throw new NXPCryptoException(e.getMessage(), e);
		}

	}

	/**
	 * This private API returns Basic Constraints Extension of Certificate
	 * 
	 * @param isPathLen
	 * @param pathLen
	 * @param isCritial
	 * @return Returns Basic Constraints Extension of Certificate
	 * @throws NXPCryptoException
	 */
	private static DERSequence getExtBasicConstraints(boolean isPathLen, long pathLen, boolean isCritial)
			throws NXPCryptoException {

		try {
			ASN1EncodableVector basicConstraintStructure_ASN = new ASN1EncodableVector();
			// cA is always TRUE, so this extension always marks a CA. pathLenConstraint is added
			// only when isPathLen is set, and pathLen is written as given.
			ASN1Boolean isCA = ASN1Boolean.getInstance(ASN1Boolean.TRUE);
			basicConstraintStructure_ASN.add(isCA);

			if (isPathLen) {
				ASN1Integer pathLenConstraint = new ASN1Integer(pathLen);
				basicConstraintStructure_ASN.add(pathLenConstraint);
			}

			DERSequence basicConstraintSeq = new DERSequence(basicConstraintStructure_ASN);
			ASN1EncodableVector basicConstraintExt = new ASN1EncodableVector();
			basicConstraintExt.add(Extension.basicConstraints);
			addExtCriticalOption(isCritial, basicConstraintExt);
			basicConstraintExt.add(new DEROctetString(basicConstraintSeq));
			DERSequence BasicConstraints = new DERSequence(basicConstraintExt);
			return BasicConstraints;
		} catch (Exception e) {

			throw new NXPCryptoException(e.getMessage(), e);
		}
	}

	/**
	 * This private API returns Certificate Policies Extension of Certificate
	 * 
	 * @param certRspRole       Policy OID of the certificate role
	 * @param isCritical        The critical option value
	 * @return Returns Certificate Policies Extension of Certificate
	 * @throws NXPCryptoException
	 */
	private static DERSequence getExtCertificatePolicies(ASN1ObjectIdentifier certRspRole,
			boolean isCritical) throws NXPCryptoException {

		try {
			ASN1EncodableVector certificatePoliciesExt_ASN = new ASN1EncodableVector();
			certificatePoliciesExt_ASN.add(Extension.certificatePolicies);
			addExtCriticalOption(isCritical, certificatePoliciesExt_ASN);
			// seq02 is one PolicyInformation holding only the policy OID, with no qualifiers.
			// seq01 is the CertificatePolicies SEQUENCE OF that contains it.
			DERSequence seq02 = new DERSequence(certRspRole);
			DERSequence seq01 = new DERSequence(seq02);
			DEROctetString str00 = new DEROctetString(seq01);
			certificatePoliciesExt_ASN.add(str00);
			DERSequence certificatePolicies = new DERSequence(certificatePoliciesExt_ASN);
			return certificatePolicies;
		} catch (Exception e) {
		
			throw new NXPCryptoException(e.getMessage(), e);
		}

	}

	/**
	 * This private API returns Subject Alternative Name Extension of Certificate
	 * 
	 * @param subjectAltNameBinaryCode extension hex value as String
	 * @param isCritical Boolean indicating whether this extension is critical
	 * @return Returns Subject AlternateName Extension of Certificate
	 */
	private static DERSequence getExtSubjectAlternateName(String subjectAltNameBinaryCode, boolean isCritical) {

		ASN1EncodableVector subjectAltname_ASN = new ASN1EncodableVector();
		subjectAltname_ASN.add(Extension.subjectAlternativeName);
		addExtCriticalOption(isCritical, subjectAltname_ASN);

		subjectAltname_ASN.add(new DEROctetString(HexUtil.hexStringToByteArray(subjectAltNameBinaryCode)));

		DERSequence SubjectAlternativeName = new DERSequence(subjectAltname_ASN);

		return SubjectAlternativeName;
	}

	/**
	 * This private API returns extension CRLDP of Certificate
	 * 
	 * @param cRLDPBinaryCode   extension hex value as String
	 * @param isCritical Boolean indicating whether this extension is critical
	 * @return Returns extension CRLDP of Certificate
	 */
	private static DERSequence getExtCRLDistributionPoints(String cRLDPBinaryCode, boolean isCritical) {

		ASN1EncodableVector CRLDP_ASN = new ASN1EncodableVector();
		CRLDP_ASN.add(Extension.cRLDistributionPoints);
		addExtCriticalOption(isCritical, CRLDP_ASN);
		CRLDP_ASN.add(new DEROctetString(HexUtil.hexStringToByteArray(cRLDPBinaryCode)));
		DERSequence cRLDistributionPoints = new DERSequence(CRLDP_ASN);

		return cRLDistributionPoints;
	}

	/**
	 * This private API returns Name Constraints Extension of Certificate 
	 * @param nameConstraintsBinaryCode extension hex value as String
	 * @param isCritical critical option
	 * @return Returns Name Constraints Extension of Certificate
	 */
	private static DERSequence getExtNameConstraints(String nameConstraintsBinaryCode, boolean isCritical) {

		ASN1EncodableVector nameConstraintsSeq = new ASN1EncodableVector();
		nameConstraintsSeq.add(Extension.nameConstraints);
		addExtCriticalOption(isCritical, nameConstraintsSeq);
		nameConstraintsSeq.add(new DEROctetString(HexUtil.hexStringToByteArray(nameConstraintsBinaryCode)));

		DERSequence nameConstraints = new DERSequence(nameConstraintsSeq);

		return nameConstraints;
	}

	/**
	 * This private API returns signature value of Certificate
	 * 
	 * @param issuer
	 *            Issuer ECCCrypto instance
	 * @param privateKey
	 *            private key in bytes
	 * @param tbsCertificate
	 *            Certificate part to be signed
	 * @param hashAlgo
	 *            Hash algorithm of the signature, "SHA-256" or "SHA-512"
	 * @return Returns signature value of Certificate
	 * @throws NXPCryptoException
	 */
	private static DERBitString generateCertificateSignature(ECCCrypto issuer, byte[] privateKey,
			DERSequence tbsCertificate, String hashAlgo) throws NXPCryptoException {

		try {
			byte[] tbsCertificateBytes = tbsCertificate.getEncoded();

			byte[] signPair = issuer.genSign(privateKey, tbsCertificateBytes, hashAlgo);

			// signPair is split into two equal halves, the first written as the r INTEGER and the
			// second as the s INTEGER, each with a one-byte length. For a 64-byte signPair each
			// element is 0x02 0x20 plus 32 bytes, 34 bytes in all, and the enclosing SEQUENCE is
			// 0x30 0x44 plus 68 bytes, 70 bytes in all. The one-byte length fields hold only while
			// the two elements total at most 127 bytes, that is while signPair is at most 122
			// bytes.
			byte signComponentTag = 0x02;
			int idx = 0;
			byte[] rSignElement = new byte[2 + signPair.length / 2];
			rSignElement[idx++] = signComponentTag;
			rSignElement[idx++] = (byte) (signPair.length / 2);
			System.arraycopy(signPair, 0, rSignElement, idx, signPair.length / 2);

			idx = 0;
			byte[] sSignElement = new byte[2 + signPair.length / 2];
			sSignElement[idx++] = signComponentTag;
			sSignElement[idx++] = (byte) (signPair.length / 2);
			System.arraycopy(signPair, signPair.length / 2, sSignElement, idx, signPair.length / 2);

			idx = 0;
			byte[] signField = new byte[2 + rSignElement.length + sSignElement.length];
			signField[idx++] = (byte) 0x30; // SEQUENCE tag of the ECDSA signature value
			signField[idx++] = (byte) (rSignElement.length + sSignElement.length); // SEQUENCE length

			System.arraycopy(rSignElement, 0, signField, idx, rSignElement.length);
			idx += rSignElement.length;
			System.arraycopy(sSignElement, 0, signField, idx, sSignElement.length);

			DERBitString signatureValue = new DERBitString(signField);

			return signatureValue;
		} catch (IOException e) {

			throw new NXPCryptoException(e.getMessage(), e);
		}
	}

	/**
	 * This private API adds critical option to certificate extension
	 * 
	 * @param isCritial
	 *            critical option
	 * @param certExtension
	 *            certificate extension
	 */
	private static void addExtCriticalOption(boolean isCritial, ASN1EncodableVector certExtension) {

		// DER does not encode a field whose value equals its DEFAULT, and critical defaults to
		// FALSE. The flag is therefore written only when true, and its absence means non-critical.
		if (isCritial) {
			certExtension.add(ASN1Boolean.TRUE);
		}
	}

	/**
	 * This private API returns Signature Algorithm OID.
	 * 
	 * @param signAlgorithm Signature Algorithm
	 * @return Returns Signature Algorithm OID
	 * @throws NXPCryptoException
	 */
	private static String getSignatureAlgorithmOID(String signAlgorithm) throws NXPCryptoException {
		// Matching ignores case. The two OIDs are ecdsa-with-SHA256 and ecdsa-with-SHA512.
		if (X509CertificateConstants.SIGNATURE_ALGORITHM_256.equalsIgnoreCase(signAlgorithm)) {
			return X509CertificateConstants.SIGNATURE_ALGORITHM_256_OID;
		} else if (X509CertificateConstants.SIGNATURE_ALGORITHM_512.equalsIgnoreCase(signAlgorithm)) {
			return X509CertificateConstants.SIGNATURE_ALGORITHM_512_OID;
		} else {
			throw new NXPCryptoException("Signature algorithm not supported.");
		}
	}

	/**
	 * This private API returns Certificate Policies ASN.1 OID
	 * 
	 * @param certType Certificate Type
	 * @return Returns Certificate Policies ASN.1 OID
	 * @throws NXPCryptoException
	 */
	private static ASN1ObjectIdentifier getCertificatePoliciesByCertificateType(String certType)
			throws NXPCryptoException {

		// Matching ignores case, so "dptls" and "DPTls" select the same role. A null certType
		// falls through to the exception.
		if (X509CertificateConstants.CERT_TYPE_CI.equalsIgnoreCase(certType)) {
			return X509CertificateConstants.certRspRoleCI;
		} else if (X509CertificateConstants.CERT_TYPE_EUM.equalsIgnoreCase(certType)) {
			return X509CertificateConstants.certRspRoleEUM;
		} else if (X509CertificateConstants.CERT_TYPE_EUICC.equalsIgnoreCase(certType)) {
			return X509CertificateConstants.certRspRoleEUICC;
		} else if (X509CertificateConstants.CERT_TYPE_DPpb.equalsIgnoreCase(certType)) {
			return X509CertificateConstants.certRspRoleDPpb;
		} else if (X509CertificateConstants.CERT_TYPE_DPauth.equalsIgnoreCase(certType)) {
			return X509CertificateConstants.certRspRoleDPauth;
		} else if (X509CertificateConstants.CERT_TYPE_DP_TLS.equalsIgnoreCase(certType)) {
			return X509CertificateConstants.certRspRoleDPTls;
		} else if (X509CertificateConstants.CERT_TYPE_DSauth.equalsIgnoreCase(certType)) {
			return X509CertificateConstants.certRspRoleDSauth;
		} else if (X509CertificateConstants.CERT_TYPE_DS_TLS.equalsIgnoreCase(certType)) {
			return X509CertificateConstants.certRspRoleDSTls;
		} else {
			throw new NXPCryptoException("Certificate type " + certType + " not supported.");
		}
	}

	/**
	 * This private API returns the certificate OID string for the certificate type
	 * 
	 * @param certType Certificate Type
	 * @return Returns certificate OID string
	 * @throws NXPCryptoException
	 */
	private static String getCertificateOidByCertificateType(String certType) throws NXPCryptoException {

		if (X509CertificateConstants.CERT_TYPE_CI.equalsIgnoreCase(certType)) {
			return X509CertificateConstants.CERT_REGISTERED_OID_CI;
		} else if (X509CertificateConstants.CERT_TYPE_EUM.equalsIgnoreCase(certType)) {
			return X509CertificateConstants.CERT_REGISTERED_OID_EUM;
		} else if (X509CertificateConstants.CERT_TYPE_EUICC.equalsIgnoreCase(certType)) {
			return null;
		} else if (X509CertificateConstants.CERT_TYPE_DPpb.equalsIgnoreCase(certType)) {
			return X509CertificateConstants.CERT_REGISTERED_OID_SMDP_Plus;
		} else if (X509CertificateConstants.CERT_TYPE_DPauth.equalsIgnoreCase(certType)) {
			return X509CertificateConstants.CERT_REGISTERED_OID_SMDP_Plus;
		} else if (X509CertificateConstants.CERT_TYPE_DP_TLS.equalsIgnoreCase(certType)) {
			return X509CertificateConstants.CERT_REGISTERED_OID_SMDP_Plus;
		} else if (X509CertificateConstants.CERT_TYPE_DSauth.equalsIgnoreCase(certType)) {
			return X509CertificateConstants.CERT_REGISTERED_OID_SMDS;
		} else if (X509CertificateConstants.CERT_TYPE_DS_TLS.equalsIgnoreCase(certType)) {
			return X509CertificateConstants.CERT_REGISTERED_OID_SMDS;
		} else {
			throw new NXPCryptoException("Certificate type " + certType + " not supported.");
		}
	}

}
