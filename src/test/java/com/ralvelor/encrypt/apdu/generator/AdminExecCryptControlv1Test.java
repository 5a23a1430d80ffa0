/*
 * Drives AdminExecCryptControlv1 through whole Intel HEX patch files and single APDU lines,
 * encrypting and then decrypting with the same key and Patch-ID. Encrypting a file turns its data
 * records into wrapped APDUs, which are read back through getEncryptedPatch. Decrypting, from a
 * string or from an APDU file, must return the plain write commands. The failure test covers bad
 * keys and Patch-IDs, a wrong checksum, a forbidden address range and an APDU size too small for
 * any data.
 */
package com.ralvelor.encrypt.apdu.generator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ADMINEXEC patch encryption and decryption.
 */
class AdminExecCryptControlv1Test {

    private static final String KEY = "404142434445464748494A4B4C4D4E4F";
    private static final String PATCH_ID = "1";

    /**
     * JUnit creates a new empty folder for each test and removes it afterwards.
     */
    @TempDir
    Path folder;

    @Test
    void encryptsAnIntelHexFileIntoShortApdusAndDecryptsThemBack() throws Exception {
        Path hex = folder.resolve("patch.hex");
        // Records: an extended linear address, a 16-byte and a 4-byte data record, a blank line
        // and the end-of-file record. The blank line is expected to be skipped.
        Files.write(hex, Arrays.asList(":020000040001F9", ":10010000000102030405060708090A0B0C0D0E0F77",
                "", ":04020000DEADBEEFC2", ":00000001FF"));
        AdminExecCryptControlv1 control = new AdminExecCryptControlv1();
        // "21" caps each APDU at 21 bytes, that is 42 hex characters, as the loop below checks.
        control.encryptedPatchFile(PATCH_ID, "21", KEY, hex.toString());

        String[] apdus = control.getEncryptedPatch();
        // 20 data bytes give three APDUs. Each expected write carries at most 8 data bytes, so the
        // 16-byte record splits in two.
        assertEquals(3, control.getEncryptedPatchSize());
        for (String apdu : apdus) {
            assertTrue(apdu.length() <= 2 * 21, apdu);
            assertTrue(apdu.startsWith("00200000"), apdu);
            // Lc, in hex characters 8 and 9, must equal the byte count after the 5-byte header. A
            // 42-character APDU is 21 bytes and carries Lc 0x10.
            assertEquals(apdu.length() / 2 - 5, Integer.parseInt(apdu.substring(8, 10), 16));
        }
        // Each expected write has the header 01 D6, the 16-bit offset of its chunk (0x0100,
        // 0x0108, 0x0200) and its length, followed by the data.
        String[] writes = { "01D6010008" + "0001020304050607", "01D6010808" + "08090A0B0C0D0E0F",
                "01D6020004" + "DEADBEEF" };
        for (int i = 0; i < writes.length; i++) {
            assertEquals(writes[i], control.decryptPatchLine(PATCH_ID, KEY, apdus[i]));
        }

        // The File overload must produce the same APDUs as the path-string overload.
        AdminExecCryptControlv1 fromFile = new AdminExecCryptControlv1();
        fromFile.encryptedPatchFile(PATCH_ID, "21", KEY, new File(hex.toString()));
        assertArrayEquals(apdus, fromFile.getEncryptedPatch());

        List<String> lines = new ArrayList<String>(Arrays.asList(apdus));
        lines.add("not an ADMINEXEC APDU");
        Path apduFile = folder.resolve("patch.apdu");
        Files.write(apduFile, lines);
        // A line that is not an ADMINEXEC APDU is expected back unchanged.
        String[] decrypted = control.decryptPatchFile(PATCH_ID, KEY, apduFile.toString());
        assertArrayEquals(new String[] { writes[0], writes[1], writes[2], "not an ADMINEXEC APDU" }, decrypted);
    }

    @Test
    void encryptsOneLine() throws Exception {
        AdminExecCryptControlv1 control = new AdminExecCryptControlv1();
        // a Patch-ID in lower-case hex decrypts too
        String apdu = control.encryptPatchLine("a", KEY, "01D6010002AABB");
        // Lc 0x10: the 7-byte write becomes 16 encrypted bytes.
        assertTrue(apdu.startsWith("0020000010"), apdu);
        assertEquals("01D6010002AABB", control.decryptPatchLine("a", KEY, apdu));
        // A different Patch-ID must not decrypt.
        assertThrows(Exception.class, () -> control.decryptPatchLine("b", KEY, apdu));
        // another key does not give the magic bytes back
        assertThrows(Exception.class, () -> control.decryptPatchLine("a", "00" + KEY.substring(2), apdu));
    }

    @Test
    void refusesAnInvalidKeyPatchIdOrIntelHexFile() throws Exception {
        AdminExecCryptControlv1 control = new AdminExecCryptControlv1();
        // 'G' is not a hex digit.
        assertThrows(Exception.class, () -> control.encryptPatchLine(PATCH_ID, "G" + KEY.substring(1), "01D6010001AA"));
        // Dropping two hex characters leaves a 15-byte key.
        assertThrows(Exception.class, () -> control.encryptPatchLine(PATCH_ID, KEY.substring(2), "01D6010001AA"));
        // A Patch-ID that is not hex must be refused.
        assertThrows(Exception.class, () -> control.encryptPatchLine("X1", KEY, "01D6010001AA"));
        Path hex = folder.resolve("bad.hex");
        // checksum off by one
        Files.write(hex, Arrays.asList(":04020000DEADBEEFC3", ":00000001FF"));
        Exception e = assertThrows(Exception.class, () -> control.encryptedPatchFile(PATCH_ID, "21", KEY, hex.toString()));
        assertEquals("Invalid INTEL-HEX file given", e.getMessage());

        // the last bytes of this record lie in the security row, from 0xD00000 on
        Files.write(hex, Arrays.asList(":0200000400CF2B", ":10FFF800000102030405060708090A0B0C0D0E0F81", ":00000001FF"));
        e = assertThrows(Exception.class, () -> control.encryptedPatchFile(PATCH_ID, "21", KEY, hex.toString()));
        assertEquals("INTEL-HEX file contains invalid addresses (e.g. 'Security Row')", e.getMessage());
        // an APDU of 20 bytes cannot carry a single data byte
        Files.write(hex, Arrays.asList(":04020000DEADBEEFC2", ":00000001FF"));
        // The timeout turns a loop that never ends into a failure instead of a hung build.
        assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> assertThrows(Exception.class, () -> control.encryptedPatchFile(PATCH_ID, "20", KEY, hex.toString())));
    }
}
