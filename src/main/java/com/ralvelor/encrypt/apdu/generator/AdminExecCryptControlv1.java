package com.ralvelor.encrypt.apdu.generator;

import com.ralvelor.id.common.data.formats.IntelHEX;
import com.ralvelor.id.common.fileio.FileIO;
import com.ralvelor.id.jc.utils.HexUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * This Controller can generate/encrypt/decrypt ADMINEXEC (SaRv1) APDUs.
 * Within an ADMINEXEC APDU command a memory chunk (i.e. a patch) will be changed.<br>
 * This functionality provides methods to encrypt given unencrypted patch data provided in
 * INTEL-HEX format.
 * 
 * Encryption is Triple DES in CBC mode without padding, using a 16 bytes ADMIN-Root key.<br>
 * The plain data of each ADMINEXEC APDU consists of the magic bytes, the Patch-ID and the
 * write APDU, filled up with zeros to a multiple of 8 bytes.
 */
public class AdminExecCryptControlv1 extends AdminExecCryptControl {

    private static final int ADMIN_ROOT_KEY_LENGTH = 16;
    private static final int MIN_APDU_LENGTH = 21;                               // 5 header bytes + (8 + 1 data byte, padded to 16)
    private static final int MAX_APDU_LENGTH = 255;
    private static final int HIGHEST_VALID_ADDRESS = 0xCFFFFF;                   // Highest valid address -> Security Row not allowed!
    private static final String MAGIC_BYTES = "CAFE";                            // Inserted in plain data
    private static final byte[] ADMINEXEC_HEADER = HexUtil.hexStringToByteArray("0020000000");
    private static final int LC = 4;                                             // Offset of the Lc byte in the APDU header

    private String patchId;
    private String adminRootKey;
    private IntelHEX.DataRecord[] records;
    private int fixedApduLength;
    private Cipher tripleDesCipherCbc;
    private SecretKey encryptionKey;
    private String[] encryptedPatchValues;
    private String encryptedPatchLine;
    public static final String DEFAULT_ENCODING = "UTF-8";

    // ***
    // Start of overwritten methods.
    // ***

    @Override
    public void encryptedPatchFile(String patchId, String fixedApduLength, String root_key_admin, InputStream inputIntelHex) throws Exception {
        validatePatchId(patchId);
        validateFixedApduLength(fixedApduLength);
        validateAdminRootKey(root_key_admin);
        validateIntelHexFile(inputIntelHex);
        initCrypto(adminRootKey, Cipher.ENCRYPT_MODE);
        encryptedPatchValues = convertIntelHexAndEncrypt();
    }

    @Override
    public void encryptedPatchFile(final String patchId, final String fixedApduLength, final String root_key_admin, File inputIntelHex) throws Exception {
        try (InputStream in = new FileInputStream(inputIntelHex)) {
            encryptedPatchFile(patchId, fixedApduLength, root_key_admin, in);
        }

    }

    @Override
    public void encryptedPatchFile(final String patchId, final String fixedApduLength, final String root_key_admin, final String inputIntelHex) throws Exception {
        try (InputStream in = new FileInputStream(inputIntelHex)) {
            encryptedPatchFile(patchId, fixedApduLength, root_key_admin, in);
        }
    }

    @Override
    public String encryptPatchLine(String patchId, String root_key_admin, String inputLine) throws Exception {
        String result;

        validatePatchId(patchId);
        validateAdminRootKey(root_key_admin);
        validateInputLine(inputLine);
        initCrypto(adminRootKey, Cipher.ENCRYPT_MODE);
        result = getAdminExecApdu(getDataForEncryption(inputLine));
        return result;
    }

    @Override
    public String[] decryptPatchFile(String patchId, String root_key_admin, String patchFileName) throws Exception {
        String input[];
        String output[];
        validatePatchId(patchId);
        validateAdminRootKey(root_key_admin);
        input = FileIO.readText(patchFileName);
        if (input == null) {
            throw new Exception("Input file '" + patchFileName + "contains no data for decryption!");
        }
        output = new String[input.length];
        for (int i = 0; i < input.length; i++) {
            try {
                // exception will be thrown if line is not valid
                validateEncryptedPatchLine(input[i]);
                // no exception, so a valid line
                initCrypto(adminRootKey, Cipher.DECRYPT_MODE);
                // if this line does not decrypt correctly, an exception is thrown
                output[i] = decryptLine();
            } catch (Exception e) {
                // line cannot be decrypted, just copy line and parse the next one
                output[i] = input[i];
            }
        }
        return output;
    }

