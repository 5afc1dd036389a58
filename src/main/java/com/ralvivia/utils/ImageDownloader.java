/*
 * Shows images from URLs in ImageViews, trying an in-memory LruCache, then a disk file, then an
 * HTTP download. Both cache tiers share one key: the path of a file under the app cache directory
 * named after url.hashCode(). While a download runs, the view holds a transparent
 * DownloadedDrawable that weakly points at its task, so cancelPotentialDownload can cancel a task
 * for another URL before new work starts. When a task finishes, it sets the bitmap only if the
 * view still points at it, then puts the result into memory and writes it to disk as PNG.
 */
package com.ralvivia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvivia.hir.HIR;
import com.ralvivia.hir.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Reached through getInstance; every instance method shares the one imageCache, while the download
 * helpers and getDefaultTile are static.
 */
public class ImageDownloader {
	private final static String TAG = "ImageDownloader";
	private static ImageDownloader m_instance = null;
	/**
	 * Loaded once by getDefaultTile and returned by identity, which lets onPostExecute recognise
	 * the fallback and keep it out of both caches.
	 */
	private static volatile Bitmap defaultTile = null;
	
	//cache section
	int cacheSize = 4 * 1024 * 1024;
	
	/**
	 * Capacity is in bytes because of sizeOf: 4 * 1024 * 1024 = 4,194,304. A 300×300 ARGB_8888
	 * bitmap has about 1,200 row bytes, so about 360,000 bytes, and about eleven fit before the
	 * least recently used entry is evicted.
	 */
	LruCache<String,Bitmap> imageCache = new LruCache<String,Bitmap>(cacheSize) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Row bytes times height is the bitmap's pixel memory, matching the byte-based
			// capacity above.
			return value.getRowBytes() * value.getHeight();
		}
	};
		
	/**
	 * Private so that getInstance is the only way to create one.
	 */
	private ImageDownloader() {
		
	}
	
	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static ImageDownloader getInstance() {
		if (m_instance == null) {
			m_instance = new ImageDownloader();
		}
		return m_instance;
	}
	
	/**
	 * Looks only at the disk file, not at imageCache, so it answers whether the image was written
	 * to disk, not whether it is in memory.
	 */
	public boolean getImageExistsInCache(String url) {
		String filename=String.valueOf(url.hashCode());
		
		File f = new File(getCacheDirectory(HIR.getAppContext()), filename);
		
		return f.exists();
	}
	
	/**
	 * Never touches the network: returns the memory entry, or decodes the disk file and promotes
	 * it into memory, or returns null when neither tier has it.
	 */
	public Bitmap getFromCache(String url) {
		String filename=String.valueOf(url.hashCode());
		
		File f = new File(getCacheDirectory(HIR.getAppContext()), filename);
		
		Bitmap bitmap = imageCache.get(f.getPath());
		if(bitmap == null && f.exists()){
			bitmap = BitmapFactory.decodeFile(f.getPath());
			if(bitmap != null) {
				HIRLog.debug(TAG, "getFromCache(String url) STORING TO CACHE"+url);
				imageCache.put(f.getPath(), bitmap);
			}
		}
		return bitmap;
	}
	
	/**
	 * A memory hit is shown directly or posted to the main thread; a disk hit is decoded here on
	 * the calling thread; otherwise a BitmapDownloaderTask fetches the URL with the default tile
	 * as the fallback for non-200 replies. Nothing happens when the view already has a pending
	 * task for the same URL.
	 */
	public void download(String url, final ImageView imageView) {
		HIRLog.debug(TAG, "download(String url, final ImageView imageView) "+url);
        // False means the view's current placeholder belongs to a task for this same URL, so that
        // task is left to finish.
        if (cancelPotentialDownload(url, imageView)) {
        	String filename=String.valueOf(url.hashCode());
        	
    		File f = new File(getCacheDirectory(HIR.getAppContext()), filename);
    		
    		//check the hardref cache
    		Bitmap bitmap = imageCache.get(f.getPath());
    		
    		//didn't find the image in the cache
    		if(bitmap == null){
    			if(f.exists()) {
    				bitmap = BitmapFactory.decodeFile(f.getPath());
    				if(bitmap != null) {
    					HIRLog.debug(TAG, "download(String url, final ImageView imageView) STORING TO CACHE"+url);
    					imageCache.put(f.getPath(), bitmap);
    				}
    			}
    			
    			if(bitmap == null) {//couldn't get the image from the cache
	            final BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, false);
	            final DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
	            // The placeholder is posted, so this method may be called off the main thread; the
	            // view's drawable changes only once the main looper runs the post.
	            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	            mainThreadHandler.post(new Runnable() {
					
					@Override
					public void run() {
						imageView.setImageDrawable(downloadedDrawable);
					}
				});
	            task.execute(url);
    			}
    		}
    		if(bitmap != null) {
    			// Views must be touched on the main thread, so off it the bitmap is posted instead
    			// of set.
    			if(Looper.myLooper() == Looper.getMainLooper()) {
	    			imageView.setImageBitmap(bitmap);
	    		}else {
	    			final Bitmap fbitmap = bitmap;
	    			Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	    			mainThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(fbitmap);
						}
					});
	    			
	    		}
        	}
        }//end if
	}//end download
	
	
	/**
	 * Like download, but the task fits the result with fitAspectRatio. A repeat call for a URL
	 * already in flight is not dropped: it retries the caches after two seconds.
	 */
	public void downloadAndFit(String url, final ImageView imageView) {
		HIRLog.debug(TAG, "downloadAndFit(String url, final ImageView imageView) "+url);
        if (cancelPotentialDownload(url, imageView)) {
        	String filename=String.valueOf(url.hashCode());
        	
    		File f = new File(getCacheDirectory(HIR.getAppContext()), filename);
    		
    		//check the hardref cache
    		Bitmap bitmap = imageCache.get(f.getPath());
    		
    		//didn't find the image in the cache
    		if(bitmap == null){
    			if(f.exists()) {
    				bitmap = BitmapFactory.decodeFile(f.getPath());
    				if(bitmap != null) {
    					imageCache.put(f.getPath(), bitmap);
    				}
    			}
    			
    			if(bitmap == null) {//couldn't get the image from the cache
    				HIRLog.debug(TAG, "downloadAndFit bitmap is still null");
	            final BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, false);
	            final DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
	            // Set directly, not posted, so this method is meant to be called on the main
	            // thread.
	            imageView.setImageDrawable(downloadedDrawable);
	            // The downloaded image replaces the placeholder fitted to the view.
	            task.fit = true;
	            task.execute(url);
    			}
    		}
    		if(bitmap != null) {
    			if(Looper.myLooper() == Looper.getMainLooper()) {
	    			imageView.setImageBitmap(bitmap);
	    		}else {
	    			final Bitmap fbitmap = bitmap;
	    			Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	    			mainThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(fbitmap);
						}
					});
	    			
	    		}
        	}
        }//end if
        else{//attempt to wait a couple of seconds while the image loads
        	// Reached when cancelPotentialDownload returned false, meaning this URL is already
        	// downloading into the same view.
        	final String filename=String.valueOf(url.hashCode());
        	
        	final File f = new File(getCacheDirectory(HIR.getAppContext()), filename);
        	// A Handler built without a Looper argument binds to the calling thread's Looper,
        	// which that thread must have; the runnable later compares that Looper with the main
        	// one.
        	Handler handler = new Handler();
    		// After 2000 ms the memory cache and then the disk file are checked again. If the
    		// first download has not finished by then, this path shows nothing and the view relies
    		// on that task's own onPostExecute.
    		handler.postDelayed(new Runnable() {
    			
    			@Override
    			public void run() {
    				Bitmap bitmap = imageCache.get(f.getPath());
    				//didn't find the image in the cache
    	    		if(bitmap == null){
    	    			if(f.exists()) {
    	    				bitmap = BitmapFactory.decodeFile(f.getPath());
    	    				if(bitmap != null) {
    	    					HIRLog.debug(TAG, "downloadAndFit(String url, final ImageView imageView) storing to cache ");
    	    					imageCache.put(f.getPath(), bitmap);
    	    				}
    	    			}
    	    		}
    	    		if(bitmap != null) {
    	    			if(Looper.myLooper() == Looper.getMainLooper()) {
    		    			imageView.setImageBitmap(bitmap);
    		    		}else {
    		    			final Bitmap fbitmap = bitmap;
    		    			Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    		    			mainThreadHandler.post(new Runnable() {
    							@Override
    							public void run() {
    								imageView.setImageBitmap(fbitmap);
    							}
    						});
    		    			
    		    		}
    	        	}
    			}
    		}, 2000);
        }
	}//end downloadAndFit
	
	/**
	 * Same lookup as download(url, view), but every bitmap is posted to the main thread even when
	 * already on it, and defaultBitmap, when given, is posted when neither cache held the image.
	 */
	public void download(String url, final ImageView imageView, Bitmap defaultBitmap) {
		HIRLog.debug(TAG, "download(String url, final ImageView imageView, Bitmap defaultBitmap) "+url);
        if (cancelPotentialDownload(url, imageView)) {
        	String filename=String.valueOf(url.hashCode());
        	
    		File f = new File(getCacheDirectory(HIR.getAppContext()), filename);
    		
    		//check the hardref cache
    		Bitmap bitmap = imageCache.get(f.getPath());
    		
    		//didn't find the image in the cache
    		if(bitmap == null){
    			if(f.exists()) {
    				bitmap = BitmapFactory.decodeFile(f.getPath());
    				if(bitmap != null) {
    					HIRLog.debug(TAG, "download(String url, final ImageView imageView, Bitmap defaultBitmap) STORING TO CACHE"+url);
    					imageCache.put(f.getPath(), bitmap);
    				}
    			}
    		
    			if(bitmap == null) {//couldn't get the image from the cache
    	            final BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, false);
    	            final DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
    	            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    	            mainThreadHandler.post(new Runnable() {
    					
    					@Override
    					public void run() {
    						imageView.setImageDrawable(downloadedDrawable);		
    					}
    				});
    	            
    	            task.execute(url);
    			}
    		}
    		if(bitmap != null) {
    			final Bitmap fbitmap = bitmap;
				Handler mainThreadHandler = new Handler(Looper.getMainLooper());
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(fbitmap);
					}
				});
        	}
    		else if(defaultBitmap != null)
    		{
    			final Bitmap fbitmap = defaultBitmap;
				Handler mainThreadHandler = new Handler(Looper.getMainLooper());
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(fbitmap);
					}
				});
    		}
        }//end if
	}
	
	/**
	 * Unlike download, a disk hit is also decoded in the background, by running the task with
	 * useCache true on the file's path. The placeholder and a memory hit are set directly, so
	 * callers are on the main thread.
	 */
	public void downloadAsync(String url, ImageView imageView) {
		HIRLog.debug(TAG, "downloadAsync "+url);
        if (cancelPotentialDownload(url, imageView)) {
        	String filename=String.valueOf(url.hashCode());
        	
    		File f = new File(getCacheDirectory(HIR.getAppContext()), filename);
    		
    		//check the hardref cache
    		Bitmap bitmap = imageCache.get(f.getPath());
    		
    		//didn't find the image in the cache
    		if(bitmap == null){
				//check disk downloaded version
				if(f.exists()){
	    			final BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, true);
		            final DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
		            imageView.setImageDrawable(downloadedDrawable);
		            // The task receives the file path rather than the URL; with useCache true it
		            // decodes that path and uses it as its memory key.
		            task.execute(f.getPath());
    			}else{
		            final BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, false);
		            final DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
		            imageView.setImageDrawable(downloadedDrawable);
		            task.execute(url);
    			}//end if(f.exists())
    		}//end if(bitmap == null)
    		if(bitmap != null) {
    			imageView.setImageBitmap(bitmap);
    		}
        }
	}//end downloadAsync
	
	/**
	 * Same as downloadAsync above except the network branch passes useDefaultImg through; the disk
	 * branch passes false, which has no effect there because useCache skips the download.
	 */
	public void downloadAsync(String url, ImageView imageView, boolean useDefaultImg) {
		HIRLog.debug(TAG, "downloadAsync "+url);
        if (cancelPotentialDownload(url, imageView)) {
        	String filename=String.valueOf(url.hashCode());
        	
    		File f = new File(getCacheDirectory(HIR.getAppContext()), filename);
    		
    		//check the hardref cache
    		Bitmap bitmap = imageCache.get(f.getPath());
    		
    		//didn't find the image in the cache
    		if(bitmap == null){
				//check disk downloaded version
				if(f.exists()){
	    			final BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, true, false);
		            final DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
		            imageView.setImageDrawable(downloadedDrawable);
		            task.execute(f.getPath());
    			}else{
		            // The third argument chooses between the default tile and null for a non-200
		            // response.
		            final BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, false, useDefaultImg);
		            final DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
		            imageView.setImageDrawable(downloadedDrawable);
		            task.execute(url);
    			}//end if(f.exists())
    		}//end if(bitmap == null)
    		if(bitmap != null) {
    			imageView.setImageBitmap(bitmap);
    		}
        }
	}//end downloadAsync
	
	
	//returns the cached bitmap, or starts a background download and returns null
	public Bitmap download(String url) {
		// For callers without a view: a miss starts a DownloadAsyncBitmap that only writes the
		// disk file, so the image reaches memory on a later call that decodes that file.
		HIRLog.debug("AhaContentListView", "bitmap download: url="+url);
		String filename = String.valueOf(url.hashCode());
		File f = new File(getCacheDirectory(HIR.getAppContext()), filename);
		Bitmap bitmap = imageCache.get(f.getPath());
		
		if(bitmap == null) {
			// No exists check is needed here: decodeFile returns null for a missing or undecodable
			// file.
			bitmap = BitmapFactory.decodeFile(f.getPath());
			if(bitmap != null) {
				imageCache.put(f.getPath(), bitmap);
			}
		}
		if(bitmap == null) {
			// Built without a view, so its onPostExecute only writes the file and sets nothing.
			DownloadAsyncBitmap dab = new DownloadAsyncBitmap(f);
			dab.execute(url);
		}
		return bitmap;
	}//end download
	
	/**
	 * Stores under any caller-chosen key in the same LruCache, so assets count against the same 4
	 * MiB budget and can be evicted like downloaded images, after which getImageAsset returns
	 * null.
	 */
	public void addImageAsset(Bitmap image, String key) {
		imageCache.put(key, image);
	}
	
	public Bitmap getImageAsset(String key) {
		return imageCache.get(key);
	}
	
	
	
