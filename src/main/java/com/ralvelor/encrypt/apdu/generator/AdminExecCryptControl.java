package com.ralvelor.encrypt.apdu.generator;

import com.ralvelor.id.common.data.formats.IntelHEX;
import com.ralvelor.id.jc.utils.HexUtil;

import java.io.File;
import java.io.InputStream;

/**
 * This abstract class provides methods to generate/encrypt/decrypt ADMINEXEC APDU commands.
 * Within an ADMINEXEC APDU command a memory chunk (i.e. a patch) will be changed.<br>
 * <br>
 * The concrete encoding and encryption/decryption of the ADMINEXEC APDUs is provided
 * by the sub-classes. Patch data to encrypt is given in INTEL-HEX format.
 */
public abstract class AdminExecCryptControl {

    protected IntelHEX.DataRecord[] records = null;
    private static final byte INS_WRITE = (byte) 0xD6;


    /**
     * Encrypt ADMINEXEC APDUs according to the given patch in provided Intel-HEX format.
     *
     * @param patchId                   {@link String} {@code patchId}<br>
     *                                  Defines the ID of this patch.<br>
     *                                  Reference to the the patch.<br>
     *                                  Mandatory in the APDU structure.<br>
     * @param fixedApduLength           {@link String} {@code fixedApduLength}<br>
     *                                  Defines the maximum length of each APDU command encrypted.<br>
     *                                  It is not allowed to generate ADMINEXEC APDUs with a total
     *                                  length greater than that given value.
     * @param root_key_admin            {@link String} {@code root_key_admin}<br>
     *                                  This key is used to decrypt/encrypt the command.<br>
     *                                  It is a 16 bytes long hex string (i.e. 32 characters long).
     * @param inputIntelHex             {@link String} {@code inputIntelHex}<br>
     *                                  The content of an INTEL-HEX file.
     * @throws Exception
     */
    public abstract void encryptedPatchFile(String patchId, String fixedApduLength, String root_key_admin, InputStream inputIntelHex) throws Exception;

    public abstract void encryptedPatchFile(String patchId, String fixedApduLength, String root_key_admin, File inputIntelHex) throws Exception;

    public abstract void encryptedPatchFile(String patchId, String fixedApduLength, String root_key_admin, String inputIntelHex) throws Exception;

    /**
     * Returns the array of the encrypted APDU commands.
     *
     * @return <code>{@link String}[]</code>
     *         The array of encrypted APDU commands.
     */
    public abstract String[] getEncryptedPatch();

    /**
     * Generate/Encrypt the ADMINEXEC APDU for the given patch.
     *
     * @param patchId                   {@link String} {@code patchId}<br>
     *                                  Defines the ID of this patch.<br>
     *                                  Reference to the the patch.<br>
     *                                  Mandatory in the APDU structure.<br>
     * @param root_key_admin            {@link String} {@code root_key_admin}<br>
     *                                  This key is used to decrypt/encrypt the command.<br>
     *                                  It is a 16 bytes long hex string (i.e. 32 characters long).
     * @param inputLine                 {@link String} {@code inputLine}<br>
     *                                  The patch binary data as a hex string.
     * @return <code>{@link String}</code>
     *                                  The resulting encrypted ADMINEXEC APDU.
     * @throws Exception
     */
    public abstract String encryptPatchLine(String patchId, String root_key_admin, String inputLine) throws Exception;

    /**
     * Decrypt/Parse encrypted ADMINEXEC APDU.
     *
     * @param patchId                   {@link String} {@code patchId}<br>
     *                                  Defines the ID of this patch.<br>
     *                                  Reference to the the patch.<br>
     *                                  Mandatory in the APDU structure.<br>
     * @param root_key_admin            {@link String} {@code root_key_admin}<br>
     *                                  This key is used to decrypt/encrypt the command.<br>
     *                                  It is a 16 bytes long hex string (i.e. 32 characters long).
     * @param patchFileName             {@link String} {@code patchFileName}<br>
     *                                  Name of the file with the encrypted ADMINEXEC APDU command(s).
     * @return <code>{@link String}[]</code>
     *                                  The array of the parsed/decrypted ADMINEXEC APDU commands.
     * @throws Exception
     */
    public abstract String[] decryptPatchFile(String patchId, String root_key_admin, String patchFileName) throws Exception;

    /**
     * Decrypt/Parse single encrypted ADMINEXEC APDU.
     *
     * @param patchId                   {@link String} {@code patchId}<br>
     *                                  Defines the ID of this patch.<br>
     *                                  Reference to the the patch.<br>
     *                                  Mandatory in the APDU structure.<br>
     * @param root_key_admin            {@link String} {@code root_key_admin}<br>
     *                                  This key is used to decrypt/encrypt the command.<br>
     *                                  It is a 16 bytes long hex string (i.e. 32 characters long).
     * @param encryptedPatchLine        {@link String} {@code encryptedPatchLine}<br>
     *                                  A single APDU command with an encrypted patch.
     * @return <code>{@link String}</code>
     *                                  The parsed/decrypted ADMINEXEC APDU commands.
     * @throws Exception
     */
    public abstract String decryptPatchLine(String patchId, String root_key_admin, String encryptedPatchLine) throws Exception;

    /**
     * Returns the header for the given starting address and data length information.
     *
     * @param startadr      {@code startadr} Start address for the header generation.
     * @param datalen       {@code datalen}  Length information for generating the header.
     * @return <code>{@link String}</code>
     *         Generated header for the given start address and length information.
     */
    protected String buildHeader(int startadr, int datalen) {
        byte[] header = new byte[5];

        header[0] = (byte) ((startadr >> 16) & 0xFF);
        header[1] = INS_WRITE;
        header[2] = (byte) ((startadr >> 8) & 0xFF);
        header[3] = (byte) (startadr & 0xFF);
        header[4] = (byte) (datalen & 0xFF);
        return HexUtil.byteArrayToHexString(header);
    }
}
