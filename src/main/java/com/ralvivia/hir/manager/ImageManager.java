/*
 * Assigns stable integer ids to image URLs and maps ids back to URLs so a bitmap can be fetched
 * through ImageDownloader by id. The id map lives in a single lazily created instance.
 */
package com.ralvivia.hir.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralvivia.utils.ImageDownloader;

import java.net.URL;

import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.json.JSONObject;

public class ImageManager {
	private static ImageManager m_instance = null;
	Context m_context;
	private int m_currentImageId = 1000;
	private DualHashBidiMap m_imageIdMap = new DualHashBidiMap();
	
	public static ImageManager getInstance() {
		if (m_instance == null) {
			m_instance = new ImageManager();
		}
		return m_instance;
	}
	
	public void init(Context context) {
		m_context = context;
	}
	
	private ImageManager() {
	}

	public JSONObject getImageResource(int imageId)
	{
		JSONObject imageJson = new JSONObject();
		
		return imageJson;
	}
	
	// Returns the id mapped to the url, assigning a new one for unknown urls
	public int getImageId(URL url)
	{
		final String urlString = url.toString();
		// Ids start at 1000 and rise by one per new URL: the first URL gets 1000, a second 1001,
		// and the first again returns 1000.
		Integer imageId = (Integer)m_imageIdMap.get(urlString);
		if (imageId == null) {
			imageId = m_currentImageId++;
			m_imageIdMap.put(urlString, imageId);
		}
		return imageId;
	}
	
	public boolean getImageCacheExists(final String url) {
		return ImageDownloader.getInstance().getImageExistsInCache(url);
	}
	
	public Bitmap getBitmapFromImageId(final int intImageId) {
		Bitmap image = null;
		// Reverse lookup in the bidirectional map; an unknown id gives null and no download is
		// attempted.
		final String imageUrl = (String)m_imageIdMap.getKey(intImageId);
		if(imageUrl != null) {
			image = ImageDownloader.getInstance().download(imageUrl);
		}
		return image;
	}
}
