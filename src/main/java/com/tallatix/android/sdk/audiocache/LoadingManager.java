package com.tallatix.android.sdk.audiocache;

import android.content.Context;
import android.util.Log;

import com.tallatix.android.sdk.AndroidExtensions.CachingPlayer;
import com.tallatix.android.sdk.AndroidExtensions.IPlayerDecider;
import com.tallatix.android.sdk.AndroidExtensions.MetaDataReceiver;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.log.ALog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Controller for downloading, both with FileDownloader and MediaStream, as well as the filesystem with AhaStorageManager.
 * It manages the state as it relates to the currently playing file and is intended to be used that way - with only one downloading file at a time and multiple requests to that file.
 * The current file being tracked can be changed out by making another requestData() call.
 */
public class LoadingManager {

  private static final String TAG = "LoadingManager";
  private static final boolean DEBUG = true;

  private AhaStorageManager mStorageManager;

  private MediaStream mMediaStream;
  private MediaStream.Listener mMediaStreamListener;
  private MetaDataReceiver mMetaDataReceiver;
  private LoadingType mLoadingType;

  private FileDownloader mFileDownloader;
  private String mCurrentRequest, mCurrentContentId, mCurrentFileRequest;
  private URL mCurrentRequestURL;
  private int mCurrentContentLength;

  private Listener mListener;

  /**
   * Guards mFileDownloader so that only one download thread at a time stops the old downloader and
   * installs a new one.
   */
  private Object mFileDownloaderLock;

  /**
   * Shared by every instance, so a new MediaStreamListener for the same playing URL can reuse the
   * last fetched length instead of opening another connection.
   */
  private static int mgTotalContentLength = 0;

  /**
   * @param context Android context used to communicate with the filesystem
   */
  public LoadingManager(Context context, Listener listener) {
    mStorageManager = new AhaStorageManager(context);
    mListener = listener;

    mFileDownloaderLock = new Object();
  }

  /**
   * Set the desired entry via a request string and ID.
   * @param request The unique full request string of the desired entry (likely a URL)
   * @param contentId The ID to separate this data from others containing the same request string
   * @param loadingType What type of method loading this file will use
   * @throws MalformedURLException The incoming request was not a valid URL, therefore something was wrong
   */
  public DataResult requestData(final String request, final String contentId, LoadingType loadingType, MetaDataReceiver metaDataReceiver) throws MalformedURLException
  {
    if (DEBUG)
    {
      ALog.d(TAG, "Requesting data");
    }

    // Parsed before any field is assigned, so a malformed request throws and leaves the previous
    // request's state in place.
    mCurrentRequestURL = new URL(request);
    mCurrentContentId = contentId;
    mCurrentRequest = request;
    mCurrentContentLength = 0;

    // Storage key built from both request and content ID; the same URL under two IDs gives two
    // separate files.
    mCurrentFileRequest = AhaStorageManager.getRequestString(mCurrentRequest, mCurrentContentId);

    //Path handed back to the caller; a null value falls back to the original request below.
    String proxyRequest = null;
    boolean isLocalFile = false;

    mLoadingType = loadingType;
    mMetaDataReceiver = metaDataReceiver;

    if (mLoadingType == LoadingType.STREAM_PROXY || mLoadingType == LoadingType.STREAM_PROXY_METADATA) //no file, idea is to stream to the media player
    {
      if (DEBUG)
      {
        ALog.d(TAG, "STREAM_PROXY requestProxyAddress()");
      }

      // The proxy only starts for player types 10 and 12. For any other type proxyRequest stays
      // null and the caller gets the original request.
      if ((CachingPlayer.mPlayerType == IPlayerDecider.ANDROID_MEDIA_PLAYER) || (CachingPlayer.mPlayerType == IPlayerDecider.FFMPEG_PLAYER_META_DATA_STREAM_PROXY)) {
        proxyRequest = requestProxyAddress();
      }
    }
    else if (mLoadingType == LoadingType.STREAM_PROXY_FILE || mLoadingType == LoadingType.STREAM_PROXY_FILE_PLAY_ONCE) //stream to a file and the media player
    {
      proxyRequest = mStorageManager.getDownloadedPath(mCurrentFileRequest);

      // An empty path counts the same as null: the file is not finished.
      if (proxyRequest != null && !"".equals(proxyRequest)) // File is done, and saved.
      {
        // Cast to int, so a saved size above Integer.MAX_VALUE would wrap.
        mCurrentContentLength = (int) mStorageManager.getDoneSize(mCurrentFileRequest);
        isLocalFile = true;
        if (DEBUG)
        {
          ALog.d(TAG, "Returning a done file");
        }

        // Called synchronously, before the result below reaches the caller.
        if (mListener != null)
        {
          mListener.onLoadCompleted();
        }
      }
      else // File isn't done, use streams.
      {
        if (DEBUG)
        {
          ALog.d(TAG, "STREAM_PROXY_FILE requestProxyAddress()");
        }

        if (CachingPlayer.mPlayerType == IPlayerDecider.ANDROID_MEDIA_PLAYER) {
          proxyRequest = requestProxyAddress();
        }

        // Type 10 starts the background download only when the proxy returned an address. Other
        // types start it regardless and play from the original request.
        if (proxyRequest != null) {
          if (NewStationPlayerImpl.getInstance().getIsStreamCacheEnabled()) {
            if (DEBUG)
            {
              ALog.i(TAG, "Start downloading file");
            }
            startDownload(mCurrentFileRequest, mCurrentRequestURL);
          }
        }

        if (CachingPlayer.mPlayerType != IPlayerDecider.ANDROID_MEDIA_PLAYER) {
          if (NewStationPlayerImpl.getInstance().getIsStreamCacheEnabled()) {
            if (DEBUG)
            {
              ALog.i(TAG, "Start downloading file");
            }
            startDownload(mCurrentFileRequest, mCurrentRequestURL);
          }
        }
      }
    }
    else if (mLoadingType == LoadingType.STREAM) //straight up streaming, no saving of a file here.
    {
      proxyRequest = request;
    }
    else
    {
      ALog.e(TAG, "This loading type has not been implemented yet: " + mLoadingType.getValue());
    }

    // If we have no proxy request, backup and use the unique request string the caller used for their request
    if (proxyRequest == null)
    {
      proxyRequest = request;
    }

    // isLocalFile is true only when a finished saved file was found.
    return new DataResult(proxyRequest, isLocalFile);
  }