    @Override
    public String decryptPatchLine(String patchId, String root_key_admin, String encryptedPatchLine) throws Exception {
        String output = null;
        validatePatchId(patchId);
        validateAdminRootKey(root_key_admin);
        validateEncryptedPatchLine(encryptedPatchLine);
        initCrypto(adminRootKey, Cipher.DECRYPT_MODE);
        output = decryptLine();
        return output;
    }

    // ***
    // Here starts the convenience area.
    // ***

    /**
     * Returns the size of the array of the encrypted APDU commands.
     *
     * @return <code>int</code>
     *         The size of the array of encrypted APDU commands.
     */
    public int getEncryptedPatchSize() {
        if (encryptedPatchValues == null) {
            return 0;
        }
        return encryptedPatchValues.length;
    }

    /**
     * Returns the array of the encrypted APDU commands.
     *
     * @return <code>{@link String}[]</code>
     *         The array of encrypted APDU commands.
     */
    @Override
    public String[] getEncryptedPatch() {
        return encryptedPatchValues;
    }

    // ***
    // Here starts the heavy-lifting area.
    // ***

    /**
     * Validate the given Patch-ID.
     */
    private void validatePatchId(String patchId) throws Exception {
        if (patchId == null) {
            throw new Exception("Invalid Patch-ID given");
        }
        if ((patchId.length() > 2) || (patchId.length() < 1)) {
            throw new Exception("Invalid Patch-ID given");
        }
        if (patchId.length() == 1) {
            patchId = "0" + patchId;
        }
        if (HexUtil.hexStringToByteArray(patchId) != null) {
            this.patchId = patchId.toUpperCase();
        } else {
            throw new Exception("Invalid Patch-ID given: '" + patchId + "'");
        }
    }

    /**
     * Validate the given length of the maximum APDU command.
     */
    private void validateFixedApduLength(String fixedApduLength) throws Exception {
        int fixedApduLengthInt;

        if (fixedApduLength == null) {
            throw new Exception("Value of maximum APDU length not valid");
        }
        if ((fixedApduLength.length() < 1) || (fixedApduLength.length() > 3)) {
            throw new Exception("Value of maximum APDU length not valid: '" + fixedApduLength + "'");
        }
        try {
            fixedApduLengthInt = Integer.valueOf(fixedApduLength).intValue();
        } catch (Exception e) {
            throw new Exception("Value of maximum APDU length not valid: '" + fixedApduLength + "'");
        }
        if ((fixedApduLengthInt >= MIN_APDU_LENGTH) && (fixedApduLengthInt <= MAX_APDU_LENGTH)) {
            this.fixedApduLength = fixedApduLengthInt;
        } else {
            throw new Exception("Maximum APDU length not valid: '" + String.valueOf(fixedApduLengthInt));
        }
    }

    /**
     * Validate the given Admin-Root key for encryption/decryption.
     */
    private void validateAdminRootKey(String adminRootKey) throws Exception {
        if (adminRootKey == null) {
            throw new Exception("Invalid ADMIN-Root key given");
        }
        if (adminRootKey.length() != (ADMIN_ROOT_KEY_LENGTH * 2)) {
            throw new Exception("Invalid ADMIN-Root key given: '" + adminRootKey + "'");
        }
        if (HexUtil.hexStringToByteArray(adminRootKey) == null) {
            throw new Exception("Invalid ADMIN-Root key given: '" + adminRootKey + "'");
        }
        this.adminRootKey = adminRootKey;
    }

