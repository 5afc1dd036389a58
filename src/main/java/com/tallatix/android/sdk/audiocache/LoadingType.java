package com.tallatix.android.sdk.audiocache;

/**
 * Fixed set of instances behind a private constructor, compared with ==. getValue is only the
 * numeric tag.
 */
public class LoadingType
{
  private int mValue;
  
  public static final LoadingType STREAM_PROXY = new LoadingType(0); //For going from Android MediaPlayer to a reference backed by a MediaStream.  Allows acceptedStream calls.
  public static final LoadingType STREAM_PROXY_FILE = new LoadingType(1); //For requesting and download a file while simultaneously using a MediaStream.
  public static final LoadingType STREAM_PROXY_FILE_PLAY_ONCE = new LoadingType(2); //For requesting and download a file while simultaneously using a MediaStream, played once.
  public static final LoadingType STREAM_PROXY_METADATA = new LoadingType(3); //For streaming through a MediaStream WITH metadata extraction.
  public static final LoadingType STREAM = new LoadingType(4); //Straight up streaming with no supporting file.
  
  private LoadingType(int value)
  {
    mValue = value;
  }
  
  public int getValue()
  {
    return mValue;
  }
}
