/*
 * Converts between JSON text and string-keyed maps or string lists using Gson with default
 * settings, building a new Gson on each call.
 */
package com.tallatix.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public final class GsonUtil {
	
	/**
	 * Type token that keeps the generic parameters, so fromJson builds a Map<String, Object>
	 * rather than a raw type. With default Gson, JSON numbers in it come back as Double.
	 */
	private static final Type sMapStringObject = new TypeToken<Map<String, Object>>(){}.getType();
	
	public static String asJsonText( Map map ) {
		final Gson gson = new GsonBuilder().create();
		return gson.toJson( map );
	}
	
	public static Map<String, Object> asMapOfStringToObject( String jsonText ) {
		final Gson gson = new GsonBuilder().create();
		return gson.fromJson( jsonText, GsonUtil.sMapStringObject );
	}
	
	private static final Type sListOfString = new TypeToken<List<String>>(){}.getType();
	
	public static String asJsonText( List<String> list ) {
		final Gson gson = new GsonBuilder().create();
		return gson.toJson( list );
	}
	
	public static List<String> asListOfString( String jsonText ) {
		final Gson gson = new GsonBuilder().create();
		return gson.fromJson( jsonText, GsonUtil.sListOfString );
	}

	private GsonUtil() {
		// Do nothing
	}

}
