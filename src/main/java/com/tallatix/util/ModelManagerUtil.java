package com.tallatix.util;

import com.tallatix.android.database.IDbConstants;

/**
 * Collection of utility methods for model managers, used when merging or creating
 * objects.
 */
public final class ModelManagerUtil implements IDbConstants {

	/**
	 * 3 always wins and is never replaced. Incoming 2 gives 2. Incoming 1 gives 2 if the current
	 * status is 1 or 2, else 1. Any other incoming value keeps the current status.
	 */
	public static int mergeUpdateStatus( int currentUpdateStatus, int incomingUpdateStatus ) {
		int result = currentUpdateStatus;

		// Status 3 is never overwritten
		if ( 3 != result ) {
			switch ( incomingUpdateStatus ) {
				case 1:
					switch ( currentUpdateStatus ) {
						case 1:
						case 2:
							result = 2;
							break;

						case 3:
							result = 3;
							break;

						default:
							result = 1;
							break;
					}
					break;
					
				case 2:
					result = 2;
					break;

				case 3:
					result = 3;
					break;
			}
		}
		
		return result;
	}
	
	private ModelManagerUtil() {
		// Do nothing, instantiation disabled
	}

}
