package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.util.MetaDataUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Extracts the metadata from the shoutcast stream and passes changed
 * metadata on to the listener.
 * 
 * 
 */
public class MetaDataHelper  {

    private static final String TAG = "MetaDataHelper";
    private static final boolean DEBUG = BuildConfig.DEBUG;

    private static void log(String text) {
	    if (DEBUG) ALog.d(TAG, text);
	}
	
	private MetaDataReceiver mMetaDataInfoListener;
	private String mLastMetadataHeader = "";
	
	/**
     * Constructor for MetaDataHelper.
     * 
     * 
     */
	public MetaDataHelper(int metaInt, MetaDataReceiver infoListener) {
		this.mMetaDataInfoListener	= infoListener;
	}
	
	/**
     * Read stream meta data.
     * 
     * @param data
     *            an InputStream.
     * @param metaDataLength
     *            an int.
     * @throws IOException
     *             when failure happens during reading the bytes off this
     *             stream.
     * @return totalBytesRead as long
     */
    public long readMetadata(InputStream data,int metaDataLength) throws IOException {
		// A length of 0 or less means there is no metadata block, and nothing is read from the
		// stream.
		if (metaDataLength > 0) {
			byte[] metadataBlock = new byte[metaDataLength];
			int metaDataBlockSize = metadataBlock.length;
			log("Initial MetadataLength: " + metaDataLength);
			int index = 0;
			long totalBytesRead = 0;
			// A single read may return fewer bytes than requested, so reading continues until the
			// whole block is filled. For example, a 32-byte block may arrive as 20 bytes and then
			// 12.
			while (metaDataLength > 0 && index + metaDataLength <= metaDataBlockSize) {
				try {
					int bytesRead = data.read(metadataBlock, index, metaDataLength);
					// End of stream before the metadata block was complete
					if (bytesRead == -1) {
						log("Failed to read metadata: end of stream");
						// 0 is returned both on failure and for an empty block, so callers cannot
						// tell the two apart.
						return 0;
					}
					totalBytesRead += bytesRead;
					
					index += bytesRead;
					metaDataLength -= bytesRead;
					
					log("totalBytesRead :" + totalBytesRead + ", index: " + index + ", metadataLength: "+ metaDataLength);
				} 
				catch (IOException e) {
					log("Failed to read metadata" + e.getLocalizedMessage());
					throw e;
				}
				catch (Exception e) {
					log("Failed to read metadata" + e.getLocalizedMessage());
					return 0;
				}
			}
			
			// The decoded string keeps any trailing zero padding bytes from the block.
			String metaDataString = new String(metadataBlock, "UTF-8");
			
			log("The current song's metaData is: " + metaDataString);
                
				
				// The listener is called only when the block differs from the previous one, so
				// repeated metadata is not reported twice.
				if(!mLastMetadataHeader.equals(metaDataString)) {
					HashMap<String, String> metaDataMap = MetaDataUtils.getMetaDataMap(metaDataString);
					if(mMetaDataInfoListener != null) {
					    log("AHA Before onMetaDataReceived");
						mMetaDataInfoListener.onMetaDataReceived(metaDataMap);
					}
					
					mLastMetadataHeader = metaDataString;
				}
			
			return totalBytesRead;
		} else {
			return 0;
		}
	}
}
