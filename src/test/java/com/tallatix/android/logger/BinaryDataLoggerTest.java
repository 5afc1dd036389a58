package com.tallatix.android.logger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import org.junit.Test;

public class BinaryDataLoggerTest {
    @Test
    public void appendsRecordsAndDropsBadRanges() throws Exception {
        File dir = Files.createTempDirectory("binlog").toFile();
        BinaryDataLogger logger = new BinaryDataLogger();
        logger.log("ignored", new byte[] {1}); // no folder yet: nothing is written
        logger.setFolderName(dir.getPath());
        logger.log("rx", new byte[] {9, 1, 2, 3, 9}, 1, 3);
        logger.log("bad", new byte[] {1, 2}, 1, 2);

        File file = new File(dir, "ahaBinaryProtocol.log");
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
}