    /**
     * Validate the given INTEL-HEX file while converting it into a patch.
     */
    private void validateIntelHexFile(InputStream inputIntelHex) throws Exception {
        IntelHEX intelHex;
        BufferedReader strIn;
        ArrayList<String> lines;
        String allLines[];

        intelHex = new IntelHEX();
        strIn = new BufferedReader(new InputStreamReader(inputIntelHex, DEFAULT_ENCODING));
        lines = new ArrayList<String>();
        while (strIn.ready()) {
            lines.add(strIn.readLine());
        }
        strIn.close();
        // convert ArrayList back into an array
        allLines = new String[lines.size()];
        for (int idx = 0; idx < lines.size(); idx++) {
            allLines[idx] = lines.get(idx);
        }
        // now validate it
        if (!(intelHex.readIntelHex(allLines))) {
            throw new Exception("Invalid INTEL-HEX file given");
        }
        this.records = intelHex.getRecords();
        if (records == null) {
            throw new Exception("INTEL-HEX file does not contain any valid data");
        }
        // currently it just validates, that there are no data in security row
        for (int r = 0; r < records.length; r++) {
            if (records[r].firstAddress + records[r].data.length - 1 > HIGHEST_VALID_ADDRESS) {
                throw new Exception("INTEL-HEX file contains invalid addresses (e.g. 'Security Row')");
            }
        }
    }
    
    /**
     * Validate the given data line for encryption.
     */
    private void validateInputLine(String inputLine) throws Exception {
        int len;
        byte[] tmpInputData;
        if (inputLine == null) {
            throw new Exception("No data given for encryption!");
        }
        if ((len = inputLine.length()) == 0) {
            throw new Exception("No data given for encryption!");
        }
        if ((len % 2) != 0) {
            throw new Exception("Input data '" + inputLine + "' not valid");
        }
        tmpInputData = HexUtil.hexStringToByteArray(inputLine);
        if (tmpInputData == null) {
            throw new Exception("Input data  '" + inputLine + "' contains some invalid characters");
        }
    }

    /**
     * Initialize the crypto functions for encryption/decryption of data.
     */
    private void initCrypto(String adminRootKey, int mode) throws Exception {
        byte[] keyDataToUse;
        Cipher tripleDesCipherCbc;
        SecretKeyFactory secretKeyFactory;
        SecretKey clientServerKey;
        byte[] ivbytes = { 0, 0, 0, 0, 0, 0, 0, 0 };
        DESedeKeySpec tripleDESKeySpec;

        // ***
        // Create the key spec.
        secretKeyFactory = SecretKeyFactory.getInstance("DESede");
        // The Triple-DES implementation in the Java Cryptography Extension (JCE) expects the key to be 24 bytes long.
        keyDataToUse = HexUtil.hexStringToByteArray(adminRootKey);
        // Pad the key to 24 bytes
        keyDataToUse = padKeyData(keyDataToUse);
        // create the key spec and the actual key
        tripleDESKeySpec = new DESedeKeySpec(keyDataToUse);
        clientServerKey = secretKeyFactory.generateSecret(tripleDESKeySpec);
        this.encryptionKey = clientServerKey;
        // ***
        // Create the cipher
        tripleDesCipherCbc = Cipher.getInstance("DESede/CBC/NoPadding");
        tripleDesCipherCbc.init(mode, encryptionKey, new IvParameterSpec(ivbytes));
        this.tripleDesCipherCbc = tripleDesCipherCbc;
    }

    /**
     * Validate the given single encrypted patch line to decrypt it.
     */
    private void validateEncryptedPatchLine(String encryptedPatchLine) throws Exception {
        if (encryptedPatchLine == null) {
            throw new Exception("Given encrypted line does not contain any data!");
        }
        if ((encryptedPatchLine.length() / 2) < (ADMINEXEC_HEADER.length + 8)) {
            throw new Exception("Given encrypted line '" + encryptedPatchLine + "' not valid, at least 13 bytes required!");
        }
        if (((encryptedPatchLine.length() / 2) - 5) % 8 != 0) {
            throw new Exception("Given encrypted line '" + encryptedPatchLine + "' not valid, encrypted data must be block alligned (8 byte block size)!");
        }
        if (!(encryptedPatchLine.startsWith(HexUtil.byteArrayToHexString(ADMINEXEC_HEADER, 0, 4)))) {
            throw new Exception("Given encrypted line '" + encryptedPatchLine + "' not valid, encrypted data must start with 'ADMINEXEC' APDU header!");
        }
        this.encryptedPatchLine = encryptedPatchLine.substring(2 * ADMINEXEC_HEADER.length);
    }
    
