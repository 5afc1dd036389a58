/*
 * Models one action definition: an action id with a derived ActionDefinitionType, its
 * availability, title, icon tag and an optional parameter map. Instances come from the public
 * constructors or from fromJSONObject, which fills a blank instance through the protected setters.
 * toJSONObject writes the non-null fields back out. Icon URLs are not stored; each icon getter
 * asks ImagePackUrlBuilder to build one from this object. isEqualTo compares type, id,
 * availability and parameters.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.ActionDefinition;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionDefinitionImpl implements ActionDefinition, IJsonFieldNameConstants
{
	/**
	 * Kept in step with mActionId, because setActionId rebuilds it from the id each time it runs.
	 */
	protected ActionDefinitionType ID;
	
	
	protected ActionAvailability mAvailability;
	
	/**
	 * Null until setParameters or a JSON "params" object fills it; while null, getParameters
	 * returns an empty map and toJSONObject omits the key.
	 */
	@SuppressWarnings("unchecked")
	protected HashMap mParams;
	protected String  mActionId;
	protected String  mTitle;
	protected String  mIconTag;
	
	/**
	 * Package-private; leaves every field null so that fromJSONObject can fill them from JSON.
	 */
	ActionDefinitionImpl()
	{		
	}
	
	/**
	 * 
	 * @param actionDefinitionType
	 * @param actionId
	 * @param availability
	 */
	public ActionDefinitionImpl( ActionDefinitionType actionDefinitionType, String actionId, ActionAvailability availability )
	{
		// No icon tag is given, so mIconTag starts null.
		this( actionDefinitionType, actionId, null, availability );
	}
	
	
	/**
	 * 
	 * @param type
	 * @param actionId
	 * @param iconTag
	 * @param availability
	 */
	public ActionDefinitionImpl( ActionDefinitionType type, 
					    	   String actionId,
					    	   String iconTag,
					    	   ActionAvailability availability )
	{
		// Stores the arguments as given; unlike the setters, nothing here goes through
		// StringUtility.createCopy.
		ID 			   = type;
		mActionId 	   = actionId;
		mAvailability  = availability;
		mIconTag	   = iconTag;
	}
	
	protected void setActionAvailability( String availability )
	{
		// Matching is exact and case-sensitive: "SYNC" gives SYNC, but "sync", an empty string or
		// null all fall through to NA.
		if("SYNC".equals( availability ))
		{
			mAvailability = ActionAvailability.SYNC;
		}
		else if("ASYNC".equals( availability ))
		{
			mAvailability = ActionAvailability.ASYNC;
		}
		else
		{
			mAvailability = ActionAvailability.NA;
		}
	}
	
	
	protected void setTitle( String title )
	{
		mTitle = StringUtility.createCopy( title );
	}
	
	
	/**
	 * The argument is ignored; getIconURL and getIconURLPressed build icon URLs on demand instead.
	 */
	protected void setIconURL( String iconURL )
	{
		//Do Nothing
	}
	
	
	protected void setIconURLPressed( String iconURLPressed )
	{
		//Do Nothing
	}
	
	
	protected void setActionId( String actionId ) 
	{
		mActionId = StringUtility.createCopy( actionId );
		
		// Built from the stored id so that the type and the id agree after this setter.
		ID = new ActionDefinitionType( mActionId );
	}
	
	
	@Override
	public ActionAvailability getAvailability() 
	{
		return mAvailability;
	}
	
	
	@Override
	public URL getIconURL() 
	{
		return ImagePackUrlBuilder.Instance.createImagePackURL( ImagePackUrlBuilder.DEFAULT, this, ImagePackUrlBuilder.STATE_UNPRESSED );
	}
	
	
	@Override
	public String getTitle() 
	{
		return mTitle;
	}

	
	public ActionDefinitionType getActionDefinitionType() 
	{
		return ID;
	}

	@Override
	public URL getIconURLPressed() 
	{
		return ImagePackUrlBuilder.Instance.createImagePackURL( ImagePackUrlBuilder.DEFAULT, this, ImagePackUrlBuilder.STATE_PRESSED );
	}
	

	public String getIconTag() 
	{	
		return mIconTag;
	}
	
	
	protected void setIconTag( String value )
	{
		mIconTag = StringUtility.createCopy( value );
	}
	
	
	@Override
	@SuppressWarnings("unchecked")
	public Map getParameters() 
	{
		// Returns a read-only view when a map is held and a new empty mutable map when none is, so
		// callers never receive null.
		return mParams == null ? new HashMap() : Collections.unmodifiableMap( mParams );
	}
	
	@SuppressWarnings("unchecked")
	public void setParameters( HashMap value ) 
	{
		// Keeps the caller's map itself, so later changes to it show through getParameters and
		// isEqualTo.
		mParams = value;
	}
	
	@SuppressWarnings("unchecked")
	public String getActionId() 
	{
		return mActionId;
	}
	
	public void initializeFromJSONObject( JSONObject jsonObject ) throws JSONException 
	{
		// A null object leaves the instance unchanged. optString yields an empty string for a
		// missing key, so absent fields become empty strings rather than null, and toJSONObject
		// later writes them back out.
		if( jsonObject != null )
		{
			setActionId( jsonObject.optString( "actionId" ) );
			setTitle( jsonObject.optString( "title" ) );
			setIconTag( jsonObject.optString( "iconTag" ) );
			
			// Maps the string AVAILABILITY to the corresponding Enum Value.
			setActionAvailability( jsonObject.optString( "availability" ) );
			
			setIconURL( jsonObject.optString( "iconURL" ) );
			setIconURLPressed( jsonObject.optString( "iconURLPressed" ) );
			
			JSONObject params = jsonObject.optJSONObject( "params" );
			
			// A missing or non-object "params" value leaves mParams as it was.
			if( params != null )
			{
				populateCustomParamsAsMap( params );
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void populateCustomParamsAsMap( JSONObject paramsObject ) throws JSONException 
	{
		// Replaces any earlier map; an empty params object still yields an empty non-null map, so
		// toJSONObject writes an empty "params" object.
		mParams = new HashMap();
		
		JSONArray paramNames = paramsObject.names();
		
		// names() is null for an empty object
		if( paramNames == null )
		{
			return;
		}
		
		for( int k = 0; k < paramNames.length(); k++ )
		{
			String key = StringUtility.createCopy( paramNames.get( k ).toString() );
			
			Object value = paramsObject.opt( key );
			
			// Strings pass through createCopy; numbers, booleans and nested JSON values are stored
			// exactly as opt returned them.
			if( value instanceof String ) {
				String realValue = StringUtility.createCopy( (String)value );
				mParams.put( key, realValue );
			}
			else {
				mParams.put( key, value );
			}
		}
	}
	
	
	public static ActionDefinitionImpl fromJSONObject( JSONObject jsonObject ) throws JSONException
	{
		// With a null JSON object this returns an instance whose fields are all null.
		ActionDefinitionImpl actionDefinitionImpl = new ActionDefinitionImpl();
		
		actionDefinitionImpl.initializeFromJSONObject( jsonObject );
		
		return actionDefinitionImpl;
	}
	

	public JSONObject toJSONObject() throws JSONException 
	{
		JSONObject jsonActionDefImpl = new JSONObject();
		
		// Null fields are left out of the output rather than written as JSON null.
		if( mActionId != null )
		{
			jsonActionDefImpl.put( "actionId", getActionId() );
		}
		
		if( mAvailability != null )
		{
			jsonActionDefImpl.put( "availability", getAvailability() );
		}
		
		if( mIconTag != null )
		{
			jsonActionDefImpl.put( "iconTag", getIconTag() );
		}
		
		if( mTitle != null )
		{
			jsonActionDefImpl.put( "title", getTitle() );
		}
		
		if( mParams != null )
		{
			jsonActionDefImpl.put( "params", new JSONObject( getParameters() ) );
		}
		
		return jsonActionDefImpl;
	}
	
	
	@SuppressWarnings("unchecked")
	private static boolean isParamsEqual( HashMap map1, HashMap map2 )
	{
		// True when both are the same reference, including both null, or when the maps hold equal
		// entries.
		return (map1 == map2) || (map1 != null && map1.equals(map2));
	}
	
	
	/**
	 * Title and icon tag are not compared, so two definitions that differ only in title count as
	 * equal.
	 */
	public boolean isEqualTo( ActionDefinitionImpl other )
	{
		//Check simpler things first.
    	boolean equal = (other != null && this.ID.equals(other.ID)
							           && this.mActionId.equals(other.mActionId)
							           && this.mAvailability.equals(other.mAvailability));
    	
    	// Parameters are compared only after type, id and availability have all matched.
    	return (equal ? isParamsEqual(mParams, other.mParams) : equal);
	}
}
