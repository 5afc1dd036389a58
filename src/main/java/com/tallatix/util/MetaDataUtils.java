package com.tallatix.util;

import java.util.HashMap;

public class MetaDataUtils{
	public static final String STREAM_TITLE = "StreamTitle";
	public static final String STREAM_URL = "StreamUrl";
	public static final String EMPTY_STRING = "";
	
	// Convert meta data string to a map data item. Format kv pairs like: 
	// kvpair1;kvpair2;kvpair3;..., where each kvpair is string: kv1=kv2 where
	// kv2 may be enclosed in single quotes, which are stripped.
	public static HashMap<String, String> getMetaDataMap( String metaData )
	{
		HashMap<String, String> metaDataMap = new HashMap<String, String>();
		// Later duplicate keys overwrite earlier ones.
		String kv[] = metaData.split(";");// Split by ";"
		for( String token : kv )
		{
			int n = token.indexOf('='); 
			// Tokens with no '=' or with an empty key are skipped.
			if( n >= 1 )
			{
				//Check if the value is enclosed in single quotes
				boolean isString = (( (n+2) < token.length() ) && (token.charAt( token.length() - 1 ) == '\'') && (token.charAt(n + 1) == '\''));
				String key = token.substring( 0, n );
				// Example: "StreamTitle='Song';StreamUrl=''" maps StreamTitle to "Song" and
				// StreamUrl to "". "k=" also maps to "".
				String value = isString ? token.substring( n + 2, token.length() - 1 ) : ((n+1) < token.length() ? token.substring( n + 1 ) : EMPTY_STRING);
				metaDataMap.put( key , value );
			}
		}
		return metaDataMap;
	}
	
}
