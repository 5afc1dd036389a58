/*
 * Caches each device's policy on disk as one UTF-8 JSON file under a PolicyFiles directory, named
 * by a hash of the device's identifying fields. setCachePath must run first, because every path is
 * built from the static mCachePath that it sets. cachePolicyFile overwrites the earlier file.
 * getCachedPolicyFile parses the file back into a Policy and returns null when the file is absent,
 * unreadable or not valid JSON.
 */
package com.tallatix.java.sdk.impl.util;

import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.impl.PolicyImpl;
import com.tallatix.java.sdk.impl.StringUtility;
import com.tallatix.java.sdk.log.ALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyFileCacheService {
	private static final String TAG = "PolicyFileCacheService";
	private static String mCachePath;
	
	public static void setCachePath(String value){
		// Adds a slash only when it is missing, then the subfolder, so "/cache" and "/cache/" both
		// become "/cache/PolicyFiles/". A null value throws here, outside the try.
		mCachePath = ((value.endsWith("/")) ? value : new StringBuffer().append(value).append("/").toString()) + "PolicyFiles/";
		try {
			File cacheDirectory = new File(mCachePath);
			if (!cacheDirectory.exists())
				cacheDirectory.mkdirs();	
		}catch(Exception ex){
			ALog.e(TAG, "Error creating policy file cache directory", ex);
		}
	}
	
	public static boolean containsPolicy(DeviceInformation deviceInfo){
		String cachedFileName = getNameForDeviceInfo(deviceInfo);
		File cacheFile = new File(new StringBuffer().append(mCachePath).append(cachedFileName).toString());
		return cacheFile.exists();
	}
		
	public static Policy getCachedPolicyFile(DeviceInformation deviceInfo) {
		Policy policy = null;
		
		if (containsPolicy(deviceInfo)){
			String cachedFileName = getNameForDeviceInfo(deviceInfo);
			File cacheFile = new File( new StringBuffer().append(mCachePath).append(cachedFileName).toString());
    		
            StringBuffer policyFileTextBuffer = new StringBuffer();
            try {
                FileInputStream fstream = new FileInputStream(cacheFile);
                try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fstream, "UTF-8"));
                String readLine;
                //Read File Line By Line
                while ((readLine = bufferedReader.readLine()) != null)   {
                	// readLine strips line ends, so the lines are joined directly; JSON still
                	// parses, because a line break in JSON is only whitespace between tokens.
                	policyFileTextBuffer.append(readLine);
                }
                //Close the input stream
                bufferedReader.close();
                } finally {
                fstream.close();
                }

            }catch (Exception ex){
            	// A read failure is only logged, and the text read so far is still parsed below;
            	// an empty text fails to parse, which leaves policy null.
            	ALog.e(TAG, "Error retreiving policy file", ex);
            }
            
            String policyFileText = policyFileTextBuffer.toString();
            
            if (policyFileText != null) {
                //parse json into a Policy
                try {
                    JSONObject jsonObject = new JSONObject(policyFileText);
                    policy = PolicyImpl.fromJSONObject(jsonObject);
                } catch (JSONException e) {
                	ALog.e(TAG, "Error creating JSONObject from cached policy file", e);
                }
            }			
		}
		
		return policy;
	}
	
	public static void cachePolicyFile(Policy policy, DeviceInformation deviceInfo) {
		if (policy == null || deviceInfo == null)
			return;
		
		String cachedFileName = getNameForDeviceInfo(deviceInfo);
		// Serialized outside the try, so any exception from toJSONObject reaches the caller
		// instead of being logged.
		String fileText = policy.toJSONObject().toString();
		File file = null;
    	try {    		
    		File cacheDirectory = new File(mCachePath);
    		if (!cacheDirectory.exists()){
    			ALog.i(TAG, "created cache policy directory " + mCachePath);
    			cacheDirectory.mkdirs();
    		}
    		file = new File(mCachePath, cachedFileName);
    		if (file.exists())
    			file.delete();
	        file.createNewFile();
	        
	        FileOutputStream fos = new FileOutputStream(file);
	        try {
	        OutputStreamWriter out = new OutputStreamWriter(fos, "UTF-8");
	        out.write(fileText);
	        // Close the output stream
	        out.close();
	        } finally {
	        fos.close();
	        }
	        
	    } catch (Exception e){
	    	// path stays "null" if the failure came before the File was built; otherwise the
	    	// partly written file is deleted, so a later read cannot parse truncated JSON.
	    	String path = "null";
	    	if (file != null) {
	    		path = file.getAbsolutePath();
	    		file.delete();
	    	}
	      ALog.e(TAG,  "Unable to cache policy file using path " + path, e);
	    }
	}	
	
	/**
	 * Joins make, model, model year, serial and VIN, plus the sub-model when it is non-empty, with
	 * no separators, and hashes the result with TextUtil.hashKeyForDisk; a change in any of these
	 * fields selects a different cache file.
	 */
	private static String getNameForDeviceInfo(DeviceInformation deviceInfo) {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(deviceInfo.getMake());
		buffer.append(deviceInfo.getModel());
		buffer.append(deviceInfo.getModelYear());
		buffer.append(deviceInfo.getSerial());
		buffer.append(deviceInfo.getVin());
		if (StringUtility.isNotEmpty(deviceInfo.getSubModel()))
			buffer.append(deviceInfo.getSubModel());
				
		String name = buffer.toString();

		return TextUtil.hashKeyForDisk(name);
	}
	
	
}
