/*
 * Writes records with the binary protocol logger into a temporary folder and reads them back,
 * first field by field with a DataInputStream and then through the reader's command line, whose
 * standard output is captured. Each record read here holds a long, the tag length and its chars,
 * the data length and bytes, and a 16-byte end marker.
 */
package com.tallatix.android.logger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import org.junit.Test;

public class BinaryDataLoggerTest {
    /** A "Query Stations" packet: B6B6, length 10 and opcode 4 (both low byte first). */
    private static final byte[] PACKET = {(byte) 0xB6, (byte) 0xB6, 10, 0, 1, 0, 4, 0, 'h', 'i'};

    @Test
    public void appendsRecordsAndDropsBadRanges() throws Exception {
        File dir = Files.createTempDirectory("binlog").toFile();
        BinaryDataLogger logger = new BinaryDataLogger();
        logger.log("ignored", new byte[] {1}); // no folder yet: nothing is written
        logger.setFolderName(dir.getPath());
        logger.log("rx", new byte[] {9, 1, 2, 3, 9}, 1, 3);
        // Offset 1 plus length 2 runs past the 2-byte array, so nothing is written, as the file
        // length shows.
        logger.log("bad", new byte[] {1, 2}, 1, 2);

        File file = new File(dir, "ahaBinaryProtocol.log");
        // One record: 8 for the long, 4 for the tag length 2, 4 for its two chars, 4 for the data
        // length, 3 data bytes and 16 for the end marker, 39 bytes in all.
        assertEquals(8 + 4 + 4 + 4 + 3 + 16, file.length());
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readLong();
            assertEquals(2, in.readInt());
            assertEquals("rx", "" + in.readChar() + in.readChar());
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            assertArrayEquals(new byte[] {1, 2, 3}, data);
            byte[] eom = new byte[16];
            in.readFully(eom);
            assertArrayEquals(BinaryDataLogger.EOM_MARKER, eom);
        }
    }

    private static String readerOutput(File log) {
        // System.out is swapped only while main runs and is put back in finally.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            BinaryDataLogReader.main(new String[] {log.getPath()});
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    /** The reader's command line decodes what the logger wrote. */
    @Test
    public void readerDecodesTheLoggersRecords() throws Exception {
        File dir = Files.createTempDirectory("binlog").toFile();
        BinaryDataLogger logger = new BinaryDataLogger();
        logger.setFolderName(dir.getPath());
        logger.log("tx", PACKET);
        File log = new File(dir, logger.getFileName());

        String out = readerOutput(log);
        assertTrue(out, out.contains("len=10 tx, op= 4 Query Stations [isInSync = true]"));
        assertTrue(out, out.contains("00000000  B6 B6 0A 00 01 00 04 00 68 69 "));

        // a damaged end marker shows the record out of sync
        try (RandomAccessFile raf = new RandomAccessFile(log, "rw")) {
            // Overwrites the last byte of the file, which is the last byte of the only record's
            // end marker.
            raf.seek(log.length() - 1);
            raf.write('X');
        }
        out = readerOutput(log);
        assertTrue(out, out.contains("Query Stations [isInSync = false]"));
    }
}
