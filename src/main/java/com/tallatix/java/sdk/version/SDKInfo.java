/*
 * Reads the SDK version and release-candidate version from a properties resource on the classpath
 * and exposes them as Version objects through one shared instance. Each getter starts the read
 * while its own value is still null, and a successful read fills both values together. If the
 * resource cannot be found or read, both values stay null and the next getter call tries again.
 */
package com.tallatix.java.sdk.version;

import com.tallatix.java.sdk.log.ALog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Provides SDK version information.
 * It reads information from the aha.properties resource file.
 */
public class SDKInfo {
    private static final String TAG = "SDKInfo";
    /**
     * The leading slash makes getResourceAsStream look from the classpath root instead of this
     * class's package.
     */
    private static final String PROPERTY_FILE = "/aha.properties";
    private static final String PROPERTY_SDK_VERSION = "sdk.version";
    private static final String PROPERTY_SDK_RC_VERSION = "sdk.rc.version";

    /**
     * Default Constructor.
     * 
     */
    private SDKInfo() {
    }

    /**
     * Caches the Class found by name so later reads skip the Class.forName lookup.
     */
    static Class sdkInfoClass = null;

    private static SDKInfo konaInfo = null;

    public static SDKInfo getSDKInfo() {
        // The instance is created on the first call and the same one is returned after that.
        if (konaInfo == null) {
            konaInfo = new SDKInfo();
        }
        return konaInfo;
    }

    // SDK Version
    private Version ahaVersion = null;
    private Version ahaRCVersion = null;

    private void readKonaProperties() {
        InputStream is = null;
        try {
            Class someClass = sdkInfoClass;
            if (someClass == null) {
                // classForName turns a lookup failure into NoClassDefFoundError, an Error that the
                // IOException handler below does not catch.
                someClass = classForName("com.tallatix.java.sdk.version.SDKInfo");
                sdkInfoClass = someClass;
            }
            is = someClass.getResourceAsStream(PROPERTY_FILE);
            // A missing resource leaves both versions null, so every later getter call repeats the
            // lookup.
            if (is != null) {
                Properties props = new Properties();
                props.load(is);
                is.close();
                String sdkVersion = props.getProperty(PROPERTY_SDK_VERSION);
                // A missing property gives Version(null), whose parts are all -1, not a null
                // Version, so once the file loads the getters stop rereading it.
                ahaVersion = new Version(sdkVersion);
                sdkVersion = props.getProperty(PROPERTY_SDK_RC_VERSION);
                ahaRCVersion = new Version(sdkVersion);
            } else {
                ALog.e(TAG, "Cannot find aha.properties file");
            }
        } catch (IOException ex) {
            // A failed load leaves the fields null, and the next getter call retries.
            ALog.w(TAG, "Could not read aha.properties", ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException e) {
                    ALog.w(TAG, "Failed to close stream", e);
                }
            }
        }
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public Version getVersion() {
        if (ahaVersion == null) {
            // Reading fills both fields, so this call also caches the release-candidate version.
            readKonaProperties();
        }
        return ahaVersion;
    }

    public Version getRCVersion() {
        if (ahaRCVersion == null) {
            readKonaProperties();
        }
        return ahaRCVersion;
    }
}
