/*
 * Keeps downloaded images as files under a root directory and gives callers the local path for an
 * image URL, downloading it over HTTP on a miss. The constructor reads a text dictionary of URL,
 * file path and permanence flag into two maps, one for long-term and one for short-term entries,
 * and adds the sizes of the files it finds into usedCacheSize. requestImage looks in both maps and
 * moves an entry between them when the requested policy differs. On a miss it downloads the image
 * and stores it through cacheImage, first calling performCacheEviction while the byte budget would
 * be exceeded. Each map change that requestImage makes is followed by dumpImageDictionary, which
 * rewrites the dictionary so that the next constructor loads the same state.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.enums.ImageCachePolicy;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.net.ConnectionProxy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;

public class ImageCacheService {

    private static final String TAG = "ImageCacheService";
    /**
     * Ends with "/" once set, so file names and the dictionary name are appended to it directly.
     */
    private String cacheRootPath;
    /**
     * Byte budget compared against usedCacheSize plus the incoming content length; only the
     * constructor sets it.
     */
    private long maximumCacheSize;

    // map of cache file names
    private HashMap imageCachePermanent; // url is the key, file name is the value
    /**
     * A long-term request that finds an entry in the short-term map moves it to the permanent map,
     * and a short-term request moves it back, reusing the same file; cacheImage adds new entries
     * to one map or the other.
     */
    private HashMap imageCacheNonPermanent; // url is the key, file name is the value

    /**
     * This number keeps track of how much cache has been used or currently used
     */
    private long usedCacheSize; // in bytes.

    /**
     * Set true only when the constructor loaded or created the dictionary; while false,
     * requestImage returns null at once and the maps may be null.
     */
    private boolean serviceReady;

    /**
     * Total number of GET attempts per miss, counting the first one.
     */
    private final int MAX_RETRY_COUNT = 3;

    /**
     * Without a usable root path the service stays not ready and no files are touched; a path such
     * as "cache" becomes "cache/". Otherwise it loads an existing dictionary, stays not ready if
     * the dictionary exists but cannot be read, or creates the directory, an empty dictionary and
     * a .nomedia file.
     */
    public ImageCacheService(String rootCachePath, long maximumCacheSize) {
        if (rootCachePath == null || rootCachePath.length() < 1) {
            serviceReady = false;
        } else {
            if (!rootCachePath.endsWith("/")) {
                rootCachePath = new StringBuffer().append(rootCachePath).append("/").toString();
            }
            cacheRootPath = rootCachePath;
            this.maximumCacheSize = maximumCacheSize;
            imageCachePermanent = new HashMap();
            imageCacheNonPermanent = new HashMap();
            // Same file name that dumpImageDictionary writes, directly inside the root directory.
            File masterDictionaryFile = new File(new StringBuffer().append(rootCachePath).append("ImageCacheDictionary").toString());
            try {
                if (masterDictionaryFile.exists()) {
                    if (masterDictionaryFile.canRead()) {
                        // Create a media prevention file
                        try {
                            File mediaPreventionFile = new File(new StringBuffer().append(rootCachePath).append(".nomedia").toString());
                            mediaPreventionFile.createNewFile();
                            // now open the dictionary file
                            FileReader fileRead = new FileReader(masterDictionaryFile);
                            BufferedReader bReader = new BufferedReader(fileRead);
                            // Read first line
                            String currLine = bReader.readLine();
                            StringTokenizer strTokenizer;
                            while (currLine != null) {
                                // Splits on whitespace; a valid line reads as URL, file path and
                                // flag, the format dumpImageDictionary writes.
                                strTokenizer = new StringTokenizer(currLine);
                                String[] stringArray = new String[strTokenizer.countTokens()];
                                int h = 0;
                                while (strTokenizer.hasMoreTokens()) {
                                    stringArray[h] = strTokenizer.nextToken();
                                    h++;
                                }
                                // Lines with any other token count are skipped, so an entry whose
                                // URL key contains a space splits into extra tokens and is not
                                // loaded again.
                                if (stringArray.length == 3) {
                                    String key = stringArray[0];
                                    String value = stringArray[1];
                                    // A non-numeric flag throws NumberFormatException, which the
                                    // catch below turns into a not-ready service; any flag other
                                    // than 1 loads as short-term.
                                    int permanent = Integer.parseInt(stringArray[2]);
                                    // File.length returns 0 for a missing file, so entries whose
                                    // file is gone or empty are dropped and add nothing to
                                    // usedCacheSize.
                                    long currLength = new File(value).length();
                                    if (currLength > 0) {
                                        if (permanent == 1) {
                                            usedCacheSize += currLength;
                                            imageCachePermanent.put(key, value);
                                        } else {
                                            usedCacheSize += currLength;
                                            imageCacheNonPermanent.put(key, value);
                                        }
                                    }
                                }
                                currLine = bReader.readLine();
                            }
                            bReader.close();
                        } catch (Exception ex) {
                            ALog.f(TAG, "Error initializing ImageCacheService", ex);
                            // The maps may hold partly loaded entries here, but with serviceReady
                            // false requestImage never reads them.
                            serviceReady = false;
                            return;
                        }
                        // Do a re-write just to purge out any corrupt entries
                        // from the last run.
                        dumpImageDictionary();
                        serviceReady = true;
                        return;
                    }
                    // The dictionary is not readable
                    serviceReady = false;
                } else {
                    try {
                        // mkdirs creates the missing parents of the cache directory too.
                        File cacheDir = masterDictionaryFile.getParentFile();
                        cacheDir.mkdirs();
                        // Starts with an empty dictionary; if createNewFile throws IOException,
                        // the service stays not ready.
                        masterDictionaryFile.createNewFile();
                        // create a .nomedia file so that images do not show in
                        // gallery
                        File nomedia = new File(new StringBuffer().append(rootCachePath).append(".nomedia").toString());
                        nomedia.createNewFile();
                        usedCacheSize = 0;
                        serviceReady = true;
                        return;
                    } catch (IOException ioex) {
                        // Unable to create file
                        ALog.f(TAG, "Error initializing ImageCacheService", ioex);
                        serviceReady = false;
                    }
                }
            } catch (SecurityException se) {
                // Security failure.
                ALog.f(TAG, "Error initializing ImageCacheService", se);
                serviceReady = false;
            }
        }
    }

    /**
     * Returns the local file path for imageURL, or null when the service is not ready, the URL is
     * null, the download fails or ends with a non-200 status, or the image cannot fit even after
     * eviction. Map keys are imageURL.toString(), which equals the toExternalForm string that
     * cacheImage stores.
     */
    public String requestImage(URL imageURL, ImageCachePolicy requestPolicy) {
        String currImagePath = null;
        if (!serviceReady || imageURL == null)
            return currImagePath;
        // Set by any map change so the dictionary is rewritten once near the end instead of after
        // each step.
        boolean dumpDictionary = false;
        InputStream imageInputStream = null;
        // Stays 0 unless a 200 response was received.
        long contentLength = 0;
        HttpResponse httpConn = null;
        int responseCode = 0;

        // UNKNOWN keeps an entry where it is: a URL already in the permanent map is served
        // long-term and any other URL short-term, so no move between maps happens and an uncached
        // URL is stored short-term.
        if (requestPolicy == ImageCachePolicy.UNKNOWN) {
            if (imageCachePermanent.containsKey(imageURL.toString()))
                requestPolicy = ImageCachePolicy.LONG_TERM;
            else
                requestPolicy = ImageCachePolicy.SHORT_TERM;
        }
        if (requestPolicy == ImageCachePolicy.LONG_TERM) {
            // The permanent map is checked first, then the short-term map, and a download happens
            // only when both miss.
            if ((currImagePath = (String) imageCachePermanent.get(imageURL.toString())) == null) {

                if ((currImagePath = (String) imageCacheNonPermanent.get(imageURL.toString())) == null) {

                    ALog.i(TAG, new StringBuffer().append("Cache Miss for ").append(imageURL.toString()).toString());
                    // First connect to the URL and check if you get the content
                    int retryCount = 1;
                    try {
                        while (retryCount <= MAX_RETRY_COUNT) {
                            httpConn = ConnectionProxy.doGet(StringUtility.replaceAll(imageURL.toString(), ' ', "%20"), null);
                            responseCode = httpConn.getStatusLine().getStatusCode();
                            // These statuses end the loop at once: 200 is used, while 400, 404,
                            // 500 and 502 count as final failures and are not retried. Any other
                            // status, for example 503, is retried until MAX_RETRY_COUNT attempts
                            // have been made.
                            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpURLConnection.HTTP_BAD_REQUEST
                                    || responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                break;
                            }

                            // Bodies of retried responses are drained and closed before the next
                            // attempt; the last attempt's body is kept because it is read after
                            // the loop.
                            if (retryCount < MAX_RETRY_COUNT) {
                                InputStream discarded = httpConn.getEntity().getContent();
                                Util.consumeContent(discarded);
                                discarded.close();
                            }
                            retryCount++;
                        }
                        // After three non-final statuses the third response is still used here,
                        // and because it is not 200 it goes to the failure branch below.
                        imageInputStream = httpConn.getEntity().getContent();
                        // If the response code is anything but proper we just
                        // return,we dont do anything
                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            ALog.w(TAG, new StringBuffer().append("Failed to fetch image ResponseCode: ").append(responseCode).toString());
                            Util.consumeContent(imageInputStream);
                            imageInputStream.close();
                            return null;
                        } else {
                            // HttpEntity reports -1 when the length is unknown, and the space
                            // checks below then compare against usedCacheSize minus one.
                            contentLength = httpConn.getEntity().getContentLength();
                        }
                    } catch (IOException ex) {
                        // A connection failure before the stream is obtained leaves
                        // imageInputStream null, so the check below returns null.
                        ALog.w(TAG, "Failed to connect for image.", ex);
                    }
                    if (imageInputStream == null) {
                        return null;
                    } else if (maximumCacheSize >= (usedCacheSize + contentLength)) {
                        // Write to the file
                        currImagePath = cacheImage(imageURL, true, imageInputStream, contentLength);
                        // cacheImage returns null when the write fails, and the caller then
                        // receives that null.
                        dumpDictionary = true;
                    } else {
                        // Cache Events
                        while ((usedCacheSize + contentLength) > maximumCacheSize) {
                            // Each call deletes one file and lowers usedCacheSize, and it returns
                            // false only when both maps are empty, which ends the loop. Example:
                            // max 1000, used 900 and incoming 200 give 1100 > 1000; evicting a
                            // 150-byte file leaves 750 + 200 = 950, so the loop stops.
                            if (performCacheEviction()) {
                                // Flag the need for updating dictionary
                                dumpDictionary = true;
                            } else {
                                break;
                            }
                        }
                        // Checked again because eviction may stop with both maps empty while the
                        // image is still larger than the whole budget; in the example, 1000 - 750
                        // = 250 >= 200, so the image is written.
                        if ((maximumCacheSize - usedCacheSize) >= contentLength) {
                            // Write the file
                            currImagePath = cacheImage(imageURL, true, imageInputStream, contentLength);
                            dumpDictionary = true;
                        } else {
                            // Flag the need for updating dictionary
                            if (dumpDictionary) {
                                // Evictions have already changed the maps, so the dictionary is
                                // rewritten before returning null.
                                dumpImageDictionary();
                            }
                            return null;
                        }
                    }

                    if (imageInputStream != null) {
                        try {
                            // cacheImage closes the stream only after a successful copy, so this
                            // close covers the case where writing failed.
                            imageInputStream.close();
                        } catch (IOException ioex) {
                            // do nothing
                        }
                    }

                } else {
                    ALog.i(TAG, new StringBuffer().append("Cache Hit for ").append(imageURL.toString()).toString());
                    // Flag the need to Dump dictionary
                    dumpDictionary = true;
                    // Promotion to long-term reuses the existing file and only changes which map
                    // holds it, so usedCacheSize stays the same.
                    imageCachePermanent.put(imageURL.toString(), currImagePath);
                    imageCacheNonPermanent.remove(imageURL.toString());

                }
            } else {
                ALog.i(TAG, new StringBuffer().append("Cache Hit for ").append(imageURL.toString()).toString());
            }
        } else {

            // Mirrors the long-term path with the maps checked in reverse order; new downloads are
            // stored with storePermanently false.
            if ((currImagePath = (String) imageCacheNonPermanent.get(imageURL.toString())) == null) {
                if ((currImagePath = (String) imageCachePermanent.get(imageURL.toString())) == null) {
                    ALog.i(TAG, new StringBuffer().append("Cache miss for ").append(imageURL.toString()).toString());

                    // Now establish connection
                    // First connect to the URL and check if you get the content
                    int retryCount = 1;
                    try {
                        while (retryCount <= MAX_RETRY_COUNT) {
                            httpConn = ConnectionProxy.doGet(StringUtility.replaceAll(imageURL.toString(), ' ', "%20"), null);
                            responseCode = httpConn.getStatusLine().getStatusCode();
                            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpURLConnection.HTTP_BAD_REQUEST
                                    || responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                break;
                            }

                            if (retryCount < MAX_RETRY_COUNT) {
                                InputStream discarded = httpConn.getEntity().getContent();
                                Util.consumeContent(discarded);
                                discarded.close();
                            }
                            retryCount++;
                        }
                        imageInputStream = httpConn.getEntity().getContent();
                        // If the response code is anything but proper we just
                        // return,we dont do anything
                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            ALog.w(TAG, new StringBuffer().append("Failed to fetch image ResponseCode: ").append(responseCode).toString());
                            Util.consumeContent(imageInputStream);
                            imageInputStream.close();
                            return null;
                        } else {
                            contentLength = httpConn.getEntity().getContentLength();
                        }
                    } catch (IOException ex) {
                        ALog.w(TAG, "Failed to connect for image.", ex);

                    }

                    if (imageInputStream == null) {
                        return null;
                    } else if (maximumCacheSize >= (usedCacheSize + contentLength)) {
                        // Write to the file
                        currImagePath = cacheImage(imageURL, false, imageInputStream, contentLength);
                        dumpDictionary = true;
                    } else {
                        // Perform Cache Eviciorns to make space
                        while ((usedCacheSize + contentLength) > maximumCacheSize) {
                            if (performCacheEviction()) {
                                // Flag the need for updating dictionary
                                dumpDictionary = true;
                            } else {
                                break;
                            }
                        }
                        if ((maximumCacheSize - usedCacheSize) >= contentLength) {
                            // Write the file
                            currImagePath = cacheImage(imageURL, false, imageInputStream, contentLength);
                            dumpDictionary = true;
                        } else {
                            // Flag the need for updating dictionary
                            if (dumpDictionary) {
                                dumpImageDictionary();
                            }
                            return null;
                        }
                    }

                    if (imageInputStream != null) {
                        try {
                            imageInputStream.close();

                        } catch (IOException ioex) {
                            // do nothing
                        }
                    }

                } else {
                    // The image was found in the permanent cache
                    // Flag dumping of dictionary
                    dumpDictionary = true;
                    // Demotion keeps the same file, which can now be evicted before any long-term
                    // entry.
                    imageCacheNonPermanent.put(imageURL.toString(), currImagePath);
                    imageCachePermanent.remove(imageURL.toString());
                }
            } else {
                // Found image in non permanent cache
                ALog.i(TAG, new StringBuffer().append("Cache hit for ").append(imageURL.toString()).toString());
            }
        }
        // Runs at most once per request, after all the map changes above.
        if (dumpDictionary) {
            dumpImageDictionary();
        }
        if (null != currImagePath) {
            File imageFile = new File(currImagePath);
            // Touching the file marks it as recently used: performCacheEviction removes the entry
            // with the oldest modification time, so hits and fresh downloads become the last
            // candidates.
            imageFile.setLastModified(System.currentTimeMillis());
        }

        return currImagePath;
    }

    /**
     * Private method used to cache images.
     * 
     * @return the path of the cached file, or null if writing failed
     */
    private String cacheImage(URL imageURL, boolean storePermanently, InputStream imageReader, long contentLength) {
        String outputFileName = "";
        FileOutputStream imageWriter = null;
        try {
            // The URL-encoded external form gives a flat file name with no path separators, and
            // the same URL always maps to the same name, so FileOutputStream overwrites any
            // earlier file with that name.
            String newString = URLEncoder.encode(imageURL.toExternalForm(), "UTF-8");
            outputFileName = new StringBuffer().append(cacheRootPath).append(newString).toString();

            imageWriter = new FileOutputStream(outputFileName);

            int readSize = 0;
            byte[] readBuffer = new byte[1024];

            // Copies until read returns -1 at the end of the stream.
            while ((readSize = imageReader.read(readBuffer)) > 0) {
                imageWriter.write(readBuffer, 0, readSize);
                readBuffer = new byte[1024];
            }
            // Flush and close the image writer
            imageWriter.close();
            // Close the image reader
            imageReader.close();

            ALog.i(TAG, new StringBuffer().append("Finished writing file: ").append(outputFileName).append(" from url: ").append(imageURL.toExternalForm()).toString());

        } catch (IOException ioex) {
            ALog.e(TAG, new StringBuffer().append("Unable to download and cache image - outputFileName: ").append(outputFileName).toString(), ioex);
            // The partial file is deleted only if it was opened; if opening failed, there is no
            // file to remove.
            if (imageWriter != null) {
                try {
                    imageWriter.close();
                } catch (IOException closeEx) {
                    // do nothing
                }
                new File(outputFileName).delete();
            }
            return null;
        }
        // Usage grows by the bytes actually written to the file. It
        // grows only after the write succeeded; on IOException the maps and usage are unchanged.
        usedCacheSize += new File(outputFileName).length();
        if (storePermanently) {
            // Keyed by toExternalForm, the same string requestImage looks up through toString.
            imageCachePermanent.put(imageURL.toExternalForm(), outputFileName);
        } else {
            imageCacheNonPermanent.put(imageURL.toExternalForm(), outputFileName);
        }
        return outputFileName;
    }

    /**
     * Evicts the least recently modified cached image, taking non permanent
     * entries first. Returns TRUE if an entry was evicted, otherwise false.
     */
    private synchronized boolean performCacheEviction() {
        String toEvict = null;
        long timeStamp = 0;

        // Short-term entries are evicted first; the permanent map is used only once the short-term
        // map is empty.
        if (imageCacheNonPermanent != null && imageCacheNonPermanent.size() > 0) {
            Set entries = imageCacheNonPermanent.entrySet();
            Iterator listOfFiles = entries.iterator();
            Map.Entry temp;
            String fileName = "";
            String key = "";
            if (listOfFiles.hasNext()) {
                temp = (Map.Entry) listOfFiles.next();
                toEvict = (String) temp.getKey();
                fileName = (String) temp.getValue();
                // lastModified returns 0 for a missing file, so entries whose file is gone are
                // picked before any existing file.
                timeStamp = new File(fileName).lastModified();
                if (timeStamp == 0)
                    ALog.i(TAG, new StringBuffer().append("File: ").append(fileName).append("in cache doesn't exist!").toString());
            }
            while (listOfFiles.hasNext()) {
                temp = (Map.Entry) listOfFiles.next();
                key = (String) temp.getKey();
                fileName = (String) temp.getValue();

                long fileTimestamp = new File(fileName).lastModified();
                if (fileTimestamp == 0)
                    ALog.i(TAG, new StringBuffer().append("File: ").append(fileName).append("in cache doesn't exist!").toString());
                // Strict less-than keeps the earlier entry on ties, so among equal times the
                // choice follows HashMap iteration order.
                if (fileTimestamp < timeStamp) {
                    timeStamp = fileTimestamp;
                    toEvict = key;
                }
            }
            fileName = (String) imageCacheNonPermanent.get(toEvict);
            File fileToBeEvicted = new File(fileName);
            imageCacheNonPermanent.remove(toEvict);
            // The length is read before delete so usedCacheSize drops by the file's real size; a
            // missing file subtracts 0.
            usedCacheSize -= fileToBeEvicted.length();
            fileToBeEvicted.delete();
            // Returns true even when the file was missing and no disk space was freed, so the
            // caller keeps looping until the budget fits or both maps are empty.
            return true;
        } else if (imageCachePermanent != null && imageCachePermanent.size() > 0) {
            // Same oldest-modification selection as above, applied to long-term entries.
            Set entries = imageCachePermanent.entrySet();
            Iterator listOfFiles = entries.iterator();
            Map.Entry temp;
            String fileName = "";
            String key = "";
            if (listOfFiles.hasNext()) {
                temp = (Map.Entry) listOfFiles.next();
                toEvict = (String) temp.getKey();
                fileName = (String) temp.getValue();
                timeStamp = new File(fileName).lastModified();
                if (timeStamp == 0)
                    ALog.i(TAG, new StringBuffer().append("File: ").append(fileName).append("in cache doesn't exist!").toString());
            }
            while (listOfFiles.hasNext()) {
                temp = (Map.Entry) listOfFiles.next();
                key = (String) temp.getKey();
                fileName = (String) temp.getValue();
                long fileTimestamp = new File(fileName).lastModified();
                if (fileTimestamp == 0)
                    ALog.i(TAG, new StringBuffer().append("File: ").append(fileName).append("in cache doesn't exist!").toString());
                if (fileTimestamp < timeStamp) {
                    timeStamp = fileTimestamp;
                    toEvict = key;
                }
            }
            fileName = (String) imageCachePermanent.get(toEvict);
            File fileToBeEvicted = new File(fileName);
            imageCachePermanent.remove(toEvict);
            usedCacheSize -= fileToBeEvicted.length();
            fileToBeEvicted.delete();
            return true;
        }
        return false;
    }

    /**
     * dump the internal hash maps into a file in the root path
     */
    private synchronized void dumpImageDictionary() {
        BufferedWriter bWriter = null;
        try {
            // Opened without append, so each call replaces the whole dictionary with the current
            // contents of both maps.
            bWriter = new BufferedWriter(new FileWriter(new StringBuffer().append(cacheRootPath).append("ImageCacheDictionary").toString(), false));

            // Loop through the permanent cache list
            if (imageCachePermanent != null) {
                Set entries = imageCachePermanent.entrySet();
                Iterator listOfFiles = entries.iterator();
                Map.Entry temp;
                String fileName = "";
                String key = "";
                while (listOfFiles.hasNext()) {
                    temp = (Map.Entry) listOfFiles.next();
                    key = (String) temp.getKey();
                    fileName = (String) temp.getValue();
                    // Each line is the URL, the path and 1, separated by single spaces: the
                    // three-token format the constructor loads as long-term.
                    bWriter.write(new StringBuffer().append(key).append(" ").append(fileName).append(" ").append(1).toString());
                    bWriter.newLine();
                }
            }

            // Loop through the non permanent cache list
            if (imageCacheNonPermanent != null) {
                Set entries = imageCacheNonPermanent.entrySet();
                Iterator listOfFiles = entries.iterator();
                Map.Entry temp;
                String fileName = "";
                String key = "";
                while (listOfFiles.hasNext()) {
                    temp = (Map.Entry) listOfFiles.next();
                    key = (String) temp.getKey();
                    fileName = (String) temp.getValue();
                    // Flag 0 marks short-term entries; the constructor treats any value other than
                    // 1 the same way.
                    bWriter.write(new StringBuffer().append(key).append(" ").append(fileName).append(" ").append(0).toString());
                    bWriter.newLine();
                }
            }
        } catch (FileNotFoundException fnf) {
            // Write failures are only logged; the maps stay as they are, and the file keeps
            // whatever lines were written before the failure.
            ALog.w(TAG, "Error dumping image dictionary", fnf);
        } catch (IOException ioex) {
            ALog.w(TAG, "Error dumping image dictionary", ioex);
        } finally {
            if (bWriter != null) {
                try {
                    // Runs after an error too, so lines buffered before the failure still reach
                    // the file.
                    bWriter.flush();
                    bWriter.close();
                } catch (IOException e) {
                    ALog.w(TAG, "File closing issue while dumping image dictionary, data might be lost.", e);
                }
            }
        }
    }

    public void destroyCache() {
    }
}
