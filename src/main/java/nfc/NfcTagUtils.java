package nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import java.io.IOException;
import java.util.Arrays;

import logging.Logger;

/**
 * ISO 15693 (NFC-V) commands to the box tags. Every command is sent with the high data rate flag;
 * a response starts with the status byte, 0 for success. A tag that can't be reached answers
 * {@link #ERROR}. The record is the check that the tag is read for; the extended format of
 * larger tags is taken from it.
 */
public final class NfcTagUtils {
    /** Status byte of a command that failed before the tag answered. */
    public static final byte[] ERROR = {0x01};

    private static final byte FLAG_HIGH_DATA_RATE = 0x02;
    private static final byte FLAG_PROTOCOL_EXTENSION = 0x08;
    private static final byte GET_SYSTEM_INFO = 0x2B;
    private static final byte GET_SYSTEM_INFO_EXTENDED = 0x3B;
    private static final byte WRITE_SINGLE_BLOCK = 0x21;
    private static final byte PRESENT_PASSWORD = (byte) 0xB3;
    private static final byte MANUFACTURER_ST = 0x02;
    private static final int BLOCK_SIZE = 4;
    /** Where writeWithPassword puts its data: block 0 is the tag's own, block 1 the multicall time. */
    private static final byte DATA_BLOCK = 0x02;

    private NfcTagUtils() {
    }

    /** The tag's system information, which holds its UID (see NfcUtils.parseTag). */
    public static byte[] readUid(Tag tag, CheckInRecord record) {
        byte[] command = record.isExtendedFormat()
                ? new byte[]{FLAG_HIGH_DATA_RATE | FLAG_PROTOCOL_EXTENSION, GET_SYSTEM_INFO_EXTENDED}
                : new byte[]{FLAG_HIGH_DATA_RATE, GET_SYSTEM_INFO};
        return transceive(tag, command);
    }

    /** Writes the bytes into the blocks from the given one on; answers the last write's response. */
    public static byte[] writeMulticall(Tag tag, byte block, byte[] data, CheckInRecord record) {
        return writeBlocks(tag, block, data);
    }

    /** Presents the password (number 1), then writes the data from block 2 on. */
    public static byte[] writeWithPassword(Tag tag, byte[] password, byte[] data, CheckInRecord record) {
        byte[] response = authenticate(tag, (byte) 1, password, record);
        if (response[0] != 0) {
            return response;
        }
        return writeBlocks(tag, DATA_BLOCK, data);
    }

    /** Presents the four password bytes under the given password number. */
    public static byte[] authenticate(Tag tag, byte passwordNumber, byte[] password, CheckInRecord record) {
        byte[] command = new byte[4 + password.length];
        command[0] = FLAG_HIGH_DATA_RATE;
        command[1] = PRESENT_PASSWORD;
        command[2] = MANUFACTURER_ST;
        command[3] = passwordNumber;
        System.arraycopy(password, 0, command, 4, password.length);
        return transceive(tag, command);
    }

    /** Writes the payload from the block that the key's last byte names on. */
    public static byte[] writeBlock(Tag tag, byte[] key, byte[] payload, CheckInRecord record) {
        return writeBlocks(tag, key[key.length - 1], payload);
    }

    private static byte[] writeBlocks(Tag tag, byte firstBlock, byte[] data) {
        byte[] response = ERROR;
        for (int offset = 0; offset < data.length; offset += BLOCK_SIZE) {
            byte[] command = new byte[3 + BLOCK_SIZE];
            command[0] = FLAG_HIGH_DATA_RATE;
            command[1] = WRITE_SINGLE_BLOCK;
            command[2] = (byte) (firstBlock + offset / BLOCK_SIZE);
            byte[] block = Arrays.copyOfRange(data, offset, offset + BLOCK_SIZE);
            System.arraycopy(block, 0, command, 3, BLOCK_SIZE);
            response = transceive(tag, command);
            if (response[0] != 0) {
                break;
            }
        }
        return response;
    }

    private static byte[] transceive(Tag tag, byte[] command) {
        NfcV nfcV = tag == null ? null : NfcV.get(tag);
        if (nfcV == null) {
            return ERROR;
        }
        try {
            nfcV.connect();
            byte[] response = nfcV.transceive(command);
            return response == null || response.length == 0 ? ERROR : response;
        } catch (IOException | RuntimeException e) {
            Logger.warn("NfcTagUtils", "Tag command failed: " + e);
            return ERROR;
        } finally {
            try {
                nfcV.close();
            } catch (IOException e) {
                Logger.warn("NfcTagUtils", "Closing the tag failed: " + e);
            }
        }
    }
}
