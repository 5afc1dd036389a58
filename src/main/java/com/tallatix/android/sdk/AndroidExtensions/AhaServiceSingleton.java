package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.platform.PlatformContext;

/**
 * The AhaService of the process, as AhaServiceFactory built it for the app's PlatformContext.
 */
public class AhaServiceSingleton {

	private static AhaService sAhaService;

	private AhaServiceSingleton() {}

	/**
	 * The factory hands back the service it already built for the same context, so the app's later
	 * AhaServiceFactory call with that context gets this same service.
	 */
	public static synchronized void initialize(PlatformContext context) {
		sAhaService = AhaServiceFactory.Instance.getInstance(context);
	}

	/**
	 * Null until initialize has run.
	 */
	public static AhaService getInstance() {
		return sAhaService;
	}

	public static AhaServiceImpl getImplInstance() {
		return (AhaServiceImpl) sAhaService;
	}
}
