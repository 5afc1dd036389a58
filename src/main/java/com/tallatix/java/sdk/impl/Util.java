package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.enums.TargetServer;
import com.tallatix.java.sdk.impl.enums.ISDKConstants;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

/**
 * Contains SDK Util methods accessed statically.
 */
public class Util implements ISDKConstants {

  public static final String SUPPORT_PRIVACY_TERMS_PARTNERS_HOST_PRODUCTION = "http://www.vendor.example/client_text";

  /**
   * Computed once when the class loads; md5 always yields 32 lowercase hex characters, whatever
   * the input.
   */
  public static final String PKEY = md5("coffee.png");
  private static final String CONTENT_TYPE_HTML = "html";

  private static final String URL_TERMS_OF_USE = "/terms_of_service_2.html";
  private static final String URL_PRIVACY_POLICY = "/privacy_policy_2.html";
  private static final String TAG = "Util";

  private static int shoutType;

  /**
   * Hex-encodes the MD5 digest of the message, taken in the platform default charset, as two
   * lowercase digits per byte, high nibble first.
   */
  public static String md5(String message) {

    char[] HEXADECIMAL = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
        '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    MessageDigest md = null;

    try {
      md = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      ALog.e(TAG,e);
    }

    byte[] bytes = md.digest(message.getBytes());

    StringBuffer sb = new StringBuffer(bytes.length * 2);

    int low, high;

    for (int i = 0; i < bytes.length; i++) {
      low = (int) (bytes[i] & 0x0f);

      // Masking with 0xf0 before the shift drops the sign of negative bytes, so high stays in
      // 0..15. For example, byte -91 (0xA5) gives high 10 and low 5, written "a5".
      high = (int) (((bytes[i] & 0xf0) >> 4) & 0x00ff);

      sb.append(HEXADECIMAL[high]);

      sb.append(HEXADECIMAL[low]);
    }
    return sb.toString();

  }

  /**
   * Replace search string with replacement string. Does not replace recursive
   * invocations. Throws IllegalArgumentException if any parameter is null.
   * 
   * @param input
   *            string to replace
   * @param search
   *            string to find
   * @param replacement
   *            with replace
   * @return new string value
   */
  public static final String replace(String input, String search,
      String replacement) {
    if (input == null || search == null || replacement == null) {
      throw new IllegalArgumentException("StringUtil.replace( \"" + input
          + "\", \"" + search + "\", \"" + replacement
          + "\" ): given input parameters must not be null.");
    }

    int startPos = 0;
    int add = replacement.length() - search.length();
    int totalAdd = 0;
    int replaceLength = search.length();
    StringBuffer replace = new StringBuffer(input);
    int pos = 0;
    // Matches are found in the unchanged input, so replacement text is never searched again.
    // totalAdd shifts each match to where it now sits in the grown or shrunk buffer. Replacing "a"
    // with "xy" in "aba" finds 0 and 2, and the second match is written at 2+1=3, giving "xybxy".
    while ((pos = input.indexOf(search, startPos)) != -1) {
      replace.replace(pos + totalAdd, pos + totalAdd + replaceLength,
          replacement);
      totalAdd += add;
      startPos = pos + Math.max(replaceLength, 1);
    }
    return replace.toString();
  }

  /**
   * Split string on delimiter
   * 
   * @param input
   *            string to split
   * @param delimiter
   *            string used to find tokens
   * @return array of tokens
   */
  public static final String[] split(String input, String delimiter) {
    // Each character of delimiter is a separator of its own, and empty tokens are dropped, so
    // "a,,b" split on "," gives ["a","b"].
    StringTokenizer stTokenizer = new StringTokenizer(input, delimiter);
    ArrayList stTokes = new ArrayList(stTokenizer.countTokens());
    while (stTokenizer.hasMoreElements()) {
      stTokes.add(stTokenizer.nextElement());
    }
    return (String[]) stTokes.toArray(new String[0]);
  }

  /**
   * Read contents of inputstream into a string. Uses UTF-8 format for input
   * data.
   * 
   * @param is
   *            InputStream to read from
   * @return String containing the content of the input stream.
   * @throws IOException
   */
  public static final String getString(InputStream is) throws IOException {
    return getString(is, "UTF-8");
  }

  // Reads all lines without their line breaks; falls back to UTF-8 when no encoding is given.
  public static final String getString(InputStream is, String encodingType)
      throws IOException {

    if (StringUtility.isEmpty(encodingType)) {
      encodingType = "UTF-8";
    }
    // The reader is never closed here, so the caller still owns the stream and must close it.
    InputStreamReader streamReader = new InputStreamReader(is, encodingType);
    BufferedReader br = new BufferedReader(streamReader, 16 * 1024);
    StringBuffer buff = new StringBuffer();

    for (String theLine = br.readLine(); theLine != null; theLine = br
        .readLine()) {
      buff.append(theLine);
    }
    return buff.toString();
  }

  /**
   * Consume the http InputStream until its end.
   * 
   * @param is
   *            response
   * @throws IOException
   */
  public static final void consumeContent(InputStream is) throws IOException {
    byte[] bytes = new byte[500];

    int read;
    read = 0;

    // Reads and discards 500 bytes at a time until read returns -1. The stream is left open.
    while (read != -1) {
      read = is.read(bytes);
    }

  }

  // Returns null for a null header and UTF-8 when no charset can be read.
  public static String getCharsetFromContentTypeHeader(Header contentType) {
    String result = null;

    if (contentType != null) {
      try {
        // Only the first header element is read. A header with no elements throws inside the try
        // and falls back to UTF-8. "text/html; charset= ISO-8859-1 " yields "ISO-8859-1".
        NameValuePair charset = contentType.getElements()[0]
            .getParameterByName("charset");
        if ((charset != null) && (!charset.getValue().trim().equals(""))) {
          result = charset.getValue().trim();
        } else {
          ALog.d(TAG,"Could not find charset in response; using ENCODING_UTF_8");
          result = "UTF-8";
        }
      } catch (RuntimeException e) {
        ALog.e(TAG,"Could not parse charset from content-type header in response");
        result = "UTF-8";
      }

    }

    return result;
  }

