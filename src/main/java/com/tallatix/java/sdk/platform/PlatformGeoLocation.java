/*
 * A position fix made of latitude and longitude plus optional speed, accuracy, altitude, heading
 * and time, serialized to JSON by getJSON. The constructor and setters reject NaN and infinite
 * coordinates. The optional values are stored as given, and getJSON leaves out any that are not
 * finite.
 */
package com.tallatix.java.sdk.platform;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformGeoLocation 
{
	private double mLatitude;
	private double mLongitude;
	private float mSpeed;
	private float mAccuracy;
	private double mAltitude;
	private float mHeading;
	/**
	 * getJSON divides this by 1000, so it is expected in thousandths of the unit written as
	 * "timestamp".
	 */
	private long mTime;
	
	public PlatformGeoLocation( double aLatitude, double aLongitude )
	{
		// Only NaN and infinity are refused. Out-of-range values such as a latitude of 200 are
		// accepted unchanged.
		if (Double.isNaN(aLatitude) || Double.isInfinite(aLatitude)
				|| Double.isNaN(aLongitude) || Double.isInfinite(aLongitude)) 
		{
			throw new IllegalArgumentException(
					"Latitude and longitude passed are illegal.");
		} 
		else 
		{
			mLatitude = aLatitude;
			mLongitude = aLongitude;
		}
		
	}
	/**
	 * Leaves every field at 0, so getJSON reports lat 0.0 and lon 0.0 unless the setters are
	 * called.
	 */
	public PlatformGeoLocation()
	{
		
	}
	
	public void setLatitude( double aLatitude )
	{
		if (Double.isNaN(aLatitude) || Double.isInfinite(aLatitude))
		{
			throw new IllegalArgumentException("Latitude passed is illegal.");
		} 
		else 
		{
			mLatitude = aLatitude;
		}
		
	}
	
	public void setLongitude( double aLongitude  )
	{
		if (Double.isNaN(aLongitude) || Double.isInfinite(aLongitude))
		{
			throw new IllegalArgumentException("Longitude passed is illegal.");
		}
		else
		{
			mLongitude = aLongitude;
		}
			
	}
	
	/**
	 * No validation here. A NaN or infinite speed is kept, and getJSON later leaves it out.
	 */
	public void setSpeed( float speed )
	{
		mSpeed = speed;
	}
	
	public void setAccuracy( float accuracy )	
	{
		mAccuracy = accuracy;
	}
	
	
	public void setAltitude( double altitude )
	{
		mAltitude = altitude;
	}
	
	public void setTime( long time )
	{
		mTime = time;
	}
	
	public void setHeading( float heading )
	{
		mHeading = heading;
	}
	 
	public double getLatitude()
	{
		return mLatitude;
	}
	
	public double getLongitude()
	{
		return mLongitude;
	}
	
	public float getSpeed()
	{
		return mSpeed;
	}
	
	public float getAccuracy()
	{
		return mAccuracy;
	}
	
	public double getAltitude()
	{
		return mAltitude;
	}
	
	public long getTime()
	{
		return mTime;
	}
	
	public float getHeading()
	{
		return mHeading;
	}

	public JSONObject getJSON() throws JSONException
	{
		JSONObject json = new JSONObject();
		// Always written. Coordinates can never be NaN or infinite, because the constructor and
		// setters refuse them.
		json.put("lat", mLatitude);
		 
		json.put("lon", mLongitude);
		
		 
		 
		// The float is widened to double for the check, and NaN or infinity stays so after
		// widening. Leaving these values out keeps them from reaching JSONObject.put, which throws
		// on non-finite numbers.
		if(!Double.isInfinite(mSpeed) && !Double.isNaN(mSpeed))
		{
			json.put("speed", mSpeed);
		}
		
		if(!Double.isInfinite(mAccuracy) && !Double.isNaN(mAccuracy))
		{
			json.put("accuracy", mAccuracy);
		} 
		
		if(!Double.isInfinite(mAltitude) && !Double.isNaN(mAltitude))
		{
			json.put("altitude", mAltitude);
		} 
		
		if(!Double.isInfinite(mHeading) && !Double.isNaN(mHeading) )
		{
			json.put("heading", mHeading); 
		} 
		
		// Integer division truncates, so for example 1999 becomes 1 and 999 becomes 0.
		json.put("timestamp", mTime/1000);

		 
	return json;
	}
}
