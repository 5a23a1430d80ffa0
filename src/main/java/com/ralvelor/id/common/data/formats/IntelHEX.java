package com.ralvelor.id.common.data.formats;

import com.ralvelor.id.jc.utils.HexUtil;

import java.util.ArrayList;

/**
 * Reader for the Intel HEX format: one data record for each record of type 00, at its
 * absolute address (types 02 and 04 set the segment and the upper linear address).
 */
public class IntelHEX {

    private static final int TYPE_DATA = 0x00;
    private static final int TYPE_END_OF_FILE = 0x01;
    private static final int TYPE_EXTENDED_SEGMENT_ADDRESS = 0x02;
    private static final int TYPE_START_SEGMENT_ADDRESS = 0x03;
    private static final int TYPE_EXTENDED_LINEAR_ADDRESS = 0x04;
    private static final int TYPE_START_LINEAR_ADDRESS = 0x05;

    private DataRecord[] records = null;

    /**
     * The data of one data record and the absolute address of its first byte.
     */
    public static class DataRecord {
        public int firstAddress;
        public byte[] data;
    }

    /**
     * Reads the lines of an Intel HEX file; blank lines are skipped and reading stops at the
     * end of file record.
     *
     * @param lines the lines of the file
     * @return false when a line is not a valid record (start code, hex, length, checksum or type)
     */
    public boolean readIntelHex(String[] lines) {
        ArrayList<DataRecord> dataRecords = new ArrayList<DataRecord>();
        int baseAddress = 0;
        records = null;
        for (String line : lines) {
            if ((line == null) || line.trim().isEmpty()) {
                continue;
            }
            line = line.trim();
            if (!line.startsWith(":")) {
                return false;
            }
            byte[] record = HexUtil.hexStringToByteArray(line.substring(1));
            if ((record == null) || (record.length < 5) || (record.length != (record[0] & 0xFF) + 5)) {
                return false;
            }
            int checksum = 0;
            for (byte b : record) {
                checksum += b;
            }
            if ((checksum & 0xFF) != 0) {
                return false;
            }
            int address = ((record[1] & 0xFF) << 8) | (record[2] & 0xFF);
            byte[] data = new byte[record.length - 5];
            System.arraycopy(record, 4, data, 0, data.length);
            switch (record[3]) {
            case TYPE_DATA:
                DataRecord dataRecord = new DataRecord();
                dataRecord.firstAddress = baseAddress + address;
                dataRecord.data = data;
                dataRecords.add(dataRecord);
                break;
            case TYPE_END_OF_FILE:
                records = dataRecords.isEmpty() ? null : dataRecords.toArray(new DataRecord[0]);
                return true;
            case TYPE_EXTENDED_SEGMENT_ADDRESS:
            case TYPE_EXTENDED_LINEAR_ADDRESS:
                if (data.length != 2) {
                    return false;
                }
                baseAddress = (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) << (record[3] == TYPE_EXTENDED_LINEAR_ADDRESS ? 16 : 4);
                break;
            case TYPE_START_SEGMENT_ADDRESS:
            case TYPE_START_LINEAR_ADDRESS:
                break;
            default:
                return false;
            }
        }
        records = dataRecords.isEmpty() ? null : dataRecords.toArray(new DataRecord[0]);
        return true;
    }

    /**
     * Returns the data records read, or null when there is no data.
     */
    public DataRecord[] getRecords() {
        return records;
    }
}
