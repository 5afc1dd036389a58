package com.tallatix.java.sdk;

import com.tallatix.java.sdk.version.SDKInfo;

public class AhaMain {
	
	/**
	 * Command-line entry point. It only calls SDKInfo.getSDKInfo and ignores args.
	 */
	public static void main(String args[]){
		
		SDKInfo.getSDKInfo();
		
	}

}
