package com.tallatix.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.sdk.BuildConfig;

/**
 * Static wrappers over TelephonyManager. initialize must succeed before any getter is called, or
 * the getter throws IllegalStateException.
 */
public class TelephonyUtils
{
  private static final boolean DEBUG = BuildConfig.DEBUG;
  
  private static final String TAG = TelephonyUtils.class.getSimpleName();
  
  /**
   * Shared by all methods and set only by initialize.
   */
  private static Context sContext;
  
  public static final String NETWORK_TYPE_UNKNOWN = "NETWORK_TYPE_UNKNOWN";
  public static final String NETWORK_TYPE_1xRTT = "NETWORK_TYPE_1xRTT";
  public static final String NETWORK_TYPE_CDMA = "NETWORK_TYPE_CDMA";
  public static final String NETWORK_TYPE_EDGE = "NETWORK_TYPE_EDGE";
  public static final String NETWORK_TYPE_EVDO_0 = "NETWORK_TYPE_EVDO_0";
  public static final String NETWORK_TYPE_EVDO_A = "NETWORK_TYPE_EVDO_A";
  public static final String NETWORK_TYPE_GPRS = "NETWORK_TYPE_GPRS";
  public static final String NETWORK_TYPE_HSDPA = "NETWORK_TYPE_HSDPA";
  public static final String NETWORK_TYPE_HSPA = "NETWORK_TYPE_HSPA";
  public static final String NETWORK_TYPE_HSUPA = "NETWORK_TYPE_HSUPA";
  public static final String NETWORK_TYPE_UMTS = "NETWORK_TYPE_UMTS";
  public static final String NETWORK_TYPE_HSPAP = "NETWORK_TYPE_HSPAP";
  public static final String NETWORK_TYPE_EVDO_B = "NETWORK_TYPE_EVDO_B";
  public static final String NETWORK_TYPE_LTE = "NETWORK_TYPE_LTE";
  public static final String NETWORK_TYPE_EHRPD = "NETWORK_TYPE_EHRPD";
  public static final String NETWORK_TYPE_IDEN = "NETWORK_TYPE_IDEN";
  
  private static void log(final String msg)
  {
    if (DEBUG)
    {
      ALog.d(TAG, msg);
    }
  }
  
  /**
   * Initialize with a context.
   * 
   * @param context
   */
  public static void initialize(final Context context)
  {
    // The argument is assigned before the null check. A null argument therefore clears any earlier
    // context, then throws, and later getters fail in verify.
    sContext = context;
    if (sContext == null)
    {
      throw new IllegalStateException("context must not be null.");
    }
  }
  
  /**
   * Guards every getter. Throws until a non-null context has been stored.
   */
  private static void verify()
  {
    if (sContext == null)
    {
      throw new IllegalStateException("TelephonyUtils.initialize must be called"
          + " before calling this method");
    }
  }
  
  /**
   * Returns the current network operator name string.
   * 
   * @return the current operator name string
   */
  public static String getNetworkOperatorName()
  {
    verify();
    String operatorName = null;
    TelephonyManager tm = (TelephonyManager) sContext
        .getSystemService(Context.TELEPHONY_SERVICE);
    // String.valueOf turns a null name into the text "null", so this never returns null.
    operatorName = String.valueOf(tm.getNetworkOperatorName());
    return operatorName;
  }
  
  /**
   * Returns the SIM operator name string.
   * 
   * @return the SIM operator name string
   */
  public static String getSimOperatorName()
  {
    verify();
    String simOperator = null;
    TelephonyManager tm = (TelephonyManager) sContext
        .getSystemService(Context.TELEPHONY_SERVICE);
    // As with the network operator, a null name comes back as the text "null".
    simOperator = String.valueOf(tm.getSimOperatorName());
    return simOperator;
  }
  