/**
 * Returns true when the caller should start work: the view has no live pending task, or its task
 * was fetching another URL and has now been cancelled. Returns false only when the pending task's
 * url equals this url.
 */
private static boolean cancelPotentialDownload(String url, ImageView imageView)
{
	boolean cancel = true;
    BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

    if (bitmapDownloaderTask != null) {
        String bitmapUrl = bitmapDownloaderTask.url;
        HIRLog.debug(TAG, "cancelPotentialDownload bitmapDownloaderTask not null, bitmapurl="+bitmapUrl+"\nurl="+url);
        // A task's url is null until its doInBackground assigns it, so a task that has not started
        // yet is cancelled even if it was created for this same URL.
        if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
        	bitmapDownloaderTask.cancel(true);
        }
        else
        {
        	HIRLog.debug(TAG, "cancelPotentialDownload returning false "+url);
        	return false;
        }
    }

    HIRLog.debug(TAG, "cancelPotentialDownload returning true "+url);
    return cancel;
}

/**
 * Null when the view is null, shows something other than a placeholder, or the placeholder's task
 * has been garbage-collected.
 */
private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
   if (imageView != null) {
       Drawable drawable = imageView.getDrawable();
       if (drawable instanceof DownloadedDrawable) {
           DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
           return downloadedDrawable.getBitmapDownloaderTask();
       }
   }
   return null;
}
	
	/**
	 * Called on every lookup; the directory lives under the app's internal cache dir and is
	 * created on first use, and the system may delete files there when storage is low.
	 */
	private static File getCacheDirectory(Context context){
		Environment.getExternalStorageState();
		
		File cacheDir;
		
		cacheDir = context.getCacheDir();
		
		cacheDir = new File(cacheDir, "hir/images");
		
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		
		return cacheDir;
	}
	
	/**
	 * Runs on whatever thread calls it, here the tasks' onPostExecute. Failures are logged and
	 * swallowed, so a failed write only means that a later lookup misses on disk.
	 */
	private void writeFile(Bitmap bmp, File f) {
		if(bmp==null)
		{
			HIRLog.debug(TAG, "Bitmap is null, can't write to file");
		}
		else
		{
			FileOutputStream out = null;
			try {
			  out = new FileOutputStream(f);
			  bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
			} catch (Exception e) {
			   HIRLog.error(TAG, "Error writing bitmap to file: "+e.toString());
			} finally {
			  try{
			    if(out != null )
			      out.close();
			  }
			  catch(Exception ex) {
				  HIRLog.error(TAG, "Error closing writing bitmap to file: "+ex.toString());
			  }
			}
		}
	}//end writeFile
	
	/**
	 * Fetches a URL without the default tile and writes any result to the given file. Unlike
	 * BitmapDownloaderTask, it never adds to imageCache and does no placeholder check against the
	 * view.
	 */
	public class DownloadAsyncBitmap extends AsyncTask<String, Void, Bitmap> {
		private File f = null;
		private ImageView imageView = null;
		public DownloadAsyncBitmap(File f) {
			this.f = f;
		}
		
		/**
		 * With a view, onPostExecute also sets the result on it, including null on failure, which
		 * clears the view.
		 */
		public DownloadAsyncBitmap(File f, ImageView imageView) {
			this(f);
			this.imageView = imageView;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadBitmapNoDefault(params[0]);
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if(bitmap != null) {
				writeFile(bitmap, f);
			}
			
			if(imageView != null)
			{
				imageView.setImageBitmap(bitmap);
			}
		}
	}//end DownloadAsyncBitmap
	
	/**
	 * Transparent placeholder shown while a download runs; it is the marker
	 * getBitmapDownloaderTask looks for, and the weak reference keeps it from holding a finished
	 * task in memory.
	 */
	static class DownloadedDrawable extends ColorDrawable {
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
            super(Color.TRANSPARENT);
            bitmapDownloaderTaskReference =
                new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
	}//end DownloadedDrawable
	
	/**
	 * Decodes a local file or downloads a URL in the background, then delivers the result to the
	 * view only if the view still shows this task's placeholder.
	 */
	public class BitmapDownloaderTask extends AsyncTaskEx<String, Void, Bitmap> {
	    /**
	     * Set in doInBackground, not in the constructor, so it is null before the task starts
	     * running.
	     */
	    private String url;
	    private final WeakReference<ImageView> imageViewReference;
	    /**
	     * True means the execute argument is a local file path to decode rather than a URL to
	     * download.
	     */
	    private boolean useCache = false;
	    /**
	     * Chooses downloadBitmap (default tile on a non-200 reply) or downloadBitmapNoDefault
	     * (null).
	     */
	    private boolean useDefaultImg = true;
	    /**
	     * Set by downloadAndFit after construction and before execute.
	     */
	    private boolean fit = false;

	    public BitmapDownloaderTask(ImageView imageView, boolean fromCache) {
	        imageViewReference = new WeakReference<ImageView>(imageView);
	        this.useCache = fromCache;
	    }
	    
	    public BitmapDownloaderTask(ImageView imageView, boolean fromCache, boolean useDefaultImg) {
	        imageViewReference = new WeakReference<ImageView>(imageView);
	        this.useCache = fromCache;
	        this.useDefaultImg = useDefaultImg;
	    }

	    @Override
	    protected Bitmap doInBackground(String... params) {	    	
	        url = params[0];
	        Bitmap bitmap = null;
	        if(useCache)
	        {
	            bitmap = BitmapFactory.decodeFile(url); 
	        }
	        else
	        {
	        	HIRLog.debug(TAG, "BitmapDownloaderTask downloading "+url);
	        	bitmap = useDefaultImg ? downloadBitmap(url) : downloadBitmapNoDefault(url);
	        }
	        return bitmap;
	    }

	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	        // Nothing from a cancelled task is cached, written or shown as an image.
	        if (isCancelled()) {
	            bitmap = null;
	        }

	        if (imageViewReference != null)
	        {
	            ImageView imageView = imageViewReference.get();
	            // A recycled view may now show a newer task's placeholder or a bitmap, and the
	            // identity check keeps a late result from overwriting it. A collected view gives
	            // null here and also fails the check.
	            BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
	            // Change bitmap only if this process is still associated with it
	            if (this == bitmapDownloaderTask && bitmapDownloaderTask != null && bitmapDownloaderTask.url.equals(url)) {
	            	HIRLog.debug(TAG, "downloadAndFit setting bitmap "+url);
	            	// fitAspectRatio is skipped for null because it reads the bitmap's size.
	            	if (fit && bitmap != null)
	            		fitAspectRatio(imageView, bitmap);
	            	else
	            		imageView.setImageBitmap(bitmap);
	            }else {
	            	HIRLog.debug(TAG, "downloadAndFit setting bitmap MISMATCHED!!!"+url);
	            }
	        }
	        //cache stuff
        	String filename=String.valueOf(url.hashCode());
        	
    		File f = new File(getCacheDirectory(HIR.getAppContext()), filename);
    		    	
	    	// For a disk-decoded result the file already exists, so its path serves only as the
	    	// memory key and the file is not rewritten.
	    	if(useCache)
	    		f = new File(url);
	    	// The default tile is excluded so that a failed download is neither remembered nor
	    	// written to disk, and a later request tries the network again.
	    	if(f != null && bitmap != null && bitmap != defaultTile) {
	    		imageCache.put(f.getPath(), bitmap);
	    		
	    		if(!useCache)
	    			writeFile(bitmap, f);
			}
	    	HIRLog.debug(TAG, "downloadAndFit FINISHED DOWNLOADING!!! "+url);
	    }
	}//end BitmapDownloaderTask
	
	/**
	 * Synchronized so that concurrent downloads load the resource once; later calls return the
	 * same Bitmap object.
	 */
	private static synchronized Bitmap getDefaultTile() {
		if (defaultTile == null) {
			Drawable myDrawable = HIR.getAppContext().getResources().getDrawable(R.drawable.aha_tile_300);
			defaultTile = ((BitmapDrawable)myDrawable).getBitmap();
		}
		return defaultTile;
	}
	
	/**
	 * Returns the decoded bitmap for a 200 reply whose image is at least 5 pixels wide, the
	 * default tile for any other status, and null for a narrow image, a missing body or an
	 * exception. For example, a 404 gives the tile and a timeout gives null.
	 */
	static Bitmap downloadBitmap(String url) {
		HIRLog.debug(TAG, "downloadBitmap called: "+url);
	    final HttpParams params = new BasicHttpParams();
	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

	    // A new client per call; its connection manager is shut down in the finally block, so no
	    // connection outlives the call.
	    final HttpClient client = new DefaultHttpClient(params);

	    final HttpGet getRequest = new HttpGet(url);

	    try {
	        HttpResponse response = client.execute(getRequest);
	        final int statusCode = response.getStatusLine().getStatusCode();

	        HIRLog.debug(TAG, "downloadBitmap Error response :" +response.getStatusLine().toString() );
	        
	        if (statusCode != HttpStatus.SC_OK) { 
	            HIRLog.debug(TAG, "downloadBitmap Error " + statusCode + 
	                    " while retrieving bitmap from " + url); 
	            return getDefaultTile();
	        }else {
	        	HIRLog.debug(TAG, "downloadbitmap status code is "+statusCode);
	        }
	        final HttpEntity entity = response.getEntity();
	        if (entity != null) {
	            InputStream inputStream = null;
	            try {
	                inputStream = entity.getContent(); 
	                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
	                if(bitmap.getWidth() >= 5) {
	                	HIRLog.debug(TAG, "DownloadBitmap about to return bitmap: "+url);
	                	return bitmap;
	                }
	            } finally {
	                if (inputStream != null) {
	                    inputStream.close();  
	                }
	                // consumeContent releases the rest of the entity's body before the client is
	                // shut down.
	                entity.consumeContent();
	            }
	        }
	    } catch (Exception e) {
	        // Could provide a more explicit error message for IOException or IllegalStateException
	        getRequest.abort();
	        Log.w(TAG, "Error while retrieving bitmap from " + url + " " + e.toString());
	    } finally {
	        client.getConnectionManager().shutdown();
	    }
        return null;
	}
	
	/**
	 * Same as downloadBitmap except that a non-200 reply returns null instead of the default tile,
	 * so callers can tell a failure from an image.
	 */
	static Bitmap downloadBitmapNoDefault(String url) {
		HIRLog.debug(TAG, "downloadBitmapNoDefault called: "+url);
	    final HttpParams params = new BasicHttpParams();
	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

	    final HttpClient client = new DefaultHttpClient(params);

	    final HttpGet getRequest = new HttpGet(url);

	    try {
	        HttpResponse response = client.execute(getRequest);
	        final int statusCode = response.getStatusLine().getStatusCode();

	        HIRLog.debug(TAG, "downloadBitmapNoDefault Error response :" +response.getStatusLine().toString() );
	        
	        if (statusCode != HttpStatus.SC_OK) { 
	            HIRLog.debug(TAG, "downloadBitmapNoDefault Error " + statusCode + 
	                    " while retrieving bitmap from " + url); 
	            return null;
	        }else {
	        	HIRLog.debug(TAG, "downloadBitmapNoDefault status code is "+statusCode);
	        }
	        final HttpEntity entity = response.getEntity();
	        if (entity != null) {
	            InputStream inputStream = null;
	            try {
	                inputStream = entity.getContent(); 
	                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
	                if(bitmap.getWidth() >= 5) {
	                	HIRLog.debug(TAG, "downloadBitmapNoDefault about to return bitmap: "+url);
	                	return bitmap;
	                }
	            } finally {
	                if (inputStream != null) {
	                    inputStream.close();  
	                }
	                entity.consumeContent();
	            }
	        }
	    } catch (Exception e) {
	        // Could provide a more explicit error message for IOException or IllegalStateException
	        getRequest.abort();
	        Log.w(TAG, "Error while retrieving bitmap from " + url + " " + e.toString());
	    } finally {
	        client.getConnectionManager().shutdown();
	    }
        return null;
	}
	
	/**
	 * Expects RelativeLayout.LayoutParams holding explicit pixel sizes, since it reads and
	 * rewrites width, height and margins. Scale maps the image's longer side onto the view's
	 * longer side; half_diff is half the gap left on the shorter side, and the view shrinks by
	 * that gap.
	 */
	private void fitAspectRatio(ImageView view, Bitmap img) {
		float view_width = view.getLayoutParams().width;
		float view_height = view.getLayoutParams().height;
		
		int img_width = img.getWidth();
		int img_height = img.getHeight();
		
		// Example: a 300×300 view and a 600×400 image give scale 300/600 = 0.5, a scaled size of
		// 300×200 and half_diff (300 − 200) / 2 = 50, so the height drops from 300 to 200.
		float scale = Math.max(view_width, view_height) / (Math.max(img_width, img_height));
		
		float half_diff = 0.0f;
		
		// A square image leaves the layout unchanged.
		if(img_width == img_height) {
			//no need to be fancy, just fit it to the
			//view.
			HIRLog.debug(TAG, "ImageDownloader fitAspectRatio if(img_width == img_height)");
		}else if(img_width > img_height) {
			//we need to make the height smaller.
			half_diff = ((img_width * scale) - (img_height * scale)) / 2;
			
			//now we set the height
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
			// Landscape images only lose height; the margins are not adjusted in this branch.
			params.height = (int) (params.height - (half_diff * 2));
			view.setLayoutParams(params);
			
		}else if(img_width < img_height) {
			//we need to make the width smaller.
			half_diff = ((img_height * scale) - (img_width * scale)) / 2;
			
			//now we set the width and side margins
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
			
			params.width = (int) (params.width  - (half_diff * 2));
			// Portrait example: a 300×300 view and a 400×600 image give half_diff 50, a width of
			// 200 and 50 more pixels of left and right margin, which keeps the image centred
			// horizontally.
			params.leftMargin = (int) (params.leftMargin + half_diff);
			params.rightMargin = (int) (params.rightMargin + half_diff);
			view.setLayoutParams(params);
		}
		
		view.setImageBitmap(img);
	}
	
	/**
	 * Returns a BitmapDrawable's own bitmap; any other drawable is drawn onto a new ARGB_8888
	 * bitmap at its intrinsic size.
	 */
	public static Bitmap drawableToBitmap (Drawable drawable) {
	    if (drawable instanceof BitmapDrawable) {
	        return ((BitmapDrawable)drawable).getBitmap();
	    }

	    int width = drawable.getIntrinsicWidth();
	    // Drawables with no intrinsic size, such as a ColorDrawable reporting -1, are rendered at
	    // 1×1 because createBitmap rejects zero or negative sizes.
	    width = width > 0 ? width : 1;
	    int height = drawable.getIntrinsicHeight();
	    height = height > 0 ? height : 1;

	    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap); 
	    // setBounds changes the drawable's own bounds, and they stay changed after this call.
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas); 

	    return bitmap;
	}
}
