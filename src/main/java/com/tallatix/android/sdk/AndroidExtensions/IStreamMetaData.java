/*
 * Declares a single callback that receives the title of a stream.
 */
package com.tallatix.android.sdk.AndroidExtensions;

public interface IStreamMetaData {
    public void notifyStreamTitle(String streamTitle);
}
