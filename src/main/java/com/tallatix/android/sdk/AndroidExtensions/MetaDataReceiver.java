package com.tallatix.android.sdk.AndroidExtensions;

import java.util.HashMap;

/**
 * Receives the metadata found inside an ICY stream, as key/value pairs (for example StreamTitle).
 */
public interface MetaDataReceiver {
    public void onMetaDataReceived(HashMap<String, String> metaData);
}