  /**
   * A fresh listener per call, so its stream list and its cached length start empty for each
   * request.
   */
  private String requestProxyAddress()
  {
    mMediaStream = MediaStream.getInstance();

    mMediaStreamListener = new MediaStreamListener();

    return mMediaStream.start(mMediaStreamListener);
  }

  public boolean deleteData(String request, String contentId)
  {
    String fileRequest = AhaStorageManager.getRequestString(request, contentId);
    if (DEBUG)
    {
      ALog.d(TAG, "Delete data: " + fileRequest);
    }

    // Returns false when there is no file or the delete fails.
    stopDownload();
    boolean result = false;

    File file = mStorageManager.getFile(fileRequest);
    if (file != null)
    {
      result = file.delete();
    }

    return result;
  }

  public void stopDownload()
  {

    if (DEBUG)
    {
      ALog.d(TAG, "Calling stop");
    }

    if (mMediaStream != null) {
      // Player types 10 and 12 only stop the stream; every other type destroys it.
      if ((CachingPlayer.mPlayerType == IPlayerDecider.ANDROID_MEDIA_PLAYER) || (CachingPlayer.mPlayerType == IPlayerDecider.FFMPEG_PLAYER_META_DATA_STREAM_PROXY)) {
        mMediaStream.stop();
      } else {
        mMediaStream.destroy();
      }
    }
  }

  public void destroySocket() {
    if (DEBUG)
    {
      ALog.d(TAG, "Destroy socket");
    }

    if (mMediaStream != null) {
      mMediaStream.destroy();
    }
  }

  /**
   * Bytes on disk so far for the current request; 0 when no file exists yet.
   */
  public long getContentSize()
  {
    long result = 0;
    File file = mStorageManager.getFile(mCurrentFileRequest);
    if (file != null)
    {
      result = file.length();
    }

    return result;
  }

  public long getAvailbleSize()
  {
    long result = 0;
    File file = mStorageManager.getFile(mCurrentFileRequest);
    if (file != null)
    {
      result = file.length();
    }

    return result;
  }

  /**
   * Stays 0 until a length is known from a saved file or a fetch.
   */
  public long getTotalSize()
  {
    return mCurrentContentLength;
  }

  public boolean isDataComplete()
  {
    boolean result = mStorageManager.getDownloadedPath(mCurrentFileRequest) != null;

    return result;
  }

  private void saveFile(String requestString) {

    mStorageManager.saveFile(requestString);

    int length = 0;
    File file = mStorageManager.getFile(requestString);
    if (file != null) {
      // Cast only for the log line below.
      length = (int) file.length();
    }

    if (DEBUG) {
      ALog.d(TAG, "Saved the file! " + requestString + " length: " + length);
    }
  }