    /**
     * Decrypts data with "Triple DES" in "CBC" mode and "no padding" (using the triple DES
     * cipher object in "decrypt" mode) and strips magic bytes, Patch-ID and trailing fill data.
     */
    private String decryptLine() throws Exception {
        byte[] tmpDecryptedData = null;
        String decryptedData = null;
        if (this.encryptedPatchLine == null) {
            throw new Exception("No data given for decryption!");
        }
        tmpDecryptedData = this.tripleDesCipherCbc.doFinal(HexUtil.hexStringToByteArray(this.encryptedPatchLine));
        if (tmpDecryptedData == null) {
            throw new Exception("Decryption of data '" + this.encryptedPatchLine + "' failed!");
        }
        decryptedData = HexUtil.byteArrayToHexString(tmpDecryptedData);
        if (decryptedData == null) {
            throw new Exception("Decryption of data '" + this.encryptedPatchLine + "' failed!");
        }
        if (decryptedData.length() < (MAGIC_BYTES.length() + LC)) {
            throw new Exception("Decryption of data '" + this.encryptedPatchLine + "' failed!");
        }
        if (!(decryptedData.startsWith(MAGIC_BYTES))) {
            throw new Exception("Decryption of data '" + this.encryptedPatchLine + "' failed (missing 'MAGIC BYTES', probably ADMIN_ROOT key invalid)!");
        }
        decryptedData = decryptedData.substring(MAGIC_BYTES.length());
        if (!(decryptedData.startsWith(this.patchId))) {
            throw new Exception("Decryption of data '" + this.encryptedPatchLine + "' failed (Invalid 'Patch-ID')!");
        }
        decryptedData = decryptedData.substring(patchId.length());
        // test if mandatory ADMINEXEC APDU command remains
        if (decryptedData.length() >= (5*2)) {
            // at least the header
            byte[] apdu = HexUtil.hexStringToByteArray(decryptedData);
            if ( (apdu != null) && (apdu.length >= (5 + (apdu[LC]&0xFF))) ) {
                // mandatory APDU command is here, remove the remaining data
                decryptedData = HexUtil.byteArrayToHexString(apdu, 0, 5 + (apdu[LC]&0xFF));
            }
        }
        return decryptedData;
    }
    
