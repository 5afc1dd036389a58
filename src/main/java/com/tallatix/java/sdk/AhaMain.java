package com.tallatix.java.sdk;

import com.tallatix.java.sdk.version.SDKInfo;

public class AhaMain {
	
	/**
	 * Command-line entry point. Prints the SDK info read from aha.properties and ignores args.
	 */
	public static void main(String args[]){
		
		SDKInfo info = SDKInfo.getSDKInfo();
		System.out.println("SDK version " + info.getVersion() + ", RC version " + info.getRCVersion());
		
	}

}