  // Grab the content length by opening a connection to the host directly
  private int fetchContentLength(URL requestURL) {
    if (DEBUG)
    {
      ALog.d(TAG, "Fetching the contentLength");
    }

    int result = 0;

    HttpURLConnection hcon = HttpUrlConnectionUtil.openHttpURLConnection(requestURL);
    if (hcon != null) {
      result = hcon.getContentLength();
      hcon.disconnect();
    }

    if (DEBUG) {
      ALog.d(TAG, "Fetching the contentLength done: " + result);
    }

    return result;
  }

  /**
   * A malformed URL is logged and dropped without throwing.
   */
  public void downloadData(String requestUrl, String requestId, int prefetchAmountBytes, boolean isPrefetchMode) {
    URL url = null;
    try {
      url = new URL(requestUrl);
    } catch (MalformedURLException ex) {
      Log.e(TAG, "Can't prefetch because this is a bad URL=" + requestUrl);
      return;
    }

    String requestString = AhaStorageManager.getRequestString(requestUrl, requestId);

    startDownload(requestString, prefetchAmountBytes, url, isPrefetchMode);
  }

  private void startDownload(String requestString, URL initialRequestUrl) {
    startDownload(requestString, -1, initialRequestUrl, false);
  }

  private void startDownload(String fileRequestString, int prefetchAmountBytes, URL initialRequestUrl, boolean isPrefetchMode) {
    // Returns before any thread is created when the file is already saved.
    if (fileRequestString == null || initialRequestUrl == null || mStorageManager.isSaved(fileRequestString)) {
      return; //not enough information or already saved
    }

    // Runs off the caller's thread because stopping the old downloader blocks until it has
    // finished.
    Thread t = new Thread(new Runnable() {
      @Override
      public void run()
      {

        //Stop the last downloader and wait for it to completely stop.
        if (DEBUG)
        {
          ALog.d(TAG, "Stop old downloader and wait for completion");
        }
        // Concurrent calls run one after another. Whichever thread takes the lock last leaves its
        // downloader as mFileDownloader.
        synchronized (mFileDownloaderLock)
        {

          if (mFileDownloader != null) // This will be null first time through
          {
            mFileDownloader.stop();
            mFileDownloader.waitForCompletion();
          }

          if (DEBUG)
          {
            ALog.d(TAG, "Stop completed, startFullDownload " + fileRequestString);
          }

          mFileDownloader = new FileDownloader();

          //Create the FileDownloader callback to allow it to notify this class when the download is complete
          FileDownloader.CompletedCallback callback = new FileDownloader.CompletedCallback()
          {
            @Override
            public void onComplete(int lastByteSaved, boolean isComplete)
            {
              // Partial or stopped downloads neither save nor notify.
              if (isComplete)
              {
                if (DEBUG)
                {
                  ALog.d(TAG, "Finished the full content download - lastByteSaved: " + lastByteSaved + " complete? " + isComplete);
                }

                // The file is saved before the listener is told, so a listener that asks for the
                // downloaded path finds it.
                saveFile(fileRequestString);

                if (mListener != null)
                {
                  mListener.onLoadCompleted();
                }
              }
            }
          };

          //Create the download request
          File file = mStorageManager.getFile(fileRequestString);
          // A new output stream when no file exists; otherwise the downloader gets the existing
          // file. Both start from offset 0.
          if (file == null)
          {
            OutputStream outStream = mStorageManager.openOutStream(fileRequestString);
            mFileDownloader.start(outStream, initialRequestUrl, 0, prefetchAmountBytes, fileRequestString, callback, isPrefetchMode);
          }
          else
          {
            mFileDownloader.start(file, initialRequestUrl, 0, prefetchAmountBytes, fileRequestString, callback, isPrefetchMode);
          }
        }
      }
    });

    t.start();
  }

  private class MediaStreamListener implements MediaStream.Listener {

    /**
     * The list index is the stream ID, so IDs must arrive in order 0, 1, 2, and so on.
     */
    private ArrayList<CachingInputStream> mStreams = new ArrayList<CachingInputStream>();
    private int mContentLength;

    public MediaStreamListener()
    {
      // Only the URL that was playing last reuses the shared length. Any other value starts at 0
      // and fetches again.
      if(!mCurrentRequest.equals(NewStationPlayerImpl.getInstance().currentPlayingURL)) {
        mContentLength = 0;
      } else {
        mContentLength = mgTotalContentLength;
        mCurrentContentLength = mgTotalContentLength;
      }
    }
    
