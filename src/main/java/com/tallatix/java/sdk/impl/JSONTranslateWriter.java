/*
 * Builds JSON fragments for outgoing requests: the deviceInfo node of a beacon request and the
 * parameter object of a play action. setDeviceInformation stores a static override that every
 * later putDeviceInfoObject call prefers over the head unit's info. Both of those methods are
 * synchronized on the class. createParametersPlayAction stands alone and reads only the content it
 * is given.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.log.ALog;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONTranslateWriter {

	/**
	 * Shared by all callers; null means no override, and putDeviceInfoObject then falls back to
	 * its headUnitInfo argument.
	 */
	private static DeviceInformation mDeviceInformation;
	private static String TAG = "JSONTranslateWriter";
	
	public synchronized static void setDeviceInformation(DeviceInformation deviceInformation)
	{
		mDeviceInformation = deviceInformation;
	}
	
	public synchronized static void putDeviceInfoObject(JSONObject beaconRequestObject, DeviceInformation headUnitInfo) throws JSONException {
        // Builds the deviceInfo object for the beacon. Device info set through
        // setDeviceInformation takes precedence over the head unit's info; if neither
        // is present, no deviceInfo node is added.
		JSONObject beaconDeviceInfoObject = new JSONObject();
		
		// Only non-null fields are written, so a device with just make and model produces
		// {"make":…,"model":…}. put replaces any deviceInfo key already on the request.
		if(mDeviceInformation != null)
		{
			ALog.i(TAG, "mDevice Info is not null");
			if(mDeviceInformation.getMake()!=null)
			{
				beaconDeviceInfoObject.put("make", mDeviceInformation.getMake());
			}
			if(mDeviceInformation.getModel()!=null)
			{
				beaconDeviceInfoObject.put("model", mDeviceInformation.getModel());
			}
			if(mDeviceInformation.getSubModel()!=null)
			{
				beaconDeviceInfoObject.put("submodel", mDeviceInformation.getSubModel());
			}
			if(mDeviceInformation.getModelYear()!=null)
			{
				beaconDeviceInfoObject.put("modelYear", mDeviceInformation.getModelYear());
			}
			if(mDeviceInformation.getSerial()!=null)
			{
				beaconDeviceInfoObject.put("serial", mDeviceInformation.getSerial());
			}
			if(mDeviceInformation.getVin()!=null)
			{
				beaconDeviceInfoObject.put("vin", mDeviceInformation.getVin());
			}
			beaconRequestObject.put("deviceInfo", beaconDeviceInfoObject );
		}
		else if (headUnitInfo == null)
		{
			ALog.d( TAG, "controlling device - headUnitInfo is null so deviceInfo will not be sent in this beacon.");
        } 
        else if (headUnitInfo.isEmpty())
		{
			//Add an empty deviceInfo
			beaconRequestObject.put("deviceInfo", beaconDeviceInfoObject );
		}
		else 
		{
			if(headUnitInfo.getMake()!=null)
			{
				beaconDeviceInfoObject.put("make", headUnitInfo.getMake());
			}
			if(headUnitInfo.getModel()!=null)
			{
				beaconDeviceInfoObject.put("model", headUnitInfo.getModel());
			}
			if(headUnitInfo.getSubModel()!=null)
			{
				beaconDeviceInfoObject.put("submodel", headUnitInfo.getSubModel());
			}
			if(headUnitInfo.getModelYear()!=null)
			{
				beaconDeviceInfoObject.put("modelYear", headUnitInfo.getModelYear());
			}
			if(headUnitInfo.getSerial()!=null)
			{
				beaconDeviceInfoObject.put("serial", headUnitInfo.getSerial());
			}
			if(headUnitInfo.getVin()!=null)
			{
				beaconDeviceInfoObject.put("vin", headUnitInfo.getVin());
			}
			beaconRequestObject.put("deviceInfo", beaconDeviceInfoObject );
		}
	}
    /**
     * contentId is always written, while sourceSmId is added only when StringUtility.isEmpty
     * rejects the value. On a JSONException the method logs it and returns null, so callers must
     * handle a null result.
     */
    public static JSONObject createParametersPlayAction(ContentImpl content)
    {
        JSONObject parameters= null;
        try
        {
            parameters= new JSONObject();
            parameters.put("contentId",content.getContentId());

            if (!StringUtility.isEmpty(content.getSourceStationManagerId()))
            {
                parameters.put("sourceSmId", content.getSourceStationManagerId());
            }
        }
        catch(JSONException e)
        {
            ALog.w(TAG, "Unable to build play action object", e);
            parameters = null;
        }

        return parameters;
    }
}
