/*
 * InputStream that serves one byte range of an audio item, either from a cached file or over HTTP.
 * The constructor tries the file first: when the file exists, is no larger than the expected
 * total, and contains the start byte, it is read after skipping to that byte. Otherwise an HTTP
 * connection is opened, and if the server announces ICY metadata, the metadata blocks are filtered
 * out of the audio. Every read goes through the chosen StreamReader and adds to a byte count that
 * close logs; close also disconnects.
 */
package com.tallatix.android.sdk.audiocache;

import com.tallatix.android.sdk.AndroidExtensions.MetaDataHelper;
import com.tallatix.android.sdk.AndroidExtensions.MetaDataReceiver;
import com.tallatix.java.sdk.impl.util.PerformanceData;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.sdk.BuildConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CachingInputStream extends InputStream {
	private final static String TAG = "CachingInputStream";
	private static final boolean DEBUG = BuildConfig.DEBUG;
	private final int mStartByte;
	private final int mEndByte;
	private int mConnectionStartByte;
	private StreamReader mStreamReader;
	private URL mRequestURL;
	private File mFile;
	private HttpURLConnection mConnection;
	/**
	 * Length of the cached file, reset to 0 whenever the file is discarded or cannot be read;
	 * initWebStream checks it.
	 */
	private int mFileLength;
	private int mTotalLength;
	private int mBytesStreamed;

	public CachingInputStream(File file, URL requestURL, int startByte, int endByte, int totalLength) throws IOException {
		this(file, requestURL, startByte, endByte, totalLength, null);
	}

	public CachingInputStream(File file, URL requestURL, int startByte, int endByte, int totalLength, MetaDataReceiver metaDataReceiver) throws IOException {
		mFile = file;
		mRequestURL = requestURL;
		mStartByte = startByte;
		mEndByte = endByte;
		mTotalLength = totalLength;
		mBytesStreamed = 0;

		// The file attempt must run first because it sets mFileLength, which initWebStream uses to
		// decide whether to connect at all.
		mStreamReader = initFileStream();
		if (mStreamReader != null) {
			if (DEBUG) ALog.d(TAG, String.format("Using a file stream %d:%d:%d", startByte, endByte, totalLength));
		} else {
			if (DEBUG) ALog.d(TAG, String.format("Using a web stream %d:%d:%d", startByte, endByte, totalLength));
			mStreamReader = initWebStream(metaDataReceiver);
		}

	}

	private StreamReader initFileStream() {
		StreamReader streamReader = null;
		InputStream fileStream = null;

		if (mFile != null) {

			mFileLength = (int) mFile.length();

			if (mFileLength > 0) {
				// A cached file longer than the known total cannot match this content, so it is
				// deleted; for example, a total of 1000 and a file of 1200 falls back to the web.
				if ((mTotalLength > 0) && (mFileLength > mTotalLength)) {
					if (DEBUG) ALog.w(TAG, "The file was larger than expected, so we're deleting it mFileLength=" + mFileLength + " mContentLength=" + mTotalLength + "mStartByte=" + mStartByte);
					mFileLength = 0;
					mFile.delete();
				}
				// The file is opened when the start byte falls inside it.
				if (mStartByte < mFileLength) {

					try {
						fileStream = new BufferedInputStream(new FileInputStream(mFile));

						// skip to current location in file; skip() may skip fewer
						// bytes than requested, so keep going until we get there
						long skipped = 0;
						// Stops early on IOException by closing the stream and zeroing
						// mFileLength, which makes the constructor fall back to the web.
						while (skipped < mStartByte) {
							try {
								skipped += fileStream.skip(mStartByte - skipped);
							} catch (IOException e) {
								ALog.w(TAG, "Skipping didn't work, so we won't use our partial cache.");
								if (fileStream != null) {
									try {
										fileStream.close();
									} catch (IOException closeException) {
										// do nothing
									}
								}
								fileStream = null;
								mFileLength = 0;
								break;
							}
						}

					} catch (FileNotFoundException e) {
						ALog.w(TAG, "The file doesn't exist, so we won't use our partial cache.");
						fileStream = null;
						mFileLength = 0;
					}
				}

				if (fileStream != null) {
					streamReader = new StreamReader(fileStream);
				}
			}

		}

		return streamReader;
	}

	private StreamReader initWebStream(MetaDataReceiver metaDataReceiver) throws IOException {
		StreamReader streamReader = null;

		InputStream httpStream = null;
		// No connection is made while the start byte lies inside a cached length still on record.
		if(mStartByte < mFileLength) return streamReader;
		
		mConnectionStartByte = mStartByte;

		long timeWhenConnectionToAudioURLStarted = System.currentTimeMillis();
		if (metaDataReceiver != null) {
			// The metadata request passes only the URL; if it returns null, the ranged request
			// below is tried instead.
			mConnection = HttpUrlConnectionUtil.openHttpURLConnectionWithMetaData(mRequestURL);
		}

		if (mConnection == null) {
			mConnection = HttpUrlConnectionUtil.openHttpURLConnection(mRequestURL, mConnectionStartByte, mEndByte);
		}
		long timeWhenConnectionToAudioURLCompleted = System.currentTimeMillis();
		// The timing is recorded even when both connection attempts return null.
		PerformanceData.Instance.setConnectionTime(timeWhenConnectionToAudioURLCompleted - timeWhenConnectionToAudioURLStarted);

		if (mConnection != null) {
			int metaDataInterval = 0;
			String intervalString;
			try {
				// icy-metaint gives the number of audio bytes between metadata blocks; a missing
				// or non-numeric value leaves 0, which selects the plain reader.
				intervalString = mConnection.getHeaderField("icy-metaint");
				if (intervalString != null) {
					metaDataInterval = Integer.parseInt(intervalString);
				}
			} catch (NumberFormatException e) {

			}
			try {
				// On an error response the reader stays null, so reads return -1 until close
				// disconnects.
				httpStream = mConnection.getInputStream();
			} catch (IOException e) {
				// Looks like the response was an error. No input stream.
			}
			if (httpStream != null) {
				if (metaDataInterval > 0) {
					streamReader = new MetaDataStreamReader(httpStream, metaDataInterval, metaDataReceiver);
				} else {
					streamReader = new StreamReader(httpStream);
				}

			}
		} else if (DEBUG) {
			ALog.d(TAG, "Unable to establish web connection.");
		}

		return streamReader;
	}

	
	
	/**
	 * Plain pass-through used for cached files and for HTTP streams without metadata.
	 */
	private class StreamReader {
			protected InputStream mInputStream;

			public StreamReader(InputStream inputStream) {
				mInputStream = inputStream;
			}

			public int read(byte[] b, int off, int len) throws IOException {
				int numRead = mInputStream.read(b, off, len);
				return numRead;
			}

			public void close() throws IOException {
				mInputStream.close();
			}
	}

	private class MetaDataStreamReader extends StreamReader {
		private final int mMetaInt;
		private int mBytesUntilMetadata;
		MetaDataHelper mMetaDataHelper;

		/*
		 * With icy metadata (which shows us the artist and title) the stream
		 * carries meta data inside the raw audio every mMetaInt bytes.
		 * We need to filter this meta data out.
		 */
		public MetaDataStreamReader(InputStream inputStream, int metaInt, MetaDataReceiver metaDataReceiver) {
			super(inputStream);
			mMetaInt = metaInt;
			mBytesUntilMetadata = mMetaInt;

			if (DEBUG) ALog.v(TAG, "Requesting stream with meta data. mMetaInt: " + mMetaInt);

			mMetaDataHelper = new MetaDataHelper(mMetaInt, metaDataReceiver);
		}

		/**
		 * A single call never crosses a metadata boundary. For example, with 100 bytes left before
		 * metadata and len 4096, it returns 100, and the next call first consumes the length byte
		 * and the metadata block.
		 */
		public int read(byte[] b, int off, int len) throws IOException {
			if (mBytesUntilMetadata == 0 && mMetaInt > 0) {
				// Think we're at the meta data.
				int metaSize = mInputStream.read() * 16; // read the size and multiply by 16 as per spec
				mMetaDataHelper.readMetadata(mInputStream, metaSize);
				mBytesUntilMetadata = mMetaInt;
				// Now we've consumed all the meta data, keep reading raw audio.
			}

			int numRead = 0;
			// Loops over short reads until len bytes are read or the metadata boundary is reached.
			while (mBytesUntilMetadata > 0 && numRead < len) {
				int sizeToRead = Math.min(len - numRead, mBytesUntilMetadata);
				int numReadThisTime = mInputStream.read(b, off + numRead, sizeToRead);
				if (numReadThisTime < 0) return numRead > 0 ? numRead : -1; // end of stream
				numRead += numReadThisTime;
				mBytesUntilMetadata -= numReadThisTime;
			}
			return numRead;
		}
	}

	
	/**
	 * The connection is dropped before the reader is closed, and errors from closing the reader
	 * are swallowed.
	 */
	public void close() throws IOException {
		if (mConnection != null) {
			mConnection.disconnect();
		}
		try {
			if (mStreamReader != null) {
				mStreamReader.close();
			}
		} catch (java.io.IOException e) {
			// ignored
		}
		if (DEBUG) ALog.d(TAG, String.format("stream closed, startByte: %d endByte: %d bytesStreamed: %d", mStartByte, mEndByte, mBytesStreamed));
		super.close();
	}

	/**
	 * Masking with 0xFF maps a byte into 0..255, so a 0xFF byte is not confused with -1 for end of
	 * stream.
	 */
	public int read() throws IOException {
		byte[] b = new byte[1];
		int result = -1;

		if (read(b, 0, 1) != -1) {
			result = b[0] & 0xFF;
		}
		return result;
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * Returns -1 when neither a file nor a web stream could be set up.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		int numRead = -1;
		if (mStreamReader != null) {
			numRead = mStreamReader.read(b, off, len);
			if (numRead > 0) {
				mBytesStreamed += numRead;
			}
		}
		
		return numRead;
	}
}
