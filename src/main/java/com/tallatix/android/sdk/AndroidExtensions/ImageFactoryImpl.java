package com.tallatix.android.sdk.AndroidExtensions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tallatix.java.sdk.ImageFactory;
import com.tallatix.java.sdk.enums.ImageCachePolicy;
import com.tallatix.java.sdk.impl.ImageCacheService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Decodes images from the on-disk cache, or from the network when the cache returns no path.
 * Network results are not written to the cache.
 */
public class ImageFactoryImpl implements ImageFactory {
    private ImageCacheService cacheService = null;

	@Override
	public Object getImageFromURL(URL url, ImageCachePolicy cachePolicy)
	{
		// The cache is created lazily on first use, limited to 7 MB under the app storage path.
		if (cacheService == null)
			cacheService = new ImageCacheService(AhaServiceFactory.APP_STORAGE_PATH + "/AhaImageCache/", 7 * 1024 * 1024);

		BitmapFactory.Options options;
		String path = cacheService.requestImage(url, cachePolicy);

		if (path != null)
		{
			options = new BitmapFactory.Options();
			options.inTempStorage = new byte[16*1024];
			options.inSampleSize = 1;
			// Downsampling is chosen by file size. Over 100000 bytes decodes at 1/4 width and
			// height (1/16 of the pixels); over 40000 bytes decodes at 1/2.
			if (new File(path).length() > 100000)
			{
				options.inSampleSize = 4;
			}
			else if (new File(path).length() > 40000)
			{
				options.inSampleSize = 2;
			}
			options.inPurgeable = true;
			options.inTargetDensity = 160;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);

			if(bitmap!=null)
				return  bitmap;
		}
		else
		{
			InputStream is = null;
			if (url != null)
			{
				try {
					URLConnection urlConnection = url.openConnection();
					// Only the connect timeout is set; reads can block without limit.
					urlConnection.setConnectTimeout(10000);
					is = new BufferedInputStream(urlConnection.getInputStream());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (is != null)
			{
				Drawable temp = Drawable.createFromStream(is, "src name");
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (temp != null)
				{
					return  ((BitmapDrawable) temp).getBitmap();
				}
			}
		}
		return null;
	}
	
	/**
	 * Update of getImageFromURL where we need to compute height and width
	 * @param url
	 * @param cachePolicy
	 * @param reqWidthPX width of the layout in which the image is going to be displayed.
	 * @param reqHeightPX height of the layout in which the image is going to be displayed.
	 * @return
	 */
	@Override
	public Object getImagefromUrl(URL url, ImageCachePolicy cachePolicy, int reqWidthPX, int reqHeightPX)
	{		
		if (cacheService == null)
			cacheService = new ImageCacheService(AhaServiceFactory.APP_STORAGE_PATH + "/AhaImageCache/", 7 * 1024 * 1024);
		
		BitmapFactory.Options options; 
		String path = cacheService.requestImage(url, cachePolicy);
		
		// Found in cache
		if (path != null)
		{
			//First try to decode just bounds and verify if we need to increase sample size or not
			options = new BitmapFactory.Options(); 
			// This first pass only fills outWidth and outHeight, without allocating pixels, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;  
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidthPX, reqHeightPX);
			// Now try without decoding bounds
			options.inJustDecodeBounds = false;  
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			
			if(bitmap!=null)
				return  bitmap;
		}
		
		// not in cache so load from network directly
		else
		{
			InputStream is = null;
			if (url != null)
			{
				try
				{
					URLConnection urlConnection = url.openConnection();
					urlConnection.setConnectTimeout(10000);
					is = new BufferedInputStream(urlConnection.getInputStream());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			if (is != null)
			{
				Drawable temp = Drawable.createFromStream(is, "src name");
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (temp != null)
				{
					return ((BitmapDrawable) temp).getBitmap();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * reqWidthPX and reqHeightPX must be positive. Example: a 1000x800 image with 250x400
	 * requested gives widthRatio 4 and heightRatio 2, so 2 is used.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidthPX, int reqHeightPX) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    if (height > reqHeightPX || width > reqWidthPX) 
	    {
	        // Calculate ratios of height and width to requested height and width
	    	final int heightRatio = Math.round((float) height / (float) reqHeightPX);
	        final int widthRatio = Math.round((float) width / (float) reqWidthPX);
	
	        // Choose the smallest ratio as inSampleSize value, this will guarantee a final image with both dimensions larger than or equal to requested height and width.
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}

	@Override
	public void destroyImageFactory() {
		// Safe to call before any image was requested, because no cache exists yet.
		if (cacheService != null)
			cacheService.destroyCache();
	}
}
