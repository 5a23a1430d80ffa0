/*
 * Gives the domain parameters of four 256-bit elliptic curves as uppercase hex strings, plus each
 * curve's ASN.1 object identifier, both looked up by short name ignoring case. Each factory builds
 * a new instance, sets its fields directly, and then derives curveSize from the length of the
 * encoded generator. The two lookups test the same four names in the same order and throw
 * NXPCryptoException for any other name, including null, because equalsIgnoreCase returns false
 * for null. There are no setters, so an instance keeps the values its factory gave it.
 */
package com.ralvelor.crypto.util;

import com.ralvelor.exception.NXPCryptoException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

public class ECCurveParameters {

	public static final String NISTP256 = "NISTP256";
	public static final String BrainpoolP256r1 = "BPP256r1";
	public static final String BrainpoolP256t1 = "BPP256t1";
	public static final String FRP256V1 = "FRP256V1";
	
	/**
	 * This is the only identifier built here from a dotted string; the other three come from
	 * BouncyCastle's identifier classes.
	 */
	private static ASN1ObjectIdentifier FRP256V1_OID = new ASN1ObjectIdentifier("1.2.250.1.223.101.256.1");
			
	private String p_ecCurveParam;
	private String a_ecCurveParam;
	private String b_ecCurveParam;
	/**
	 * Hex of the generator point: a 04 prefix byte, then X, then Y, with each coordinate the same
	 * width as p.
	 */
	private String g_ecCurveParam;
	private String n_ecCurveParam;
	/**
	 * Byte length of one coordinate. It is never set by hand and always comes from
	 * calculateCurveSize.
	 */
	private short curveSize;

	public String getP_ecCurveParam() {
		return p_ecCurveParam;
	}
	
	public String getA_ecCurveParam() {
		return a_ecCurveParam;
	}

	public String getB_ecCurveParam() {
		return b_ecCurveParam;
	}
	
	public String getG_ecCurveParam() {
		return g_ecCurveParam;
	}
	
	public String getN_ecCurveParam() {
		return n_ecCurveParam;
	}
	
	public short getCurveSize() {
		return curveSize;
	}
	
	/**
	 * Needs g_ecCurveParam to be set first. Example: 130 hex chars / 2 = 65 bytes, minus the 1
	 * prefix byte = 64, / 2 = 32 bytes per coordinate. An odd-length string would be silently
	 * truncated by the integer division.
	 */
	private static short calculateCurveSize(ECCurveParameters curve) {
		return (short) (((curve.g_ecCurveParam.length()/2)-1)/2);
	}

	/**
	 * Matching ignores case, so "bpp256r1" selects brainpoolP256r1. Each call returns a new
	 * object.
	 */
	public static ECCurveParameters getCurveByName(final String curveName) throws NXPCryptoException {
		if(NISTP256.equalsIgnoreCase(curveName)) {
			return getCurveNISTP256();
		}else if(BrainpoolP256r1.equalsIgnoreCase(curveName)) {
			return getCurvebrainpoolP256r1();
		}else if(BrainpoolP256t1.equalsIgnoreCase(curveName)) {
			return getCurvebrainpoolP256t1();
		}else if(FRP256V1.equalsIgnoreCase(curveName)) {
			return getCurveFRP256V1();
		}

		//Not a supported curve
		throw new NXPCryptoException("EC Curve not supported.");
	}

	/**
	 * This must list the same names as getCurveByName. A curve added to only one of the two would
	 * resolve to parameters but not to an identifier, or the other way round.
	 */
	public static ASN1ObjectIdentifier getCurveOIDByName(final String curveName) throws NXPCryptoException {
		if(NISTP256.equalsIgnoreCase(curveName)) {
			return X9ObjectIdentifiers.prime256v1;
		}else if(BrainpoolP256r1.equalsIgnoreCase(curveName)) {
			return TeleTrusTObjectIdentifiers.brainpoolP256r1;
		}else if(BrainpoolP256t1.equalsIgnoreCase(curveName)) {
			return TeleTrusTObjectIdentifiers.brainpoolP256t1;
		}else if(FRP256V1.equalsIgnoreCase(curveName)) {
			return FRP256V1_OID;
		}
		//Not a supported curve
		throw new NXPCryptoException("EC Curve not supported.");
	}
	
