/*
 * Holds a three-part version number, either given as ints or parsed from dotted text, with -1
 * marking a part that was absent or not a number. compareTo orders versions by major, then minor,
 * then release, but once either side has -1 at the level being compared it stops there and reports
 * the two as equal.
 */
package com.tallatix.java.sdk.version;

import com.tallatix.java.sdk.log.ALog;

import java.util.StringTokenizer;

/**
 * Wrapper for the major, minor and release version numbers along with comparator functionality.
 * 
 */
public class Version implements Comparable {

    private int     major;
    private int     minor;
    private int     release;

    private static final String TAG = "Version";

    /**
     * Constructor to create a version for comparison.
     * 
     * @param maj
     * @param min
     * @param rel
     */
    public Version(final int maj, final int min, final int rel) {
        major = maj;
        minor = min;
        release = rel;
    }

    /**
     * Constructor to create a version for comparison.
     * 
     * @param someVersion
     */
    public Version(final String someVersion) {
        // Parts start at -1 so that absent parts stay marked unknown; null input leaves all three
        // at -1.
        major = -1;
        minor = -1;
        release = -1;
        if (someVersion != null) {
            // StringTokenizer merges consecutive dots, so "1..3" yields tokens "1" and "3" and
            // sets major 1, minor 3, release -1.
            final StringTokenizer stok = new StringTokenizer(someVersion, ".");

            for (int index = 0; index < 3; index++) {
                if (stok.hasMoreTokens()) {
                    final String value = stok.nextToken();
                    try {
                        final int version = Integer.parseInt(value);
                        switch (index) {
                            case 0:
                                major = version;
                                break;
                            case 1:
                                minor = version;
                                break;
                            default:
                                release = version;
                                break;
                        }
                    } catch (final NumberFormatException e) {
                        // A bad token leaves that part at -1 but later parts still parse: "1.x.3"
                        // gives major 1, minor -1, release 3.
                        ALog.w(TAG, "Unrecognized number unable to identify version", e);
                    }
                }
            }
        }
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRelease() {
        return release;
    }

    // Returns:
    // > 0 if v1 > v2
    // 0 if v1 == v2
    // < 0 if v1 < v2
    @Override
    public int compareTo(final Object version2) {
        // A non-Version argument throws ClassCastException here.
        final Version v2 = (Version) version2;
        // Returns -1 when this version is lower at the first level where the parts differ and both
        // sides are known; for 1.2.3 against 1.3.0 the minors 2 and 3 decide it.
        if (getMajor() != -1 && v2.getMajor() != -1 &&
                (getMajor() < v2.getMajor() || (getMajor() == v2.getMajor() &&
                        getMinor() != -1 && v2.getMinor() != -1 &&
                (getMinor() < v2.getMinor() || (getMinor() == v2.getMinor() &&
                        getRelease() != -1 && v2.getRelease() != -1 &&
                getRelease() < v2.getRelease()))))) {
            return -1;
        } else {
            // The same walk in the other direction returns 1, so 2.0.0 against 1.9.9 gives 1 from
            // the majors alone.
            if (getMajor() != -1 && v2.getMajor() != -1) {
                if (getMajor() > v2.getMajor()) {
                    return 1;
                } else if (getMajor() == v2.getMajor()) {
                    if (getMinor() != -1 && v2.getMinor() != -1) {
                        if (getMinor() > v2.getMinor()) {
                            return 1;
                        } else if (getMinor() == v2.getMinor()) {
                            if (getRelease() != -1 && v2.getRelease() != -1) {
                                if (getRelease() > v2.getRelease()) {
                                    return 1;
                                }
                            }
                        }
                    }
                }
            }
            // Equal parts, or a -1 reached before any difference, end here: 1.-1.5 against 1.4.0
            // gives 0 because minor is unknown on one side.
            return 0;
        }
    }

    @Override
    public String toString() {
        // Parts are joined with colons, so 1.2.3 prints as "1:2:3" and a version parsed from null
        // prints "-1:-1:-1".
        return new StringBuffer().append(major).append(":").append(minor).append(":").append(release).toString();
    }
}
