/*
 * Holds one station performance sample as mutable fields behind the shared static Instance.
 * Callers fill it through setters, read it back as one comma-separated line with toString, and
 * clear it with resetValues before the next sample. logPerfomanceData sends a caller-supplied
 * message to the session as a station performance event. The timing setters clamp negative input
 * to zero, and the other setters store values unchanged.
 */
package com.tallatix.java.sdk.impl.util;

import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.enums.IEventType;
import com.tallatix.java.sdk.log.ALog;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceData 
{
	private static final String TAG = "PerformanceData";
    private static final String COMMA_SEPARATOR = ",";

    /**
     * One object exposed as a public static field, so values written by one caller are seen by
     * every reader of Instance until they are overwritten or reset.
     */
    public static PerformanceData Instance = new PerformanceData();    	
        
    private String mStationManagerId;  
    private String mStationName;
    private String mContentId;
    private String mContentUrlHost;
    private String mPlayerType;
    private String mRequestType;
    private boolean mIsSentImmediate;
    private String mCarrierName;
    private String mRadioAccessTechnologyName;
    /**
     * Starts at the int default 0, but resetValues sets it to -1, so a sample that was never set
     * prints 0 before the first reset and -1 after it.
     */
    private int mSignalStrengh;
    private String mAndroidOSVersionName;
    private String mApplicationBuildVersionName;
    private String mUTCtimeStamp;
    private String mNetworkType;
    private long mStationOpenRequestFired;
    /**
     * Read and written only through the StationOpenHttpRequestComplete accessor pair, whose names
     * differ from this field's name.
     */
    private long mStationOpenResponseReceived;
    private long mStartTimeToLoad;
    /**
     * Public with no accessors, so callers use it directly; resetValues zeroes it, and toString
     * leaves it out, as it does the three long timestamps above.
     */
    public  long mTotalTimeToStartPlay;
    private String mGeoLocation;
    
    public String getStationManagerId() {
		return mStationManagerId;
	}

	public void setStationManagerId(String paramStationManagerId) {
		this.mStationManagerId = paramStationManagerId;
	}

	public String getStationName() {
		return mStationName;
	}

	public void setStationName(String paramStationName) {
		this.mStationName = paramStationName;
	}

	public String getContentId() {
		return mContentId;
	}

	public void setContentId(String paramContentId) {
		this.mContentId = paramContentId;
	}

	public String getContentUrlHost() {
		return mContentUrlHost;
	}

	public void setContentUrlHost(String paramContentUrlHost) {
		this.mContentUrlHost = paramContentUrlHost;
	}

	public String getPlayerType() {
		return mPlayerType;
	}

	public void setPlayerType(String paramPlayerType) {
		this.mPlayerType = paramPlayerType;
	}
	
	/**
	 * Returns -1 until it is first set and 0.0 after resetValues, so an unset bit rate can print
	 * as either value.
	 */
	public double getBitRate() {
		return mBitRate;
	}

	public void setBitRate(double paramBitRate) {
		this.mBitRate = paramBitRate;
	}

	public String getRequestType() {
		return mRequestType;
	}

	public void setRequestType(String paramRequestType) {
		this.mRequestType = paramRequestType;
	}

	public boolean isSentImmediate() {
		return mIsSentImmediate;
	}

	public void setIsSentImmediate(boolean paramIsSentImmediate) {
		this.mIsSentImmediate = paramIsSentImmediate;
	}

	public double getTimeInQueue() {
		return mTimeInQueue;
	}

	/**
	 * A negative interval such as -12.5 is stored as 0, never as the -1 initial value; the next
	 * four timing setters follow the same rule.
	 */
	public void setTimeInQueue(double paramTimeInQueue) {
		if(paramTimeInQueue<0){
			this.mTimeInQueue=0;
		}else {
			this.mTimeInQueue =paramTimeInQueue;
		}
	}

	public double getTimeToReceiveResponse() {
		return mTimeToReceiveResponse;
	}

	public void setTimeToReceiveResponse(double paramTimeToReceiveResponse) {
		if(paramTimeToReceiveResponse<0){
			this.mTimeToReceiveResponse=0;
		}else {
			this.mTimeToReceiveResponse = paramTimeToReceiveResponse;
		}
	}

	public double getTimeToSetStationOnPlayer() {
		return mTimeToSetStationOnPlayer;
	}

	public void setTimeToSetStationOnPlayer(double paramTimeToSetStationOnPlayer) {
		if(paramTimeToSetStationOnPlayer<0){
			this.mTimeToSetStationOnPlayer=0;
		}else {
			this.mTimeToSetStationOnPlayer = paramTimeToSetStationOnPlayer;
		}
	}

	public double getTimeToLoadContent() {
		return mTimeToLoadContent;
	}

	public void setTimeToLoadContent(double paramTimeToLoadContent) {
		if(paramTimeToLoadContent<0){
			this.mTimeToLoadContent=0;
		}else {
			this.mTimeToLoadContent =paramTimeToLoadContent;
		}
	}

	public double getTimeToPlayContent() {
		return mTimeToPlayContent;
	}

	public void setTimeToPlayContent(double paramTimeToPlayContent) {
		if(paramTimeToPlayContent<0){
			this.mTimeToPlayContent=0;
		}else {
			this.mTimeToPlayContent = paramTimeToPlayContent;
		}
	}

	public double getConnectionTime() {
		return mConnectionTime;
	}

	/**
	 * Unlike the timing setters above, this setter, the two throughput setters and setBitRate
	 * store negative values unchanged.
	 */
	public void setConnectionTime(double paramConnectionTime) {
		this.mConnectionTime = paramConnectionTime;
	}

	public double getConnectionThroughput1() {
		return mConnectionThroughput1;
	}

	public void setConnectionThroughput1(double paramConnectionThroughput1) {
		this.mConnectionThroughput1 = paramConnectionThroughput1;
	}

	public double getConnectionThroughput2() {
		return mConnectionThroughput2;
	}

	public void setConnectionThroughput2(double paramConnectionThroughput2) {
		this.mConnectionThroughput2 = paramConnectionThroughput2;
	}


	public String getCarrierName() {
		return mCarrierName;
	}

	public void setCarrierName(String paramCarrierName) {
		this.mCarrierName = paramCarrierName;
	}

	public String getRadioAccessTechnologyName() {
		return mRadioAccessTechnologyName;
	}

	public void setRadioAccessTechnologyName(String paramRadioAccessTechnologyName) {
		this.mRadioAccessTechnologyName = paramRadioAccessTechnologyName;
	}
	
	public int getSignalStrengh() {
	    return mSignalStrengh;
	}

	public void setSignalStrengh(int paramSignalStrengh) {
	    this.mSignalStrengh = paramSignalStrengh;
	}
	public String getAndroidOSVersionName() {
		return mAndroidOSVersionName;
	}

	public void setAndroidOSVersionName(String paramAndroidOSVersionName) {
		this.mAndroidOSVersionName = paramAndroidOSVersionName;
	}

	public String getApplicationBuildVersionName() {
		return mApplicationBuildVersionName;
	}

	public void setApplicationBuildVersionName(String paramApplicationBuildVersionName) {
		this.mApplicationBuildVersionName = paramApplicationBuildVersionName;
	}

	public String getNetworkType() {
		return mNetworkType;
	}

	public void setNetworkType(String paramNetworkType) {
		this.mNetworkType = paramNetworkType;
	}
		
	public void setStationOpenRequestFired(long milliSec){
		this.mStationOpenRequestFired=milliSec;
	}
	
	public long getStationOpenRequestFired(){
		return this.mStationOpenRequestFired;
	}
	
	/**
	 * Stores into mStationOpenResponseReceived, the counterpart of the value set by
	 * setStationOpenRequestFired.
	 */
	public void setStationOpenHttpRequestComplete(long milliSec){
		this.mStationOpenResponseReceived=milliSec;
	}
	
	public long getStationOpenHttpRequestComplete(){
		return this.mStationOpenResponseReceived;
	}
	
	public void setStartTimeToLoad(long milliSec){
		this.mStartTimeToLoad=milliSec;
	}
	
	public long getStartTimeToLoad(){
		return this.mStartTimeToLoad;
	}
	
	public String getUTCtimeStamp() {
		return mUTCtimeStamp;
	}

	public void setUTCtimeStamp(String paramUTCtimeStamp) {
		this.mUTCtimeStamp = paramUTCtimeStamp;
	}
	
	public void setGeoLocation(String loc){
		this.mGeoLocation=loc;
	}
	
	public String getGeoLocation(){
		return this.mGeoLocation;
	}
	
	/**
	 * Wraps msg in an event object of type EVENT_TYPE_STATION_PERFORMANCE with the fixed argument
	 * 5 and passes it to the session with the flag true. A JSONException from either call is
	 * logged and swallowed, so the caller is not told that the message was not sent.
	 */
	public void logPerfomanceData(String msg){
		try {
			JSONObject jsonObj = JsonHelper.createEventLogJsonObject(IEventType.EVENT_TYPE_STATION_PERFORMANCE,5,msg);
			SessionImpl.getInstance().sendEventLog(jsonObj, true);
		} catch (JSONException e) {
			ALog.e(TAG, "Error during event logging to server", e);
		}
	}
		
	@Override
	public String toString() {
		// Writes 25 unquoted values in a fixed order, from the session id to the geo location,
		// with no trailing comma. Null strings print as "null", and doubles use Java's double
		// text, so a fresh Instance shows -1.0 for the bit rate.
		StringBuffer buffer = new StringBuffer();
		// The session id is read when the line is built, so the line shows the session that is
		// current at that moment, not the one current when the fields were set.
		buffer.append(SessionImpl.getInstance().getSessionId()).append(COMMA_SEPARATOR);
		buffer.append(getStationManagerId()).append(COMMA_SEPARATOR);
		buffer.append(getStationName()).append(COMMA_SEPARATOR);
		buffer.append(getContentId()).append(COMMA_SEPARATOR);
		buffer.append(getContentUrlHost()).append(COMMA_SEPARATOR);
		buffer.append(getPlayerType()).append(COMMA_SEPARATOR);
		buffer.append(getBitRate()).append(COMMA_SEPARATOR);
		buffer.append(getCarrierName()).append(COMMA_SEPARATOR);
		buffer.append(getRadioAccessTechnologyName()).append(COMMA_SEPARATOR);
		buffer.append(getSignalStrengh()).append(COMMA_SEPARATOR);
		buffer.append(getAndroidOSVersionName()).append(COMMA_SEPARATOR);
		buffer.append(getApplicationBuildVersionName()).append(COMMA_SEPARATOR);
		buffer.append(getNetworkType()).append(COMMA_SEPARATOR);
		buffer.append(getRequestType()).append(COMMA_SEPARATOR);
		buffer.append(isSentImmediate()).append(COMMA_SEPARATOR);
		buffer.append(getTimeInQueue()).append(COMMA_SEPARATOR);
		buffer.append(getTimeToReceiveResponse()).append(COMMA_SEPARATOR);
		buffer.append(getTimeToSetStationOnPlayer()).append(COMMA_SEPARATOR);
		buffer.append(getTimeToLoadContent()).append(COMMA_SEPARATOR);
		buffer.append(getTimeToPlayContent()).append(COMMA_SEPARATOR);
		buffer.append(getConnectionTime()).append(COMMA_SEPARATOR);
		buffer.append(getConnectionThroughput1()).append(COMMA_SEPARATOR);
		buffer.append(getConnectionThroughput2()).append(COMMA_SEPARATOR);
		buffer.append(getUTCtimeStamp()).append(COMMA_SEPARATOR);
		buffer.append(getGeoLocation());
		
		return buffer.toString();
	}
    
	/**
	 * Sets strings to null, the boolean to false, the longs to 0 and the doubles to 0.0 rather
	 * than their -1 initial value; mSignalStrengh becomes -1, and mGeoLocation keeps its value.
	 */
	public void resetValues(){
		mStationManagerId=null;
		mStationName=null;
		mContentId=null;
		mContentUrlHost=null;
		mPlayerType=null;
		mBitRate=0.0;
		mRequestType=null;
		mIsSentImmediate=false;
		mTimeInQueue=0.0;
		mTimeToReceiveResponse=0.0;
		mTimeToSetStationOnPlayer=0.0;
		mTimeToLoadContent=0.0;
		mTimeToPlayContent=0.0;
		mConnectionTime=0.0;
		mConnectionThroughput1=0.0;
		mConnectionThroughput2=0.0;
		mAndroidOSVersionName=null;
		mApplicationBuildVersionName=null;
		mSignalStrengh=-1;
		mCarrierName=null;
		mRadioAccessTechnologyName=null;
		mNetworkType=null;
		mStationOpenRequestFired=0;
		mStationOpenResponseReceived=0;
		mStartTimeToLoad=0;
		mUTCtimeStamp=null;
		mTotalTimeToStartPlay=0;
	}
    
	// -1 marks a measurement that has not been set yet
	private double mBitRate=-1;
	/**
	 * The clamping setters and resetValues never store -1, so -1 in output for a timing value
	 * means neither has run since construction.
	 */
	private double mTimeInQueue=-1;
	private double mTimeToReceiveResponse=-1;
	private double mTimeToSetStationOnPlayer=-1;
	private double mTimeToLoadContent=-1;
	private double mTimeToPlayContent=-1;
	private double mConnectionTime=-1;
	private double mConnectionThroughput1=-1;
    private double mConnectionThroughput2=-1;
}
