package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.ImageCachePolicy;

import java.net.URL;

/**
 * Loads images by URL through the image cache. The returned object is platform specific.
 */
public interface ImageFactory {

    public Object getImageFromURL(URL url, ImageCachePolicy cachePolicy);

    /**
     * Same as getImageFromURL, but scaled for a layout of the given size in pixels.
     */
    public Object getImagefromUrl(URL url, ImageCachePolicy cachePolicy, int reqWidthPX, int reqHeightPX);

    public void destroyImageFactory();
}
