/*
 * Declares an app-update client: version lookup, download and install report their results through
 * the three listener interfaces, and DownloadStatus names the stages of a download. As shown, the
 * class keeps no state, the query methods return fixed values (no update available, NOTSTARTED,
 * and -1 from download), and the listener-taking methods do nothing.
 */
package com.tallatix.android.sdk.appstore;

import android.content.Context;

public class AppStoreClient {

	public static AppStoreClient getInstance(Context con) {
		return null;
	}

	private AppStoreClient(Context con) {
	}
	
	public void setGetAppVersionListener(VersionInfoListener listener) {
		
	}

	public boolean isUpdateAvailable() {
		return false;
	}
	
	public void setDownloadAndInstallListener(int version, DownloadListener listener) {
		
	}
	
	public DownloadStatus getDownloadStatus(int version) {
		return DownloadStatus.NOTSTARTED;
	}
	public void getAppVersion(VersionInfoListener listener, int brand, int versionCode, boolean isProduction) {
		
	}
	public int download(DownloadListener listener) {
		return -1;
	}
	public void install(InstallListener installListener) {
		
	}
	
    // callbacks for getAppVersion()
    public interface VersionInfoListener {
        void appVersionInfo(String versionName, String versionURL, boolean forceUpdate);
        void appVersionInfoFailed(Exception e);
    }
    
    // callbacks for download()
    public interface DownloadListener {
    	void downloadProgress(int bytesReceived);
        void downloadCompleted(boolean forceUpdate);
        void downloadFailed(Throwable exception);
    }

    // callbacks for install()
    public interface InstallListener {
        void onInstalled(String installedPath, int returnCode);
    }
    
    /**
     * Stages a download can be in, as returned by getDownloadStatus; the code shown only ever
     * returns NOTSTARTED.
     */
    public enum DownloadStatus {
    	NOTSTARTED,
    	INPROGRESS,
    	COMPLETED,
    	FAILED
    }
}
