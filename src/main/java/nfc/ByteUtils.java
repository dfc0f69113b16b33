package nfc;

/**
 * Byte helpers for the NFC-V tag data.
 */
public final class ByteUtils {
    private ByteUtils() {
    }

    /** Two upper-case hex digits of the byte, e.g. 0x0A gives "0A". */
    public static String toHex(byte value) {
        return String.format("%02X", value & 0xFF);
    }

    /** The value as four bytes, most significant first: toBytes(3) gives 00 00 00 03. */
    public static byte[] toBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