	/**
	 * curveSize must be computed last, because it reads g_ecCurveParam.
	 */
	public static ECCurveParameters getCurveNISTP256() {
			
			ECCurveParameters nistP256 = new ECCurveParameters();
			
			nistP256.p_ecCurveParam = "FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF";
		    nistP256.a_ecCurveParam = "FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFC";
		    nistP256.b_ecCurveParam = "5AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B";
		    nistP256.g_ecCurveParam = "046B17D1F2E12C4247F8BCE6E563A440F277037D812DEB33A0F4A13945D898C2964FE342E2FE1A7F9B8EE7EB4A7C0F9E162BCE33576B315ECECBB6406837BF51F5";
		    nistP256.n_ecCurveParam = "FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551";
		    nistP256.curveSize = calculateCurveSize(nistP256);
			
			return nistP256;
		}
	/**
	 * Shares p and n with brainpoolP256t1; only a, b and g differ.
	 */
	public static ECCurveParameters getCurvebrainpoolP256r1() {
			ECCurveParameters brainpoolP256r1 = new ECCurveParameters();

			brainpoolP256r1.p_ecCurveParam = "A9FB57DBA1EEA9BC3E660A909D838D726E3BF623D52620282013481D1F6E5377";
			brainpoolP256r1.a_ecCurveParam = "7D5A0975FC2C3057EEF67530417AFFE7FB8055C126DC5C6CE94A4B44F330B5D9";
			brainpoolP256r1.b_ecCurveParam = "26DC5C6CE94A4B44F330B5D9BBD77CBF958416295CF7E1CE6BCCDC18FF8C07B6";
			brainpoolP256r1.g_ecCurveParam = "048BD2AEB9CB7E57CB2C4B482FFC81B7AFB9DE27E1E3BD23C23A4453BD9ACE3262547EF835C3DAC4FD97F8461A14611DC9C27745132DED8E545C1D54C72F046997";
			brainpoolP256r1.n_ecCurveParam = "A9FB57DBA1EEA9BC3E660A909D838D718C397AA3B561A6F7901E0E82974856A7";
			brainpoolP256r1.curveSize = calculateCurveSize(brainpoolP256r1);
			
			return brainpoolP256r1;
		}
	
	/**
	 * Here a = p - 3: p ends in 5377 and a ends in 5374. The same relation holds for the NIST
	 * curve (FFFF to FFFC) and for FRP256V1 (9C03 to 9C00).
	 */
	public static ECCurveParameters getCurvebrainpoolP256t1() {
			ECCurveParameters brainpoolP256t1 = new ECCurveParameters();

			brainpoolP256t1.p_ecCurveParam = "A9FB57DBA1EEA9BC3E660A909D838D726E3BF623D52620282013481D1F6E5377";
			brainpoolP256t1.a_ecCurveParam = "A9FB57DBA1EEA9BC3E660A909D838D726E3BF623D52620282013481D1F6E5374";
			brainpoolP256t1.b_ecCurveParam = "662C61C430D84EA4FE66A7733D0B76B7BF93EBC4AF2F49256AE58101FEE92B04";
			brainpoolP256t1.g_ecCurveParam = "04A3E8EB3CC1CFE7B7732213B23A656149AFA142C47AAFBC2B79A191562E1305F42D996C823439C56D7F7B22E14644417E69BCB6DE39D027001DABE8F35B25C9BE";
			brainpoolP256t1.n_ecCurveParam = "A9FB57DBA1EEA9BC3E660A909D838D718C397AA3B561A6F7901E0E82974856A7";
			brainpoolP256t1.curveSize = calculateCurveSize(brainpoolP256t1);
			
			return brainpoolP256t1;
		}
	
	public static ECCurveParameters getCurveFRP256V1() {
		ECCurveParameters FRP256V1 = new ECCurveParameters();
		
		FRP256V1.p_ecCurveParam = "F1FD178C0B3AD58F10126DE8CE42435B3961ADBCABC8CA6DE8FCF353D86E9C03";
		FRP256V1.a_ecCurveParam = "F1FD178C0B3AD58F10126DE8CE42435B3961ADBCABC8CA6DE8FCF353D86E9C00";
		FRP256V1.b_ecCurveParam = "EE353FCA5428A9300D4ABA754A44C00FDFEC0C9AE4B1A1803075ED967B7BB73F";
		FRP256V1.g_ecCurveParam = "04B6B3D4C356C139EB31183D4749D423958C27D2DCAF98B70164C97A2DD98F5CFF6142E0F7C8B204911F9271F0F3ECEF8C2701C307E8E4C9E183115A1554062CFB";
		FRP256V1.n_ecCurveParam = "F1FD178C0B3AD58F10126DE8CE42435B53DC67E140D2BF941FFDD459C6D655E1";
		FRP256V1.curveSize = calculateCurveSize(FRP256V1);

		return FRP256V1;
	}
}
