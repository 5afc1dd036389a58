package com.tallatix.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Picks app-specific storage paths. External storage is used when it is mounted or built in (not
 * removable). Otherwise the internal directory is used.
 */
public class AhaSDKUtils {
	
	/**
	 * Creates a path that can be used to store any cached data.
	 * 
	 * Used to set cache directories.
	 * 
	 * @param context
	 *		Context to use to retrieve files directory.
	 * @param uniqueName
	 *		This will be appended to the chosen cache directory path.
	 * @return Path string that can be used as a cache directory, using external storage if available.
	 */
	@TargetApi(9)
	public static File getDiskCacheDir(Context context, String uniqueName) {
	    // Check if media is mounted or storage is built-in, if so, try and use external cache dir
	    // otherwise use internal cache dir
	    String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
	    			|| !Environment.isExternalStorageRemovable() ? getExternalCacheDir(context).getPath()
	    			: context.getCacheDir().getPath();
	    		    // Example: with cache root "/x/cache" and name "img", this gives
	    		    // "/x/cache/img". The directory is not created here.
	    		    return new File(cachePath + File.separator + uniqueName);
	}
	
	/**
	 * Creates a path that can be used to store any files in app's internal/external storage area.
	 * 
	 * @param context
	 *		Context to use to retrieve files directory.
	 * @param uniqueName
	 *		This will be appended to the chosen files directory path.
	 * @return Path string that can be used as a files directory, using external storage if available.
	 */
	@TargetApi(9)
	public static File getDiskFilesDir(Context context, String uniqueName) {
	    // Check if media is mounted or storage is built-in, if so, try and use external files dir
	    // otherwise use internal files dir
	    String filesPath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
	    			|| !Environment.isExternalStorageRemovable() ? getExternalFilesDir(context).getPath()
	    			: context.getFilesDir().getPath();
	    		    // Same rule as the cache variant, but it resolves to the files directory
	    		    // instead.
	    		    return new File(filesPath + File.separator + uniqueName);
	}
	
	/**
	 * Get path root directory for all app files, either in app's internal/external storage area.
	 * 
	 * @param context
	 *			Context to use to get files directory.
	 * @return
	 *			String path root where app files located.
	 */
	@TargetApi(9)
	public static String getDiskFilesRoot(Context context) {
		// isExternalStorageRemovable needs API 9, hence the TargetApi annotations.
		String filesPath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
		    			|| !Environment.isExternalStorageRemovable() ? getExternalFilesDir(context).getPath()
		    			: context.getFilesDir().getPath();
		// A trailing separator is kept so callers can append a file name directly.
		return filesPath + File.separator;
	}
	
	/**
	 * Get path root directory for all app cache files, either in app's internal/external storage area.
	 * 
	 * @param context
	 *			Context to use to get cache directory.
	 * @return
	 *			String path root where app cache files located.
	 */
	@TargetApi(9)
	public static String getCacheFilesRoot(Context context) {
		String filesPath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
		    			|| !Environment.isExternalStorageRemovable() ? getExternalCacheDir(context).getPath()
		    			: context.getCacheDir().getPath();
		// Ends with a separator, like getDiskFilesRoot.
		return filesPath + File.separator;
	}
	
	/**
	 * Get the external app cache directory, or the internal one if it is unavailable.
	 */
	private static File getExternalCacheDir(Context context) {
	    File dir = context.getExternalCacheDir();
	    return dir != null ? dir : context.getCacheDir();
	}
	
	/**
	 * Get the external app files directory, or the internal one if it is unavailable.
	 */
	private static File getExternalFilesDir(Context context) {
	    // A null type asks for the root of the external files directory rather than a subfolder.
	    File dir = context.getExternalFilesDir(null);
	    return dir != null ? dir : context.getFilesDir();
	}
}