    @Override
    public InputStream acceptedStream(int activeStreamId, int startPos, int length) {
      if (DEBUG) {
        ALog.d(TAG, String.format("acceptedStream id: %d, start: %d, end: %d", activeStreamId, startPos, length));
      }

      InputStream result = null;

      // An ID is accepted only if it equals the number of streams accepted so far. For example,
      // with 2 accepted, only ID 2 is taken.
      if (activeStreamId == mStreams.size()) { //should be a new stream

        String fileRequest = AhaStorageManager.getRequestString(mCurrentRequest, mCurrentContentId);
        File file = mStorageManager.getFile(fileRequest);
        if(DEBUG)
        {
          ALog.d(TAG, "Request file: " + file);
        }

        int totalContentLength = getContentLength();

        CachingInputStream stream = null;
        try {
          //If there is a file to build a CachingInputStream on, it builds on the file.
          MetaDataReceiver metaDataReceiver = null;
          // Metadata is passed through only in STREAM_PROXY_METADATA mode.
          if (mLoadingType == LoadingType.STREAM_PROXY_METADATA && mMetaDataReceiver != null) {
            metaDataReceiver = mMetaDataReceiver;
          }
          stream = new CachingInputStream(file, mCurrentRequestURL, startPos, length, totalContentLength, metaDataReceiver);

          // Restarts a background download for the current file when one exists but no downloader
          // is running and it is not yet saved.
          if((file != null) && (mFileDownloader == null || !mFileDownloader.isRunning())) {
            if(!mStorageManager.isSaved(fileRequest)) {
              //Set up a new FileDownloader for this additional request.
              startDownload(fileRequest, mCurrentRequestURL);
            }
          }

        } catch (IOException e) {
          if (DEBUG) {
            Log.w(TAG, "Unable to create a stream!");
          }
          // On failure the media stream is stopped and null is returned to it.
          mMediaStream.stop();
          stream = null; //make sure it's nulled incase the constructor throws part way through

          // Let the listener know the connection failed
          if (mListener != null) {
            mListener.onErrorConnecting();
          }
        }

        if (stream != null) {
          mStreams.add(stream);
          result = stream;
        }
      } else {
        ALog.e(TAG, "The MediaStream is opening an Id we wouldn't expect, what's wrong?!" +
                " id=" + activeStreamId +
                " mStreams.size()=" + mStreams.size()
                );

        // Let the listener know the connection failed
        if (mListener != null) {
          mListener.onErrorConnecting();
        }
      }

      return result;
    }

    @Override
    public void streamStopped(int activeStreamId, long amountReceived) {
      if (DEBUG) {
        ALog.d(TAG, String.format("streamStopped id: %d totalBytesStreamed: %s", activeStreamId, Long.toString(amountReceived)));
      }
      // Closed streams stay in the list so later IDs still match their positions.
      if (activeStreamId < mStreams.size()) {
        CachingInputStream stream = mStreams.get(activeStreamId);
        try {
          stream.close();
        } catch (IOException e) {
          if (DEBUG) {
            ALog.d(TAG, "Failed to close this stream");
          }
        }
      } else {
        ALog.e(TAG, "streamingStopped: Media Stream stopping an unexpected id!" +
                " id=" + activeStreamId +
                " mStreams.size()=" + mStreams.size()
                );
      }
    }

    @Override
    public int getContentLength() {
      int result = -1;

      // Player type 12 never fetches and always reports -1.
      if (CachingPlayer.mPlayerType != IPlayerDecider.FFMPEG_PLAYER_META_DATA_STREAM_PROXY) {
        // 0 means not fetched yet. A result of 0 (no connection) makes the next call fetch again.
        if(this.mContentLength == 0) {
          this.mContentLength = fetchContentLength(mCurrentRequestURL);
          mCurrentContentLength = this.mContentLength;
          mgTotalContentLength = this.mContentLength;
        }

        result = this.mContentLength;
      }

      return result;
    }
  }

  /**
   * Path to hand to the player, and whether it points to a finished local file.
   */
  public class DataResult
  {
    public final String requestPath;
    public final boolean isLocalFile;

    public DataResult(String _requestPath, boolean _isLocalFile)
    {
      requestPath = _requestPath;
      isLocalFile = _isLocalFile;
    }
  }

  public static interface Listener {
    public void onLoadCompleted();
    public void onErrorConnecting();
  }
}
