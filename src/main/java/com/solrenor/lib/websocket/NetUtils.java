package com.solrenor.lib.websocket;

import com.google.protobuf.ByteString;

/**
 * Byte helpers for the frame header (little-endian, the order GameSocket reads) and proto text.
 */
public class NetUtils {

    /**
     * Little-endian: low byte first, e.g. 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * Also low byte first; only the low 16 bits are written.
     */
    public static byte[] shortToByteArray(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /**
     * UTF-8 text of a proto bytes field; never null.
     */
    public static String byteStringToString(ByteString bytes) {
        // A null field reads as empty text.
        return bytes == null ? "" : bytes.toStringUtf8();
    }
}
