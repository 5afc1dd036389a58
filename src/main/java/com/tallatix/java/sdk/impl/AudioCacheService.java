/*
 * Keeps a disk cache of downloaded audio files keyed by URL string, with the URL-to-path map held
 * in memory and mirrored to an AudioCacheDictionary file under the cache root. The constructor
 * loads that file, purges and trims the cache, then rewrites the file. Afterwards,
 * requestAudioFile looks up paths and touches their modification time. cacheAudioFile makes room
 * and returns a downloader whose completion callback records the new entry and its byte count.
 * Eviction runs in three passes: files named by markers in the FullyHeardContent folder, then
 * entries older than thirty days, then the least recently modified files, with modification time
 * as the recency signal. The public methods all return early unless the constructor set
 * serviceReady, and the caching ones also need canCacheAudio.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.log.ALog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class AudioCacheService {
    
    /**
     * Returns the cached file path for the URL. Returns "" when the URL has no entry or the file's
     * timestamp cannot be updated, and null when the service is not ready or caching is disabled.
     * Setting the modification time to now marks the file as recently used, which is what
     * performCacheEviction relies on when it picks the entry to drop.
     */
    public String requestAudioFile(URL url){
        String pathToFile = null;
        if(serviceReady && canCacheAudio){
            String fileName = "";
            fileName =  (String) audioCache.get(url.toString());
            if(fileName==null || fileName == ""){
                pathToFile =  "";
            }else{
                pathToFile = fileName;
            }
            // If the timestamp update fails, for example because the file no longer exists, both
            // the file and its map entry are dropped so that the caller sees a cache miss.
            if(pathToFile!=null && !new File(pathToFile).setLastModified(System.currentTimeMillis())){
                //something went wrong trying to set the date, purge the file.
                new File(pathToFile).delete();
                if(audioCache!=null) audioCache.remove(url.toString());
                pathToFile = "";
            }
        }
        return pathToFile;    
    }
    
    /**
     * Makes room if needed and returns a downloader set up for the URL, or null when the service
     * is not ready or caching is disabled. The 1,000,000-byte margin stands in for the next file's
     * size: with a limit of 300,000,000 and 299,500,000 already used, eviction runs first. The map
     * entry is recorded only when the download completes.
     */
    public AudioCacheDownloader cacheAudioFile(URL url, long size, long duration){
        AudioCacheDownloader downloader = null;
        boolean fits=false;
        if(serviceReady && canCacheAudio){
            if(maximumCacheSize >= (usedCacheSize+1000000)){
                fits=true;
            }else{
                doEvictAudioCacheForCappedSize();
                fits=true;
            }
            if(fits){
                downloader = new AudioCacheDownloader(cacheRootPath);
                // The file name is the last path segment with any query removed, so a URL ending
                // in .../audio/track.mp3?id=7 gives track.mp3. Two URLs with the same last segment
                // therefore get the same file name.
                String audioFileName = url.toExternalForm().substring(url.toExternalForm().lastIndexOf('/')+1);
                if((audioFileName.indexOf("?"))!=-1 ){
                    audioFileName = audioFileName.substring(0, audioFileName.indexOf("?"));
                }
                downloader.setFilename(audioFileName);
                downloader.setURL(url.toExternalForm());
                downloader.setFileDuration(duration);
                downloader.addCacheDownloaderListener(new AudioCacheDownloader.AudioCacheListener(){

                    // Runs when the download finishes. It adds the downloaded bytes to the running
                    // total, maps idCode to the path, and rewrites the dictionary file so that the
                    // entry is still there after a restart.
                    @Override
                    public void onDownloadCompleted(AudioCacheDownloader downloader, String idCode, String path) {
                        usedCacheSize += downloader.totalBytesDownloaded();
                        audioCache.put(idCode,path);
                        dumpAudioDictionary();
                        ALog.i(TAG, "Dumped url: "+idCode+" in Cache!");
                    }
                    
                });
            }
        }
        return downloader;
    }
    
    /**
     * Writes each map entry as a "key value" line to a file under the cache root, replacing its
     * contents; a null map leaves an empty file. Returns false when not ready or on any write or
     * close failure. Keys and values must not contain whitespace, because getMapFromFile keeps
     * only lines with exactly two tokens.
     */
    public boolean cacheMapToFile(HashMap inMap, String dictionaryFileName){
        if(!serviceReady){
            return false;
        }
        
        // Locks on this instance, the same monitor held by dumpAudioDictionary, getMapFromFile and
        // performCacheEviction, so that reads and writes of the cache files do not interleave.
        synchronized (this) {
            BufferedWriter bufWriter = null;
            try{
                FileWriter fStream = new FileWriter(""+cacheRootPath+""+dictionaryFileName, false);
                bufWriter = new BufferedWriter(fStream);
                if(inMap!=null){
                    Set entries = inMap.entrySet();                
                    for(Iterator it = entries.iterator(); it.hasNext();){
                        Map.Entry currEntry = (Map.Entry) it.next();
                        String key = (String) currEntry.getKey();
                        String value = (String) currEntry.getValue();
                        bufWriter.write((key+" "+value));
                        bufWriter.newLine();
                    }
                }
            }catch(FileNotFoundException afe){
                ALog.e(TAG, "CacheMapToFile failed", afe);
                return false;
            }catch(IOException ie){
                ALog.e(TAG, "CacheMapToFile failed", ie);
                return false;
            }finally{
                // A failed close also returns false from inside finally, which overrides the true
                // below.
                if(bufWriter!=null){
                    try {
                        bufWriter.flush();
                        bufWriter.close();
                    } catch (IOException ex) {
                        ALog.w(TAG, "unabel to close cache file, data might get lost ", ex);
                        return false;
                    }
                }
            }
            return true;
        }
    }
    
    /**
     * Reads a file under the cache root in the cacheMapToFile format and returns its entries.
     * Returns null when not ready, when the file exists but is unreadable, or when reading throws.
     * Lines without exactly two whitespace-separated tokens are skipped, and a repeated key keeps
     * its last value.
     */
    public HashMap getMapFromFile(String dictionaryFileName){
        if(!serviceReady){
            return null;
        }
        
        HashMap result = null;
        boolean canRead=true;
        File dictionary = new File(cacheRootPath+""+dictionaryFileName);
        if(dictionary.exists()){
            result = new HashMap();
            if(dictionary.canRead()){
                canRead=true;
            }else{
                canRead=false;
            }
            if(canRead){
                try{
                    synchronized (this) {
                        FileReader cacheDictStream = new FileReader(dictionary);
                        BufferedReader inputStream = new BufferedReader(cacheDictStream);
                        String line = inputStream.readLine();
                        while(line != null){
                            StringTokenizer lineTokenizer = new StringTokenizer(line);
                            String elements[] = new String[lineTokenizer.countTokens()];
                            int h=0;
                            while(lineTokenizer.hasMoreTokens()){
                                elements[h] = lineTokenizer.nextToken();
                                h++;
                            }
                            if(elements.length == 2){
                                String url = elements[0]; String fileName = elements[1];
                                result.put(url,fileName);
                            }
                            line = inputStream.readLine();
                        }
                        inputStream.close();
                    }
                }catch(Exception e){
                    ALog.e(TAG, "Unable to load cache map from file.", e);
                    result = null;
                }
            }else{
                result=null;
            }
        }
        return result;
    }
    
    
    // -- Cache Eviction --
    
    public void requestDeleteAudioFile(String url){
        // Removes the URL's entry and deletes its file when caching is active; a URL with no entry
        // is ignored.
        String fileName = "";
        if(serviceReady && canCacheAudio){
            fileName =  (String) audioCache.get(url.toString());
            if(fileName!=null){
                audioCache.remove(url.toString());
                File f = new File(fileName);
                f.delete();
            }
        }
    }
    
    /**
     * Evicts the single entry whose file has the oldest modification time and returns true, or
     * returns false when the map is empty. Ties keep the entry iterated first, so times 500, 200,
     * 200 pick the second entry. A missing file reports time 0, so it is picked ahead of any file
     * that exists.
     */
    private boolean performCacheEviction(){
        boolean wasEvicted = false;
        if(audioCache!=null && audioCache.size()>0){
            Set entries = audioCache.entrySet();
            Iterator it = entries.iterator();
            String lruKey = "";
            long lastTime=0;
            // The first entry seeds the running minimum, and the loop below compares every other
            // entry against it.
            if(it.hasNext()){
                Map.Entry currEntry = (Map.Entry) it.next();
                String key = (String) currEntry.getKey();
                String value = (String) currEntry.getValue();
                lastTime = (new File(value)).lastModified();
                if(lastTime ==0){
                    ALog.i(TAG, "File: " + value + "in cache doesn't exist!");
                }
                lruKey = key;
            }
            while(it.hasNext()){
                Map.Entry currEntry = (Map.Entry) it.next();
                String key = (String) currEntry.getKey();
                String value = (String) currEntry.getValue();
                long currTime = (new File(value)).lastModified();
                if(currTime ==0){
                    ALog.i(TAG, "File: " + value + "in cache doesn't exist!");
                }
                if((currTime < lastTime)){
                    lastTime = currTime;
                    lruKey = key;
                }
                
            }
            synchronized (this) {
                String fileNameToDelete = ""+audioCache.get(lruKey);
                File fileToDelete = new File(fileNameToDelete);
                audioCache.remove(lruKey);
                // The length is read before the delete, because length() returns 0 once the file
                // is gone and nothing would be subtracted.
                usedCacheSize -= fileToDelete.length();
                fileToDelete.delete();
                wasEvicted = true;
            }
        }
        return wasEvicted;
    }

    /**
     * Frees space in three passes, each one shrinking the map before the next. It is called from
     * the constructor and from cacheAudioFile when the next file would not fit.
     */
    private void doEvictAudioCacheForCappedSize() {
        //purge the HEARD_FILES_PATH folder: start
        File folder = new File(HEARD_FILES_PATH);
        if(folder.exists()){
            File[] listOfFiles = folder.listFiles();
            // Each regular file here is a marker whose name matches a cached file in the root, so
            // both are deleted. The map entry for that cached file now points at a missing file,
            // which reads as time 0, and the thirty-day pass below removes it.
            for (int i = 0; i < listOfFiles.length; i++) {
                if (listOfFiles[i].isFile()) {
                    // delete the cached copy of each fully heard file together with its marker
                    File fileToDelete = new File(cacheRootPath + ""+ listOfFiles[i].getName());
                    fileToDelete.delete();
                    listOfFiles[i].delete();
                }
            }
        }
        //purge the HEARD_FILES_PATH folder: end
        
        
        // iterate over the cache and erase files that are older than 30 days: start
        long md = 60*60*24*30; //find out number of milliseconds in 30 days
        // The seconds are multiplied as int (2,592,000) and only then scaled by 1000 as long,
        // because 2,592,000,000 milliseconds exceeds the int maximum of 2,147,483,647.
        md = md*1000;
        long purgeDateInMilli = System.currentTimeMillis() - md;
        Set entries = audioCache.entrySet();
        Iterator it = entries.iterator();
        while(it.hasNext()){
            Map.Entry currEntry = (Map.Entry) it.next();
            String key = (String) currEntry.getKey();
            String value = (String) currEntry.getValue();
            long currTimeInMilli = (new File(value)).lastModified();
            if(currTimeInMilli ==0){
                ALog.i(TAG, "File: " + value + "in cache doesn't exist!");
            }
            // A missing file has time 0, which is always below the cutoff, so this pass also drops
            // entries whose files are gone.
            if((currTimeInMilli < purgeDateInMilli)){
                //eliminate file as it is older than 30 days
                File fileToDelete = new File(value);
                fileToDelete.delete();
                // Removing through the iterator keeps the iteration valid; calling
                // audioCache.remove here would make the HashMap iterator throw
                // ConcurrentModificationException.
                it.remove();
            }
        }
        // iterate over the cache and erase files that are older than 30 days: end
        
        
        //check if limit is exceeded: start
        //1 megabyte stands in for the size of the next audio file to be cached.
        if((usedCacheSize + 1000000) > maximumCacheSize){
            // Trims down to AUDIO_CACHE_SUB_LIMIT, not just under maximumCacheSize. The loop ends
            // once evictions bring usedCacheSize to that limit or nothing is left to evict.
            while(usedCacheSize > AUDIO_CACHE_SUB_LIMIT){
                boolean evicted = performCacheEviction();
                // An empty map leaves usedCacheSize unchanged, so without this break the while
                // condition could loop forever.
                if(!evicted) break;
                if(evicted){ 
                    // The dictionary is rewritten after each deletion so that the file on disk
                    // matches the map.
                    dumpAudioDictionary();
                }
            }
        }
        //check if limit is exceeded: end
    }
    
    
    // -- Book keeping --
    
    private synchronized void dumpAudioDictionary(){
        // Overwrites AudioCacheDictionary in the cache root with one "url path" line per entry,
        // the format the constructor reads back. I/O errors are only logged, so callers never
        // learn that a write failed.
        BufferedWriter bufWriter = null;
        try{
            FileWriter fStream = new FileWriter(""+cacheRootPath+"AudioCacheDictionary", false);
            bufWriter = new BufferedWriter(fStream);
            if(audioCache!=null){
                Set entries = audioCache.entrySet();                
                for(Iterator it = entries.iterator();it.hasNext();){
                    Map.Entry currEntry = (Map.Entry)it.next();
                    String key = (String) currEntry.getKey();
                    String value = (String) currEntry.getValue();
                    bufWriter.write((key+" "+value));
                    bufWriter.newLine();
                }
            }
        }catch(FileNotFoundException afe){
            ALog.w(TAG, "Dumping audio dictionary failed", afe);
        }catch(IOException ie){
            ALog.w(TAG, "Dumping audio dictionary failed", ie);
        }finally{
            if(bufWriter!=null){
                try {
                    bufWriter.flush();
                    bufWriter.close();
                } catch (IOException ex) {
                    ALog.w(TAG, "Closing file connection failed while dumping audio dictionary.s", ex);
                }
            }
        }
    }

    /**
     * Callback that the constructor asks whether caching may be enabled. A false answer leaves
     * canCacheAudio off, but the service can still become ready.
     */
    public interface AudioCacheTest{

        public boolean canPerformCaching();
    
    }
    
    private final static String TAG = "AudioCacheService";
    /**
     * 250 * 1024 * 1024 = 262,144,000 bytes, the total that size-capped eviction trims down to.
     */
    private final static long AUDIO_CACHE_SUB_LIMIT = 250 * 1024 * 1024;
    /**
     * Set to true only by the constructor, once the dictionary has been loaded or created.
     */
    private boolean serviceReady;
    private boolean canCacheAudio;
    /**
     * Compared against usedCacheSize, which is a running sum of file lengths in bytes.
     */
    private long maximumCacheSize;
    /**
     * Set from file lengths at load time, raised by completed downloads and lowered by
     * performCacheEviction.
     */
    private long usedCacheSize;
    /**
     * Maps a URL string to the path of its cached file; filled from the dictionary at load time
     * and on download completion.
     */
    private HashMap audioCache;
    /**
     * Ends with '/' because the constructor appends one, so file names are concatenated to it
     * directly.
     */
    private String cacheRootPath;
    /**
     * Static, so it is shared by all instances and points at the FullyHeardContent folder of the
     * most recently constructed service.
     */
    private static String HEARD_FILES_PATH=null;
    
    

    

    /**
     * A null or empty root leaves the service disabled. Otherwise test must be non-null, because
     * canPerformCaching is called next.
     */
    public AudioCacheService(String cacheRoot, long maxSizeMb, AudioCacheTest test) {
        if (null == cacheRoot || cacheRoot.length()<1) {
            serviceReady = false;
            canCacheAudio = false;
            return;
        }
        if (test.canPerformCaching()) {
            canCacheAudio = true;
        }
        String rootDirName = cacheRoot;
        if(!cacheRoot.endsWith("/")){
            rootDirName = (cacheRoot + "/");
        }
        File rootDir = new File(rootDirName);
        if (!rootDir.exists()) {
            // mkdir creates only the last directory level, so the parent of the root must already
            // exist.
            rootDir.mkdir();
        }
        cacheRootPath = rootDirName;
        maximumCacheSize = maxSizeMb;
        audioCache = new HashMap();
        HEARD_FILES_PATH = cacheRootPath+"FullyHeardContent/";
        //check for the cache dictionary file and load existing cached objects into memory
        File dictionaryFile = new File(cacheRootPath + "AudioCacheDictionary");
        try {
            if (dictionaryFile.exists()) {
                boolean canRead=true;
                
                if(dictionaryFile.canRead()){
                    canRead=true;
                }else{
                    canRead=false;
                }
                if(canRead){
                    try
                    {
                        File nomediaFile = new File(cacheRootPath + ".nomedia");
                        nomediaFile.createNewFile();
                        FileReader cacheDictStream = new FileReader(dictionaryFile);
                        BufferedReader inputStream = new BufferedReader(cacheDictStream);
                        
                        String line = inputStream.readLine();
                        while(line != null){
                            StringTokenizer lineTokenizer = new StringTokenizer(line);
                            String elements[] = new String[lineTokenizer.countTokens()];
                            int i=0;
                            while(lineTokenizer.hasMoreTokens()){
                                elements[i] = lineTokenizer.nextToken();
                                i++;
                            }
                            if(elements.length == 2){ //else skip entry!
                                String url = elements[0];
                                String fileName = elements[1];
                                long currFileLength = new File(fileName).length();
                                // Missing or empty files have length 0, so they are left out of
                                // both the map and the byte total.
                                if(currFileLength > 0){
                                    usedCacheSize += currFileLength;
                                    audioCache.put(url,fileName);
                                }
                            }
                            line = inputStream.readLine();
                        }
                        inputStream.close();
                    }
                    catch(Exception e){
                        // Any failure while reading the dictionary disables both flags, so no
                        // public method does anything.
                        ALog.f(TAG, "Unable to start AudioCacheService: ", e);
                        serviceReady = false;
                        canCacheAudio = false;
                        return;
                    }
                    
                    // Purge and trim run first, and the dictionary is then rewritten so that it
                    // lists only the entries that survived loading and eviction.
                    doEvictAudioCacheForCappedSize();
                    dumpAudioDictionary();
                    serviceReady = true;
                }else{
                    serviceReady = false;
                    canCacheAudio = false;
                }
            } else {
                try {
                    // A fresh cache gets its root, an empty dictionary and the .nomedia file, and
                    // starts with a byte total of zero.
                    File parent = dictionaryFile.getParentFile();
                    parent.mkdir();
                    dictionaryFile.createNewFile();
                    File nomediaFile = new File(cacheRootPath + ".nomedia");
                    nomediaFile.createNewFile();
                    usedCacheSize = 0;
                    serviceReady = true;

                } catch (IOException e) {
                    ALog.f(TAG, "Unable to start AudioCacheService: ", e);
                    serviceReady = false;
                    canCacheAudio = false;
                }
            }
        } catch (SecurityException e) {
            // A SecurityException from any of the file checks above disables the service the same
            // way.
            ALog.f(TAG, "Unable to start AudioCacheService: ", e);
            serviceReady = false;
            canCacheAudio = false;
        }
    }

}
