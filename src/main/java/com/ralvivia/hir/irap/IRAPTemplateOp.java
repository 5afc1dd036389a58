package com.ralvivia.hir.irap;

import com.ralvivia.utils.JSONHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/********************************************************************************
 * 
 * @class IRAPTemplateOp
 * 
 * This is the IRAP message for a JSON template
 * 
 ********************************************************************************/
public class IRAPTemplateOp {
	/**
	 * The map passed to the constructor is kept as is, so the setters change the caller's map too,
	 * and getJsonMap returns that same object.
	 */
	private Map<String, Object> m_jsonMap; 

	public IRAPTemplateOp(String jsonString)
	{
		m_jsonMap = JSONHelper.StringToJSON(jsonString);
	}

	public IRAPTemplateOp(Map<String, Object> jsonMap)
	{
		m_jsonMap = jsonMap;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// This method replaces a single image in the current template
	///////////////////////////////////////////////////////////////////////////////////
	public void setImageId( int imageId )
	{
		List<Object> imageArray = new ArrayList<Object>();
		Map<String, Object> imageJsonMap = new HashMap<String, Object>();

		imageJsonMap.put("id", new Integer( imageId ) );
		imageArray.add( imageJsonMap );
		// Replaces any existing imageList with a one-entry list. For example, setImageId(1001)
		// leaves imageList as [{id: 1001}].
		m_jsonMap.put( "imageList", imageArray );
	}

	///////////////////////////////////////////////////////////////////////////////////
	// This method sets the state active in the current template
	///////////////////////////////////////////////////////////////////////////////////
	public void setActive(boolean isActive) {
		if ( isActive )
		{
			// setActive and setVisible both write the "state" key, so whichever runs last decides
			// it.
			m_jsonMap.put( "state", "active" );
		}
		else
		{
			m_jsonMap.put( "state", "inactive" );
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// This method sets the state visible in the current template
	///////////////////////////////////////////////////////////////////////////////////
	public void setVisible(boolean isVisible) {
		if ( isVisible )
		{
			// A visible template is written as "active", the same value setActive(true) writes.
			m_jsonMap.put( "state", "active" );
		}
		else
		{
			m_jsonMap.put( "state", "hide" );
		}
	}

	public Map<String, Object> getJsonMap() {
		return m_jsonMap;
	}

}
