/*
 * Reads a raw Android resource and parses it as JSON into a map, using the context supplied
 * through init, which must be called before getJsonResource.
 */
package com.ralvivia.hir.manager;

import android.content.Context;

import com.ralvivia.utils.HIRLog;
import com.ralvivia.utils.JSONHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/********************************************************************************
 * 
 * @class JsonManager
 * 
 * This is a singleton class which acquires JSON files from raw resources
 * 
 ********************************************************************************/

public class JsonManager {
	private final static String TAG = "JsonManager";

	private static JsonManager m_instance = null;
	Context m_context;

	public static JsonManager getInstance() {
		if (m_instance == null) {
			m_instance = new JsonManager();
		}
		return m_instance;
	}

	public void init(Context context) {
		m_context = context;
	}

	private JsonManager() {
	}

	// Get a JSON object from a raw resource
	public Map<String, Object> getJsonResource(final int id)
	{
		// Runs outside the try, so a bad resource id throws to the caller instead of returning
		// null.
		InputStream is = m_context.getResources().openRawResource(id);
		Map<String, Object> json = null;

		try
		{
			// A parse failure is logged and null is returned; the finally closes the stream either
			// way.
			json = JSONHelper.Mapper.readValue(is,Map.class);
		}
		catch(Exception e)
		{
			HIRLog.error(TAG, e.toString());
		}
		finally
		{
			try
			{
				is.close();
			}
			catch(IOException e)
			{
				HIRLog.error(TAG, e.toString());
			}

		}

		return json;
	}
}
