package com.tallatix.android.logger;

import java.io.PrintStream;

/**
 * Prints bytes as a hex dump: the message, then one line per 16 bytes with the offset, the bytes
 * in hex and their printable ASCII characters.
 */
public class HexDump {

    private static final int BYTES_PER_LINE = 16;

    public static void dumpHexData(PrintStream out, String message, byte[] data, int length) {
        out.println(message);
        if (data == null) {
            return;
        }
        length = Math.min(length, data.length);
        for (int offset = 0; offset < length; offset += BYTES_PER_LINE) {
            StringBuilder hex = new StringBuilder();
            StringBuilder ascii = new StringBuilder();
            for (int i = offset; i < offset + BYTES_PER_LINE; i++) {
                if (i < length) {
                    int b = data[i] & 0xFF;
                    hex.append(String.format("%02X ", b));
                    ascii.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
                } else {
                    hex.append("   ");
                }
            }
            out.println(String.format("%08X  %s %s", offset, hex, ascii));
        }
    }
}