  /**
   * Returns the network type name string.
   * 
   * @return the current network type name string
   */
  public static String getNetworkTypeName()
  {
    // Goes through getNetworkType, so it has the same initialization requirement.
    int networkType = getNetworkType();
    String nwtypeName = NETWORK_TYPE_UNKNOWN;
    // Only the listed codes get a name, and each name equals its public constant above. Every
    // other code, including unknown and any code not listed, maps to NETWORK_TYPE_UNKNOWN.
    switch (networkType)
    {
      case TelephonyManager.NETWORK_TYPE_1xRTT:
        nwtypeName = "NETWORK_TYPE_1xRTT";
        
        break;
      case TelephonyManager.NETWORK_TYPE_CDMA:
        nwtypeName = "NETWORK_TYPE_CDMA";
        
        break;
      case TelephonyManager.NETWORK_TYPE_EDGE:
        nwtypeName = "NETWORK_TYPE_EDGE";
        
        break;
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
        nwtypeName = "NETWORK_TYPE_EVDO_0";
        break;
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
        nwtypeName = "NETWORK_TYPE_EVDO_A";
        break;
      case TelephonyManager.NETWORK_TYPE_GPRS:
        nwtypeName = "NETWORK_TYPE_GPRS";
        break;
      case TelephonyManager.NETWORK_TYPE_HSDPA:
        nwtypeName = "NETWORK_TYPE_HSDPA";
        break;
      case TelephonyManager.NETWORK_TYPE_HSPA:
        nwtypeName = "NETWORK_TYPE_HSPA";
        break;
      case TelephonyManager.NETWORK_TYPE_HSUPA:
        nwtypeName = "NETWORK_TYPE_HSUPA";
        break;
      case TelephonyManager.NETWORK_TYPE_UMTS:
        nwtypeName = "NETWORK_TYPE_UMTS";
        break;
      case TelephonyManager.NETWORK_TYPE_EHRPD:
        nwtypeName = "NETWORK_TYPE_EHRPD";
        break;
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
        nwtypeName = "NETWORK_TYPE_EVDO_B";
        break;
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        nwtypeName = "NETWORK_TYPE_HSPAP";
        break;
      case TelephonyManager.NETWORK_TYPE_IDEN:
        nwtypeName = "NETWORK_TYPE_IDEN";
        break;
      case TelephonyManager.NETWORK_TYPE_LTE:
        nwtypeName = "NETWORK_TYPE_LTE";
        break;
      default:
        nwtypeName = NETWORK_TYPE_UNKNOWN;
    }
    return nwtypeName;
  }
  
  /**
   * Returns a constant indicating the radio technology (network type)
   * currently in use on the device for data transmission.
   * 
   * @return network type
   * 
   * @see android.telephony.TelephonyManager#NETWORK_TYPE_UNKNOWN * Network
   *      type is unknown
   * @see android.telephony.TelephonyManager#NETWORK_TYPE_GPRS * Current
   *      network is GPRS
   * @see android.telephony.TelephonyManager#NETWORK_TYPE_EDGE * Current
   *      network is EDGE
   * @see android.telephony.TelephonyManager#NETWORK_TYPE_UMTS * Current
   *      network is UMTS
   * @see android.telephony.TelephonyManager#NETWORK_TYPE_HSDPA * Current
   *      network is 3.5G High Speed Downlink Packet Access
   * @see android.telephony.TelephonyManager#NETWORK_TYPE_HSUPA * Current
   *      network is 3.5G High Speed Uplink Packet Access
   * @see android.telephony.TelephonyManager#NETWORK_TYPE_HSPA * Current
   *      network is 3.5G High Speed Packet Access
   * @see android.telephony.TelephonyManager#NETWORK_TYPE_CDMA * Current
   *      network is CDMA: Either IS95A or IS95B
   * @see android.telephony.TelephonyManager#NETWORK_TYPE_EVDO_0 * Current
   *      network is EVDO revision 0
   * @see android.telephony.TelephonyManager#NETWORK_TYPE_EVDO_A * Current
   *      network is EVDO revision A
   * @see android.telephony.TelephonyManager#NETWORK_TYPE_1xRTT * Current
   *      network is 1xRTT
   * @see android.telephony.TelephonyManager#NETWORK_TYPE_LTE * Current
   *      network is LTE
   * @see android.telephony.TelephonyManager#NETWORK_TYPE_EHRPD * Current
   *      network is eHRPD
   * 
   */
  public static int getNetworkType()
  {
    // Returns the raw TelephonyManager code. Use getNetworkTypeName for the string form.
    verify();
    int networkType;
    TelephonyManager tm = (TelephonyManager) sContext
        .getSystemService(Context.TELEPHONY_SERVICE);
    networkType = tm.getNetworkType();
    return networkType;
  }
}
