/*
 * Captures standard output while AhaMain.main runs with no arguments, restores System.out in
 * finally even if main throws, then checks the single version line it printed.
 */
package com.tallatix.java.sdk;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class AhaMainTest {
    @Test
    public void printsVersionsFromAhaProperties() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            AhaMain.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        assertEquals("SDK version 4:10:-1, RC version 4:10:0", out.toString().trim());
    }
}
