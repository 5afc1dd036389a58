package com.tallatix.util;

/**
 * Provide a few shared path extraction methods to help with the "variable" aspects
 * of the URL path, query string, or session id.  These are used typically when
 * extracting information needed by the server.  Do not use these path extraction
 * methods when an activity or fragment needs to pass around information to the other
 * within its own activity group, i.e., they should pass around the API end point
 * itself without stripping of the session id to maintain use of the same playback
 * session.  Instead, only call these when interacting with the server.
 */
public final class ApiEndPointUtil {
	private static final String CATEGORIES_PAGE_HOME = "CategoriesPage?categoryPath=home";
	
	public static final String CATEGORY_PATH = "categoryPath";
	private static final String SESSION_ID = "sessionId";
	private static final String SEARCH_TERM_PARAM = "%7BSEARCH_TERM%7D";
	private static final String START = "%7BSTART%7D";
	private static final String COUNT = "%7BCOUNT%7D";
	private static final String CIP_INDEX = "&cipIndex=";
	public static final String STATION_ID = "stationId";
	
	/**
	 * Returns a URL that has no session id in it.  The session id is removed if it existed
	 * or if it did not, returns the same string unaltered.
	 * 
	 * @param url URL possibly containing a session id
	 * @return modified URL with session id stripped or the string unaltered.
	 */
	public static String stripSessionId( String url ) {
		// Removes the first "sessionId..." up to the next '&', together with one adjacent '&'.
		// Example: "a=1&sessionId=x&b=2" becomes "a=1&b=2", and "a=1&sessionId=x" becomes "a=1".
		String modified = url;
		
		final int urlLength = url.length();
		final int indexOfSessionId = url.indexOf( SESSION_ID );
		// When sessionId is absent, the search starts at 0. The length computed below is then
		// never used, because the branch is skipped.
		final int indexOfEndOfSessionIdValue = url.indexOf( '&', indexOfSessionId );
		
		// When sessionId is at the end of the url with no trailing ampersand
		int sessionIdLength;
		if ( -1 == indexOfEndOfSessionIdValue ) {
			sessionIdLength = urlLength - indexOfSessionId;
		} else {
			sessionIdLength = indexOfEndOfSessionIdValue - indexOfSessionId;
		}
		
		// URL contains session id
		if ( -1 != indexOfSessionId ) {
			// sessionId is at start of parameter list
			if ( 0 == indexOfSessionId ) {
				// sessionId is the only parameter
				if ( urlLength == sessionIdLength ) {
					modified = "";
				} else {
					// The +1 skips the '&' that follows the removed parameter.
					modified = url.substring( indexOfSessionId + sessionIdLength + 1 );
				}
			} else {
				// sessionId is at the end of the parameter list
				if ( indexOfSessionId + sessionIdLength == urlLength ) {
					// The -1 drops the '&' that precedes the trailing sessionId.
					modified = url.substring( 0, indexOfSessionId - 1 );
				} else {
					modified = url.substring( 0, indexOfSessionId ) + url.substring( indexOfSessionId + sessionIdLength + 1 );
				}
			}
		}
		
		return modified;
	}
	
	/**
	 * Strips everything up to and including the last '/' of the path.
	 */
	public static String stripLeadingUrlPath( String path ) {
		// Example: "a/b/Page?x=1" gives "Page?x=1". A path with no '/' is returned unchanged.
		final int indexOfLastSlash = path.lastIndexOf( '/' );
		if ( -1 != indexOfLastSlash ) {
			path = path.substring( indexOfLastSlash + 1 );
		}
		return path;
	}

	/**
	 * Strips everything up to and including the last '/' of the path.
	 */
	public static String stripLeadingMoreUrlPath( String path ) {
		final int indexOfLastSlash = path.lastIndexOf( '/' );
		if ( -1 != indexOfLastSlash ) {
			path = path.substring( indexOfLastSlash + 1 );
		}
		return path;
	}
	
	/**
	 * Appends "&cipIndex=" only if it is not already there, so repeated calls do not stack it.
	 * Example: ("Cat?a=b", 3) gives "Cat?a=b&cipIndex=3".
	 */
	public static String asCategoryListServerKey( String categoryEndPoint, int cipIndex ) {
		String serverKey = categoryEndPoint;
		if ( -1 == categoryEndPoint.indexOf( CIP_INDEX ) ) {
			final StringBuilder serverKeyBuilder = new StringBuilder( categoryEndPoint );
			serverKeyBuilder.append( CIP_INDEX );
			serverKeyBuilder.append( cipIndex );
			serverKey = serverKeyBuilder.toString();
		}
		
		return serverKey;
	}
	
	/**
	 * @param path original server path string
	 */
	public static String getCategoriesPageUrlText( String categoryPath, String path ) {
		return categoryPath + "?" + stripSessionId( path );
	}
	
	public static String getSearchPageUrlText( String path, String searchTerm ) {
		// The leading path is stripped before the session id. The search term is inserted as
		// given, in place of the URL-encoded "{SEARCH_TERM}" placeholder.
		return stripSessionId( stripLeadingUrlPath( path ) ).replace( SEARCH_TERM_PARAM, searchTerm );
	}
	
	public static String getMoreDataUrl( String path, int start, int count ) {
		// The URL-encoded {START} and {COUNT} placeholders are replaced after the session id is
		// stripped.
		final String modified = stripSessionId( stripLeadingMoreUrlPath( path ) ).replace( START, Integer.toString( start ) );
		return modified.replace( COUNT, Integer.toString( count ) );
	}
	
	public static String getMoreStationPageUrl( String path, int start, int count ) {
		final String modified = stripSessionId( stripLeadingMoreUrlPath( path ) ).replace( START, Integer.toString( start ) );
		return modified.replace( COUNT, Integer.toString( count ) );
	}
	
	/**
	 * Returns null if the name is absent. The value starts one character past the name, skipping
	 * '=', and runs to the next '&' or the end. Example: ("x?stationId=42&y=1", "stationId") gives
	 * "42".
	 */
	public static String getParameterValue( String url, String parameterName ) {
		String value = null;
		
		final int urlLength = url.length();
		final int indexOfParameterName = url.indexOf( parameterName );
		
		if ( -1 != indexOfParameterName ) {
			final int indexOfParameterValue = indexOfParameterName + parameterName.length() + 1;
			final int indexOfEndOfParameterValue = url.indexOf( '&', indexOfParameterValue );
			final int parameterValueLength = ( -1 == indexOfEndOfParameterValue ) 
					? urlLength - indexOfParameterValue 
					: indexOfEndOfParameterValue - indexOfParameterValue;
			value = url.substring( indexOfParameterValue, indexOfParameterValue + parameterValueLength );
		}
		
		return value;
	}
	
	public static String getCategoriesPageHomeUrlText() {
		return CATEGORIES_PAGE_HOME;
	}

	private ApiEndPointUtil() {
		// Do nothing, instantiation disabled
	}

}