  /**
   * Get the CacheHint i.e. the Caching Policy for the web service from the
   * cache policy string.
   * 
   * @param cachePolicy
   *            Cache policy string.
   * @return the CacheHint i.e. the web service caching policy.
   */
  public static CacheHint getCacheHint(String cachePolicy) {
    CacheHint cacheHint = null;

    // Matching is case-sensitive. Null or unknown policies get the same no-cache hint as
    // "NO_CACHE".
    if ("SESSION".equals(cachePolicy)) {
      cacheHint = CacheHint.CACHE_HINT_SESSION;
    } else if ("CACHE".equals(cachePolicy)) {
      cacheHint = CacheHint.CACHE_HINT_CACHE;
    } else if ("NO_CACHE".equals(cachePolicy)) {
      cacheHint = CacheHint.CACHE_HINT_DEFAULT_NO_CACHE;
    } else {
      // Default
      cacheHint = CacheHint.CACHE_HINT_DEFAULT_NO_CACHE;
    }

    return cacheHint;
  }

  // Unknown ids map to PRODUCTION.
  public static TargetServer getMappedTargetServer(int targetServerID) {

    if (targetServerID == TargetServer.PRODUCTION.getTargetServerID()) {
      return TargetServer.PRODUCTION;
    } else if (targetServerID == TargetServer.STAGING1.getTargetServerID()) {
      return TargetServer.STAGING1;
    } else if (targetServerID == TargetServer.STAGING2.getTargetServerID()) {
      return TargetServer.STAGING2;
    } else if (targetServerID == TargetServer.IP.getTargetServerID()) {
      return TargetServer.IP;
    } else {
      return TargetServer.PRODUCTION;
    }
  }
  
  // Values outside 0..4 are reported as 0.
  public static int getShoutType() {
	  
	  if((shoutType >= 0) && (shoutType <= 4)){
		 return shoutType;
	  }
	  return  0;
	  
  }

  public static String getTermsOfServiceUrl(Locale locale) {
    // The base URL is read from the ProtocolTransactionManager singleton on every call. Its query
    // is then opened with '?'.
    return Util.getFormattedUrl(ProtocolTransactionManager.getInstance().URLtoTermsOfService, locale);
  }

  public static String getPrivacyPolicyUrl(Locale locale) {
    return Util.getFormattedUrl(ProtocolTransactionManager.getInstance().URLtoPrivacyPolicy, locale);
  }

  public static String getWebsiteFaqUrl(Locale locale) {
    return Util.getFormattedUrl(ProtocolTransactionManager.getInstance().URLtoWebsiteFaq, locale);
  }

  /**
   * Returns the terms of service URL with the content type parameter appended,
   * html by default, or null if there is no URL.
   * @param contentType
   * @param locale
   * @return
   */
  public static String getTermsOfServiceUrl(String contentType, Locale locale) {
    String url = null;
    String tosUrl = getTermsOfServiceUrl(locale);
    if (TextUtil.isEmpty(tosUrl) == false) {
      StringBuffer sb = new StringBuffer(tosUrl);
      if (TextUtil.isEmpty(contentType) == false) {
        // '&' is right here because getFormattedUrl has already started the query. Result:
        // "...?appVersion=..&sdkVersion=..[&locale=..]&contentType=html".
        sb.append("&contentType=" + contentType);
      } else {
        sb.append("&contentType=" + CONTENT_TYPE_HTML);
      }
      url = sb.toString();
    }
    
    return url;
  }

  /**
   * Returns the privacy policy URL with the content type parameter appended,
   * html by default, or null if there is no URL.
   * @param contentType
   * @param locale
   * @return
   */
  public static String getPrivacyPolicyUrl(String contentType, Locale locale) {
    String url = null;
    String privacyUrl = getPrivacyPolicyUrl(locale);
    if (TextUtil.isEmpty(privacyUrl) == false) {
      StringBuffer sb = new StringBuffer(privacyUrl);
      if (TextUtil.isEmpty(contentType) == false) {
        sb.append("&contentType=" + contentType);
      } else {
        sb.append("&contentType=" + CONTENT_TYPE_HTML);
      }
      url = sb.toString();
    }
    
    return url;
  }
  
  // If aDelim is true, it indicates that there are already arguments in the URL.
  // An ampersand is required for the delimiter rather than a question mark.
  private static String getFormattedUrl(String url, Locale locale, boolean aDelim) {
      StringBuffer sb = new StringBuffer(url);
      sb.append(aDelim?'&':'?');
      sb.append("appVersion=");
      sb.append(AhaServiceImpl.getInstance().getAppVersion());
      sb.append("&sdkVersion=");
      sb.append(AhaServiceImpl.getInstance().getSDKVersion());
      if (locale != null) {
        // Locale.toString gives forms such as "en_US". The parameter is left out when locale is
        // null.
        sb.append("&locale=" + locale.toString());
      }
      return sb.toString();
  }
  
  /**
   * Stored unchecked in a static shared by all callers. getShoutType reports out-of-range values
   * as 0.
   */
  public static void setShoutType(int shoutFormat){
	  shoutType = shoutFormat;
  }
  
 /**
  * Always opens a new query with '?', so the base URL must not already carry parameters.
  */
 private static String getFormattedUrl(String url, Locale locale) {
      return getFormattedUrl(url,locale,false);   
  }


  
}