    /**
     * Convert the Intel-HEX data into its patch equivalent and encrypt its content
     * (optionally in several APDU commands).
     * Each chunk is encrypted as: [Magic_Bytes][patchId] + header (start address, data length) + data.
     * The data is split up into chunks so that each resulting APDU does not exceed
     * the length given by the "fixedApduLength" parameter.
     */
    private String[] convertIntelHexAndEncrypt() {
        int dataLength;
        int startAddress;
        int curDataPos;
        byte[] curData;
        int curDataLength;
        String dataForEncryption;
        ArrayList<String> adminExecApduList;
        String list[];
        int size;
        try {
            adminExecApduList = new ArrayList<String>();
            for (int r = 0; r < records.length; r++) {
                dataLength = records[r].data.length;
                startAddress = records[r].firstAddress;
                // curDataPos: moves through the data array, and split them into smaller packages.
                // curDataLength - length of each sub-array.
                // dataLength: countdown starting from the total data length
                curDataPos = 0;
                curDataLength = 0;
                while (dataLength > 0) {
                    curDataLength = calculateCurDataLength(dataLength);
                    dataLength -= curDataLength;
                    // Extract from the main data part the sub-part, whose size is given in curDataLength;
                    // The new sub-part is stored in the curData byte-array
                    curData = new byte[curDataLength];
                    System.arraycopy(records[r].data, curDataPos, curData, 0, curDataLength);
                    // Move the pointer for the next part of the main data part.
                    curDataPos += curDataLength;
                    // Concatenate the sub-part with the appropriate beginning block.
                    // buildHeader: form a start sequence with start address and LC.
                    // HexUtil.byteArrayToHexString: append the current part to the header.
                    dataForEncryption = getDataForEncryption(buildHeader(startAddress, curDataLength) + HexUtil.byteArrayToHexString(curData));
                    // Encrypt the (H + B) and store the result in adminExecApduList, which will be returned by this method.
                    adminExecApduList.add(getAdminExecApdu(dataForEncryption));
                    startAddress += curDataLength;
                }
            }
            if ((size = adminExecApduList.size()) == 0) {
                // no encrypted APDUs, just return null
                return null;
            }
            list = new String[size];
            // convert "ArrayList" into a String array
            for (int s = 0; s < size; s++) {
                list[s] = adminExecApduList.get(s);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * The full data chunks has to be split into smaller packages, and the
     * size of each package must fulfill the length restriction imposed by the
     * maximum APDU length:
     * 5 bytes ADMINEXEC header + (8 bytes + data length, rounded up to a multiple of 8).
     */
    private int calculateCurDataLength(int dataLength) {
        int paddedDataLen = 0;
        int neededDataLen = 0;
        for (; dataLength > 0;) {
            // pad the data length
            neededDataLen = 8 + dataLength;
            if ((neededDataLen % 8) != 0) {
                neededDataLen = ( ((neededDataLen) / 8) * 8) + 8;
            }
            // ADMINEXEC header has 5 byte,
            paddedDataLen = 5 + neededDataLen;
            if (paddedDataLen <= fixedApduLength) {
                //Data length fits in the package
                break;
            }
            // decrease the data length
            dataLength--;
        }
        // the current data length
        return dataLength;
    }

    /**
     * Get the pure data for the encryption.
     * Magic bytes and the patch Id is added to the raw data to generate the full data part
     * of the APDU command.
     */
    private String getDataForEncryption(String normalApdu) {
        StringBuffer dataForEncryption;
        int newLen;
        if (normalApdu == null) {
            return null;
        }
        dataForEncryption = new StringBuffer();
        dataForEncryption.append(MAGIC_BYTES);
        dataForEncryption.append(patchId);
        dataForEncryption.append(normalApdu);
        if (((dataForEncryption.length() / 2) % 8) != 0) {
            // fill remaining block with 0
            newLen = ((((dataForEncryption.length() / 2) / 8) * 8) + 8) * 2;
            while (dataForEncryption.length() < newLen) {
                dataForEncryption.append("0");
            }
        }
        return dataForEncryption.toString();
    }

    /**
     * Encrypt the given data (note that it does not get checked, if the
     * data conforms with the ADMINEXEC APDU) and prepend the ADMINEXEC header.
     */
    private String getAdminExecApdu(String data) {
        try {
            byte[] encryptedData = tripleDesCipherCbc.doFinal(HexUtil.hexStringToByteArray(data));
            byte[] adminexecApdu = new byte[ADMINEXEC_HEADER.length + encryptedData.length];
            System.arraycopy(ADMINEXEC_HEADER, 0, adminexecApdu, 0, ADMINEXEC_HEADER.length);
            adminexecApdu[LC] = (byte) (encryptedData.length & 0xFF);
            System.arraycopy(encryptedData, 0, adminexecApdu, ADMINEXEC_HEADER.length, encryptedData.length);
            return HexUtil.byteArrayToHexString(adminexecApdu);
        } catch (java.lang.RuntimeException e) {
            return null;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Construct the triple DES key from the ADMIN-Root key.
     * The "Triple-DES" implementation in the Java Cryptography Extension (JCE) expects
     * the key to be 24 bytes long.
     *
     * @param adminRootKey             {@code adminRootKey} Is spread to 24 bytes key,
     *                                 padding the missing bytes 16 to 24 with the first 8 bytes.
     * @return <code>byte[]</code>
     *         Key array of 24 bytes.
     * @throws <code>Exception</code>
     */
    private byte[] padKeyData(byte[] adminRootKey) throws Exception {
        byte[] adminRootKey24;
        adminRootKey24 = new byte[24];
        // use a 2 key triple DES: K3 = K1
        System.arraycopy(adminRootKey, 0, adminRootKey24, 0, ADMIN_ROOT_KEY_LENGTH);
        System.arraycopy(adminRootKey, 0, adminRootKey24, ADMIN_ROOT_KEY_LENGTH, ADMIN_ROOT_KEY_LENGTH / 2);
        return adminRootKey24;
    }
}
