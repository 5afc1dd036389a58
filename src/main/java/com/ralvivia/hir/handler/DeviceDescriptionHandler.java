/*
 * Answers the head unit's deviceDescription request. It stores the requested language, list length
 * and two image sizes with the template manager. It then sends back a device description built
 * from a bundled JSON resource, with the phone's OS, phone model and a generated template filled
 * in, and turns on updates in AhaManager. Until a session has received it, it also passes make,
 * model and VIN to the Aha session, or stores them in AhaManager when no session exists yet. The
 * handler is a lazily created singleton, and getListCount returns the list count from the latest
 * request.
 */
package com.ralvivia.hir.handler;

import android.graphics.Point;
import android.os.Build;

import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.Session;
import com.ralvivia.hir.HIR;
import com.ralvivia.hir.R;
import com.ralvivia.hir.irap.IIRAPProcessMessage;
import com.ralvivia.hir.irap.IRAPMessage;
import com.ralvivia.hir.irap.IRAPMessageHandlerBase;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hir.manager.JsonManager;
import com.ralvivia.hir.manager.TemplateManager;
import com.ralvivia.utils.HIRLog;
import com.ralvivia.utils.JSONHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceDescriptionHandler extends IRAPMessageHandlerBase
{
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	static private DeviceDescriptionHandler m_instance = null;
	
	/**
	 * Number of list items the head unit asked for: 10 until a request sets it, and set back to 10
	 * when a request leaves out listCount.
	 */
	private int m_listCount = 10;
	private String m_modelName = "";

	/**
	 * fromInteger maps codes 0 to 3 to these kinds and turns any other code, such as 7 or -1, into
	 * ESN_Invalid.
	 */
	public enum ESystemName {
        ESN_Invalid(-1),
        ESN_Audio(0),
        ESN_Nav(1),
        ESN_AN(2),
        ESN_AVN(3);
       
        private int value;
        
        ESystemName(int value){
            this.value = value;
        }

		public static ESystemName fromInteger(int x) {
		    switch(x) {
		    case 0:
		        return ESN_Audio;
		    case 1:
		        return ESN_Nav;
		    case 2:
		        return ESN_AN;
		    case 3:
		        return ESN_AVN;
		    }
		    return ESN_Invalid;
		}	    
    }
	
	private ESystemName m_system = ESystemName.ESN_Invalid;
	
	static public DeviceDescriptionHandler getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new DeviceDescriptionHandler();
		
		}
		return m_instance;
	}
	
	private DeviceDescriptionHandler()
	{
		// Handler name, equal to the JSON key that the processor reads from the payload.
		m_handlerName = "deviceDescription";
	}
	
	/**
	 * This method handles the deviceDescription payload.
	 * 
	 */
	@Override
    protected void handleMessage(IRAPMessage inMsg) {
		
		// All payload work is delegated to the processor field below.
		m_deviceDescriptionProcessor.processMessage(inMsg);
	}
	
    private IIRAPProcessMessage m_deviceDescriptionProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
        	// The cast assumes the payload holds a JSON object under the deviceDescription key.
        	Map<String,Object> reqJson = (Map<String, Object>) msg.getJson().get("deviceDescription");
        	
        	// store off device description parameters
        	int languageId = JSONHelper.getInt(reqJson, "language", 0);        	
        	// Stored on the singleton, so getListCount returns the value from the latest request.
        	m_listCount = JSONHelper.getInt(reqJson, "listCount", 10);
   	       	
        	// The language is passed to TemplateManager before getTemplate is called further down.
        	TemplateManager.getInstance().setLanguageId(languageId);
        	
            // get the default response
        	Map<String,Object> deviceJson = JsonManager.getInstance().getJsonResource(R.raw.device_description_json);
            
            // store the unique image sizes
            List<Object> uniqueImageList = (List<Object>) reqJson.get("uniqueImageList");
            // The list needs at least two entries: the first is the large image and the second is
            // the small one, and any further entries are ignored.
            Map<String,Object> largeImage = (Map<String,Object>)uniqueImageList.get(0);
            Map<String,Object> smallImage = (Map<String,Object>)uniqueImageList.get(1);
            // Missing dimensions fall back to 100x100 for the large image and 32x32 for the small
            // one; for example, an entry with only width 200 gives Point(200, 100).
            Point largeSize = new Point(JSONHelper.getInt(largeImage,"width",100), JSONHelper.getInt(largeImage,"height",100));
            Point smallSize = new Point(JSONHelper.getInt(smallImage,"width",32), JSONHelper.getInt(smallImage,"height",32));            
            
            // Index 0 holds the large size and index 1 the small size, in the same order as the
            // request list.
            TemplateManager.getInstance().setImageSizeForIndex(largeSize, 0);
            TemplateManager.getInstance().setImageSizeForIndex(smallSize, 1);

            // Outer wrapper that will hold the single deviceDescription key.
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

        	// set the device properties in the response message
        	deviceJson.put("os", "Android "+Build.VERSION.RELEASE);

        	// set device model name
        	deviceJson.put("modelName", android.os.Build.MODEL);
        	
        	// create the template response based on the layout ID
            Map<String,Object> templateJson = TemplateManager.getInstance().getTemplate(1,1, new LinkedHashMap<String, Object>());
            // Like os and modelName above, put replaces any entry of the same name that the
            // resource JSON already had.
            deviceJson.put("template", templateJson);

        	// build the response message and queue it up
            responseJson.put("deviceDescription", deviceJson);
            
            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            // The response goes back through the same IRAP layer that delivered the request.
            msg.getIrapLayer().sendResponseMessage(responseMsg);
            
            // Updates are switched on only after the response has been sent.
            AhaManager.getInstance().setSendUpdates(true);
            
            // The flag is set only when a session was there to receive the data, so the data goes
            // to Aha at most once but is retried on later requests until then.
            if (!AhaManager.getInstance().isSentDeviceInfo())
            {           
	            String make = HIR.getAppContext().getString(R.string.make);
	            // Model and VIN come from the head unit's request, unlike the phone model placed
	            // in the response above; each cast gives null if its key is missing.
	            String model = (String) reqJson.get("modelName");
	            String vin = (String)reqJson.get("vin");
	            DeviceInformation deviceInfo = new DeviceInformation(make, model, "", "", vin);
	            
	            Session ahaSession = AhaManager.getInstance().getAhaSession();
	            if (ahaSession != null)
	            {
		            HIRLog.debug("HIR", "Sending device info to Aha - Make: "+make+" Model: "+model+" vin: "+vin);
		            ahaSession.connectToExternalAccessory(deviceInfo);
		            AhaManager.getInstance().setSentDeviceInfo(true);
	            }
	            else
	            {
	            	HIRLog.debug("HIR", "Delay sending device info to Aha because Aha session not ready");
	            	// Without a session the data is stored in AhaManager and the sent flag stays
	            	// false, so a later request builds and checks it again.
	            	AhaManager.getInstance().setDeviceInformation(deviceInfo);
	            }           
            }
        }


    };

	/**
	 * @return the m_listCount
	 */
	public int getListCount() {
		return m_listCount;
	}

	/**
	 * @param listCount the m_listCount to set
	 */
	public void setListCount(int listCount) {
		// Overwritten by the next deviceDescription request.
		this.m_listCount = listCount;
	}
}
