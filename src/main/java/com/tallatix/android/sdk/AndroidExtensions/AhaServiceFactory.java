/*
 * Builds and keeps the single Android AhaService, feeding device location, charging state and
 * locale changes into the SDK's beacon machinery. getInstance must run first: it stores the
 * application context, reads the charging state, creates the service and registers a
 * BeaconReadyListener. When the service reports that beacons are ready, that listener stores the
 * session, registers the broadcast receivers and calls enableGPSUpdates. enableGPSUpdates starts a
 * looper thread that subscribes one location listener, on either real GPS or the mock test-route
 * provider, and passes each fix to BeaconManager. Power, LBS and GPS-enable events restart updates
 * through disableGPSUpdates then enableGPSUpdates, and a beacon stop tears everything down.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.ImageFactory;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformContext;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.util.AhaSDKUtils;
import com.tallatix.util.TelephonyUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AhaServiceFactory {
	/**
	 * Joined to "SIM" or "DEV" in getInstance to form the device ID, for example "Android_SIM" on
	 * an emulator.
	 */
	private static final String DEVICE_ID_PREFIX = "Android_";
	private static final String TAG = AhaServiceFactory.class.getSimpleName();
	private static final boolean DEBUG = BuildConfig.DEBUG;
	/**
	 * The only instance, because the constructor is private; all non-static state below belongs to
	 * it.
	 */
	public static final AhaServiceFactory Instance = new AhaServiceFactory();
	/**
	 * Set to true by the locale receiver and read or reset through the static accessors at the end
	 * of the class; nothing in this class sets it back to false.
	 */
	private static boolean mShouldClearActivityStack = false;

	/**
	 * Name of the test provider added by beginAddingTestRouteGPS, listened to in test-route mode
	 * and disabled when beacons stop.
	 */
	public static final String AHA_MOCK_GPS_PROVIDER = "mock_aha_gps";

	/**
	 * Current route feeder thread; MockLocationProvider.run compares itself with this field after
	 * every point and stops once it is replaced or cleared.
	 */
	private Thread mMockLocationProvider;
	/**
	 * Set by beginAddingTestRouteGPS and cleared by disableGPSUpdates and onBeaconsStopped; the
	 * feeder thread polls it after each point.
	 */
	private boolean mTestRouteStillActive = false;
	/**
	 * Route points set through updateLocationObjects; when non-null and mIsTestRouteEnabled is
	 * true, GPS runs in test-route mode.
	 */
	private List<PlatformGeoLocation> mLocationObjects;
	private static Context sApplicationContext;
	/**
	 * Wrapper whose mLocationManager field holds the system LocationManager that is handed to the
	 * feeder thread.
	 */
	private LoggingLocationManager mLocationManager;
	/**
	 * At most one listener is registered at a time: addLocationUpdatesListener creates one only
	 * while this is null, and removeLocationUpdatesListener sets it back to null.
	 */
	private LocationListener mLocationListener;
	private SessionImpl mSession;
	/**
	 * Non-null while a GPS worker's looper runs; enableGPSUpdates does nothing while it is set, so
	 * it must be quit and nulled before a restart.
	 */
	private Handler mHandler;
	private LocationManagerController mLocationController;
	private PowerState mPowerState;
	private SdkGPSState mSdkGpsState;
	private LBSState mLbsState;
	private BeaconReadyListener mBeaconReadyListener;
	private BroadcastReceiver mPowerReceiver;
	private BroadcastReceiver mLocaleReceiver;
	private ImageFactoryImpl mImageFactory;
	private PlatformContext mPlatformContext;
	private AhaServiceImpl mAhaService;
	/**
	 * Goes up with each added listener and down with each removal; it is only logged.
	 */
	private int mLocationListenerCount = 0;
	/**
	 * Set through updateUseTestUrl; when true and route points exist, enableGPSUpdates and
	 * GPSHelper use the mock provider instead of real GPS.
	 */
	private boolean mIsTestRouteEnabled;

	/**
	 * Computed once, when the class loads, from the external storage directory.
	 */
	public final static String APP_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/com.tallatix.android";

	private AhaServiceFactory() {}

	private static void log(String text) {
		if (DEBUG) {
			ALog.d(TAG, text);
		}
	}
	/**
	 * Throws until getInstance has stored an Android context.
	 */
	public static Context getApplicationContext() throws NullPointerException {
		if (sApplicationContext == null) {
			throw new NullPointerException("You must first call getInstance passing in the context to your Android Application");
		}
		return sApplicationContext;
	}

	/**
	 * Replays a fixed list of route points into the mock provider, one point per second, on its
	 * own thread.
	 */
	public class MockLocationProvider extends Thread{
		private LocationManager mLocationManager;
		private String mMocLocationProvider;
		private ArrayList<PlatformGeoLocation> mData;

		public MockLocationProvider(LocationManager locationManager, String mocLocationProvider, List<PlatformGeoLocation> data) throws IOException {
			mLocationManager = locationManager;
			mMocLocationProvider = mocLocationProvider;
			// Copies the elements, so later calls to updateLocationObjects do not change a replay
			// that is already running.
			mData = new ArrayList<PlatformGeoLocation>(data.size());
			mData.addAll(data);
		}

		/**
		 * The resulting fix is tagged with the mock provider name and the current time, not the
		 * point's own time.
		 */
		private Location asLocation(PlatformGeoLocation platformGeoLocation) {
			Location location = new Location(mMocLocationProvider);
			Double latitude = platformGeoLocation.getLatitude();
			Double longitude = platformGeoLocation.getLongitude();
			Double altitude = platformGeoLocation.getAltitude();
			Float speed = platformGeoLocation.getSpeed();
			Float heading = platformGeoLocation.getHeading();
			Float accuracy = platformGeoLocation.getAccuracy();

			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setAltitude(altitude);
			location.setSpeed(speed);
			location.setBearing(heading);
			location.setAccuracy(accuracy);
			location.setTime(System.currentTimeMillis());
			return location;
		}

		// On API 17 and above the mock location also gets SystemClock.elapsedRealtimeNanos()
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		private Location asLocation_postApi16(PlatformGeoLocation platformGeoLocation) {
			Location location = asLocation(platformGeoLocation);
			// Android rejects an incomplete Location in setTestProviderLocation from this API
			// level on, and the elapsed-realtime timestamp is part of what counts as complete.
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			return location;
		}

		@Override
		public void run() {
			// Each point is pushed and then followed by a one-second sleep, so a route of 60
			// points takes about 60 seconds.
			for (PlatformGeoLocation loc : mData) {
				Location location;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					location = asLocation_postApi16(loc);
				} else {
					location = asLocation(loc);
				}
				if(DEBUG) {
					ALog.i("AhaTestRouteLoc", location.toString());
				}
				mLocationManager.setTestProviderLocation(mMocLocationProvider, location);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Runs after the sleep, so the route ends at most one point after it is
				// deactivated or replaced by a newer feeder.
				if (!mTestRouteStillActive || mMockLocationProvider != this)
					break;
			}
		}
	}

	public void updateLocationObjects(List<PlatformGeoLocation> objects) {
		// Stored by reference; it takes effect the next time test-route mode starts.
		mLocationObjects = objects;
	}

	public void updateUseTestUrl(boolean useTestUrl) {
		this.mIsTestRouteEnabled = useTestUrl;
	}
	/**
	 * Used for pushing the mock GPS locations to the beacons
	 *
	 */
	private void beginAddingTestRouteGPS(){
		// Set before the size check, so even an empty or null list marks the route active.
		mTestRouteStillActive = true;
		if(mLocationObjects!=null&&mLocationObjects.size()>=1){
			// A disabled mock-location setting only produces a warning; the SecurityException
			// below is what ends the setup.
			if("0".equals(Settings.Secure.getString(sApplicationContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION))){
				ALog.e(TAG, "Allow mock Settings is turned OFF. Please enable mock GPS settings.");
			}
			try{
				// The provider is added or reset while holding the factory's lock.
				synchronized (this) {
					// The first call adds the provider with no network, satellite, cell or cost
					// requirement and with altitude, speed and bearing support; later calls remove
					// the current listener instead, so the caller can register it again.
					if(mLocationManager!=null&&mLocationManager.getProvider(AHA_MOCK_GPS_PROVIDER)==null){
						mLocationManager.addTestProvider(AHA_MOCK_GPS_PROVIDER, false, false, false, false, true, true, true, 0, 5);
					}else if(mLocationManager!=null&&mLocationListener!=null){
						removeLocationUpdatesListener();
					}
					mLocationManager.setTestProviderEnabled(AHA_MOCK_GPS_PROVIDER, true);
				}
			}catch(SecurityException se){
				ALog.e(TAG, "Please enable mock GPS settings.",se);
				return;
			}
			try {
				// A new feeder replaces the field, so any earlier feeder sees that it is no longer
				// current and stops after its next point.
				mMockLocationProvider = new MockLocationProvider(mLocationManager.mLocationManager, AHA_MOCK_GPS_PROVIDER, mLocationObjects);
				mMockLocationProvider.start();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
	}
	private void registerPowerBroadcastReceiver() {
		// Registration happens only once: a second call while the receiver is held does nothing.
		if (sApplicationContext != null) {
			if (mPowerReceiver == null) {
				mPowerReceiver = new PowerBroadcastReciever();
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_POWER_CONNECTED);
				filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
				sApplicationContext.registerReceiver(mPowerReceiver, filter);
			}
		} else {
			log("registerPowerBroadcastReceiver serviceContext is null");
		}
	}

	private void registerLocaleChangeReceiver() {
		// Same one-time registration rule as the power receiver.
		if (sApplicationContext != null) {
			if (mLocaleReceiver == null) {
				mLocaleReceiver = new LocaleChangeReciever();
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_LOCALE_CHANGED);
				sApplicationContext.registerReceiver(mLocaleReceiver, filter);
			}
		} else {
			log("registerLocaleChangeReceiver serviceContext is null");
		}
	}

	private class LocaleChangeReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any locale change sets the flag; nothing here clears it.
			AhaServiceFactory.setShouldClearActivityStack(true);
		}
	}

	private class PowerBroadcastReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A disconnect broadcast with no status yields -1, matches neither charging status nor
			// the connect action, and so gives NOT_CHARGING.
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// Power connect broadcasts carry no battery status extra, so the action counts as well
			boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL)
					|| Intent.ACTION_POWER_CONNECTED.equals(intent.getAction());

			if (isCharging) {
				mPowerState = PowerState.CHARGING;
			} else {
				mPowerState = PowerState.NOT_CHARGING;
			}

			// Restarting makes the new state take effect in the update interval, for example 5000
			// ms once charging.
			disableGPSUpdates();
			enableGPSUpdates();
		}
	}
	private void unregisterPowerBroadcastReceiver() {
		if (sApplicationContext != null) {
			if(mPowerReceiver != null) {
				sApplicationContext.unregisterReceiver(mPowerReceiver);
				// Nulled so that a later register call can register a fresh receiver.
				mPowerReceiver = null;
			}
		}
	}
	private void unregisterLocaleChangeReceiver() {
		if (sApplicationContext != null) {
			if(mLocaleReceiver != null) {
				sApplicationContext.unregisterReceiver(mLocaleReceiver);
				mLocaleReceiver = null;
			}
		}
	}

	private void addLocationUpdatesListener(String provider, long minTime, float minDistance){
		// Does nothing while a listener already exists; the counter goes up even if the request
		// below throws.
		if(mLocationManager != null && mLocationListener == null){
			mLocationListener = new BeaconLocationListener();
			mLocationListenerCount++;
			try{
				mLocationManager.requestLocationUpdates(provider,
						minTime, minDistance, mLocationListener);
			} catch(Throwable tt) {
				// A failed request, for example for a provider the device lacks, is logged and the
				// listener field stays set.
				Log.e(TAG, "",tt);
			}
			if(DEBUG)log("addLocationUpdatesListener mLocationListenerCount = "+mLocationListenerCount);
		}
	}

	private void removeLocationUpdatesListener(){
		// removeUpdates is called only for a listener this class created, and the field is then
		// cleared so that add can run again.
		if(mLocationManager!=null && mLocationListener!=null){
			mLocationListenerCount--;
			mLocationManager.removeUpdates(mLocationListener);
			mLocationListener = null;
			if(DEBUG)log("removeLocationUpdatesListener mLocationListenerCount = "+mLocationListenerCount);
		}
	}



	/**
	 * Returns null for any non-Android platform. This must run first, because it sets the static
	 * application context that everything else uses. A second call with the same context returns
	 * the service built by the first.
	 */
	public AhaService getInstance(PlatformContext context) {
		// Compares objects by identity, so a different PlatformContext object wrapping the same
		// Android context builds a new service; for a non-Android context whose object is already
		// stored, the cached service is returned.
		if (context == mPlatformContext) {
			return mAhaService;
		}
		AhaServiceImpl retValue = null;
		if (context.getPlatform() == Platform.ANDROID) {
			sApplicationContext = (Context) context.getContext();
			TelephonyUtils.initialize(sApplicationContext);
			context.setDataPath(AhaSDKUtils.getDiskFilesRoot(sApplicationContext));

			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// Registering a null receiver for this sticky broadcast returns the last battery
			// intent without keeping any registration.
			Intent batteryStatus = sApplicationContext.registerReceiver(null, ifilter);

			// The default 1 is BATTERY_STATUS_UNKNOWN, so a missing intent counts as not charging.
			int status = 1;
			if (batteryStatus != null) {
				status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 1);
			}
			boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);

			if (isCharging) {
				mPowerState = PowerState.CHARGING;
			} else {
				mPowerState = PowerState.NOT_CHARGING;
			}

			mLbsState = LBSState.NOT_IN_LBS;
			mSdkGpsState = SdkGPSState.ENABLED;
			mLocationController = new LocationManagerController();

			// The descriptor is operator;manufacturer;model;device, joined with semicolons.
			retValue = AhaServiceImpl.newInstance(context, TelephonyUtils.getNetworkOperatorName() + ";" + Build.MANUFACTURER + ";" + Build.MODEL + ";" + Build.DEVICE);
			ProtocolTransactionManager.getInstance().setLocale(sApplicationContext.getResources().getConfiguration().locale);
			mBeaconReadyListener = new BeaconReadyListener();
			retValue.setBeaconReadyListener(mBeaconReadyListener);
			mLocationManager = new LoggingLocationManager((LocationManager) sApplicationContext.getSystemService(Context.LOCATION_SERVICE));
			// Emulators are recognised by model or brand text and get the "SIM" suffix; all other
			// devices get "DEV".
			if (Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.BRAND.equals("generic")) {
				retValue.setDeviceID(DEVICE_ID_PREFIX + "SIM");
			} else {
				retValue.setDeviceID(DEVICE_ID_PREFIX + "DEV");
			}

			retValue.setLocationHelper(new GPSHelper());
			// Cached only after the build succeeds, so a throw above leaves no half-built service
			// for later calls.
			mPlatformContext = context;
			mAhaService = retValue;
		}
		return retValue;
	}

	/**
	 * Passes fixes to BeaconManager only while a session exists and is not disconnected; fixes
	 * outside that window are dropped.
	 */
	private class BeaconLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			ALog.d("BeaconLocationListener", "onLocationChanged session is "+(mSession!=null?"NOT":"")+" null");
			if (mSession != null && mSession.getSessionState() != SessionState.DISCONNECTED) {
				PlatformGeoLocation latestLocation = new PlatformGeoLocation();

				latestLocation.setLatitude(location.getLatitude());
				latestLocation.setLongitude(location.getLongitude());
				latestLocation.setSpeed(location.getSpeed());
				latestLocation.setAccuracy(location.getAccuracy());
				latestLocation.setAltitude(location.getAltitude());
				latestLocation.setTime(location.getTime());
				latestLocation.setHeading(location.getBearing());

				BeaconManager.getInstance().addLocation(latestLocation);
			} else {
				ALog.d("BeaconLocationListener", "onLocationChanged sessionState = SessionState.DISCONNECTED");
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			ALog.d("BeaconLocationListener", "onProviderDisabled provider = "+provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			ALog.d("BeaconLocationListener", "onProviderEnabled provider = "+provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			ALog.d("BeaconLocationListener", "onStatusChanged provider = "+provider+", status = "+status);
		}
	}

	/**
	 * The argument is ignored; every caller shares one lazily built factory.
	 */
	public ImageFactory getNewImageFactory(AhaService s) {
		if (mImageFactory == null) {
			mImageFactory = new ImageFactoryImpl();
		}
		return mImageFactory;
	}

	private void enableGPSUpdates() {
		// The worker is started only when none holds mHandler and local GPS has not been switched
		// off by the session.
		if (mHandler == null && mSdkGpsState != SdkGPSState.DISABLED) {
			Thread setUpLocationManagerThread = new Thread(new Runnable() {

				@Override
				public void run() {
					if (DEBUG)
						log("setUpLocationManagerThread enter");
					// The looper is prepared before the listener is requested, so location
					// callbacks and the Handler below bind to this thread.
					Looper.prepare();
					if (mSession == null || BeaconManager.getInstance() == null) {
						if (DEBUG)
							log("setUpLocationManagerThread exit 1");
						return;
					}

					// The interval starts at 60000 ms and distance at 10 m; charging gives 5000
					// ms, and inside an LBS station while not charging gives 12000 ms, so charging
					// takes precedence.
					int distanceValue = 10;
					int timeValue = 60000;
					if (mPowerState == PowerState.CHARGING) {
						timeValue = timeValue / 12;
					} else if (mLbsState == LBSState.IN_LBS) {
						timeValue = timeValue / 5;
					}

					if (mIsTestRouteEnabled && mLocationObjects != null) {
						beginAddingTestRouteGPS();
						removeLocationUpdatesListener();
						addLocationUpdatesListener(AHA_MOCK_GPS_PROVIDER, timeValue, distanceValue);
						// The last known mock fix seeds BeaconManager at once instead of waiting
						// for the first callback.
						Location temp = mLocationManager
								.getLastKnownLocation(AHA_MOCK_GPS_PROVIDER);
						if (temp != null) {
							PlatformGeoLocation latestLocation = new PlatformGeoLocation();
							try {
								latestLocation.setLatitude(temp.getLatitude());
								latestLocation.setLongitude(temp.getLongitude());
								latestLocation.setSpeed(temp.getSpeed());
								latestLocation.setAccuracy(temp.getAccuracy());
								latestLocation.setAltitude(temp.getAltitude());
								latestLocation.setTime(temp.getTime());
								latestLocation.setHeading(temp.getBearing());
							} catch (NullPointerException npe) {
								latestLocation = null;
							}
							if (latestLocation != null) {
								BeaconManager.getInstance().addLocation(
										latestLocation);
							}
							else if (mSession == null){
								removeLocationUpdatesListener();
								if (DEBUG)
									log("setUpLocationManagerThread exit 2");
								return;
								}
						}
					} else {
						try {

							removeLocationUpdatesListener();
							addLocationUpdatesListener(
									LocationManager.GPS_PROVIDER, timeValue,
									distanceValue);
							// Uses the newer of the GPS and network last-known fixes, with passive
							// as a last resort; for example GPS at time 100 and network at 200
							// picks network.
							Location tempGPSLocation = mLocationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							Location networkLocation = mLocationManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if (tempGPSLocation == null) {
								tempGPSLocation = networkLocation;
							} else if (networkLocation != null) {
								if (tempGPSLocation.getTime() < networkLocation
										.getTime()) {
									tempGPSLocation = networkLocation;
								}
							}
							if (tempGPSLocation == null) {
								tempGPSLocation = mLocationManager
										.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
							}

							 if (tempGPSLocation != null) {
							 PlatformGeoLocation latestLocation = new
							 PlatformGeoLocation();
							 try {
							 latestLocation.setLatitude(tempGPSLocation.getLatitude());
							 latestLocation.setLongitude(tempGPSLocation.getLongitude());
							 latestLocation.setSpeed(tempGPSLocation.getSpeed());
							 latestLocation.setAccuracy(tempGPSLocation
							 .getAccuracy());
							 latestLocation.setAltitude(tempGPSLocation.getAltitude());
							 latestLocation.setTime(tempGPSLocation.getTime());
							 latestLocation.setHeading(tempGPSLocation.getBearing());
							 } catch (NullPointerException e) {
							 latestLocation = null;
							 }

							 if (mSession != null) {
                                if (latestLocation != null) {
                                    BeaconManager.getInstance().addLocation(latestLocation);
                                }
							 } else if (mSession == null) {
								 removeLocationUpdatesListener();
								 if (DEBUG) log("setUpLocationManagerThread exit 3");
								 return;
							 }	 
							 }
						} catch (IllegalArgumentException iae) {
						}

					}
					// The thread stays alive only if the session, BeaconManager and the
					// GPS-enabled state all still hold; otherwise the listener is removed and the
					// thread ends.
					if (mSession != null
							&& BeaconManager.getInstance() != null
							&& mSdkGpsState != SdkGPSState.DISABLED) {
						BeaconManager.getInstance().setBeaconsStoppedListener(
								new BeaconStopListener());

						// Quits a looper left by an earlier worker before this thread takes over
						// mHandler.
						if (mHandler != null) {
							mHandler.getLooper().quit();
						}

						// The Handler only gives disableGPSUpdates and the stop listener a way to
						// reach and quit this looper.
						mHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (DEBUG)
									log("setUpLocationManagerThread handleMessage");
							}
						};

						if (DEBUG)
							log("setUpLocationManagerThread calling Looper.loop()");
						// Blocks while location callbacks are delivered on this thread, until the
						// looper is quit.
						Looper.loop();
						if (DEBUG)
							log("setUpLocationManagerThread exit bottom");
					} else {
						removeLocationUpdatesListener();
						if (DEBUG)
							log("setUpLocationManagerThread exit 4");
					}
				}
			});

			// Priority 9 is just under Thread.MAX_PRIORITY.
			setUpLocationManagerThread.setPriority(9);
			setUpLocationManagerThread.start();
		}
	}

	/**
	 * Tells the service whether GPS is usable; in test-route mode it also starts the route feeder
	 * as a side effect.
	 */
	private class GPSHelper implements AhaServiceImpl.LocationManagerHelper {

		@Override
		public boolean getGPSEnabled() {
			String allowedLocationProviders = Settings.Secure.getString(
					sApplicationContext.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			// A missing setting is treated as no allowed providers, giving false.
			if (allowedLocationProviders == null)
				allowedLocationProviders = "";
			boolean isProviderEnabled = allowedLocationProviders.contains(LocationManager.GPS_PROVIDER);

			if (isProviderEnabled) {
				// use test routing provider.
				if (mIsTestRouteEnabled && mLocationObjects != null) {
					beginAddingTestRouteGPS();
					try{
						// In route mode the answer comes from the mock provider; if that provider
						// is unknown the method reports false.
						isProviderEnabled = mLocationManager.isProviderEnabled(AHA_MOCK_GPS_PROVIDER);	
					}catch(IllegalArgumentException iae){
						ALog.v("AhaServiceFactory", "Illegal Arg Ex in getGPSEnabled for Mock Provider");
						isProviderEnabled=false;
					}
				}
			} else {
				ALog.d(TAG, "Accessing GPS_PROVIDER is not allowed due to user settings.");
			}
			return isProviderEnabled;
		}
	}

	/**
	 * Session callbacks: each records the new state and then restarts or stops the GPS worker so
	 * it uses that state.
	 */
	private class LocationManagerController implements SessionImpl.LocalGPSController {

		@Override
		public void disableLocalGPSUpdates() {
			mSdkGpsState = SdkGPSState.DISABLED;
			disableGPSUpdates();
		}

		@Override
		public void enableLocalGPSUpdates() {
			mSdkGpsState = SdkGPSState.ENABLED;
			enableGPSUpdates();
		}

		@Override
		public void enteredLbsStation() {
			mLbsState = LBSState.IN_LBS;
			disableGPSUpdates();
			enableGPSUpdates();
		}

		@Override
		public void exitedLbsStation() {
			mLbsState = LBSState.NOT_IN_LBS;
			disableGPSUpdates();
			enableGPSUpdates();
		}
	}

	/**
	 * Clears the route flag so any feeder thread stops. The listener is removed here, and the
	 * next enableGPSUpdates adds it again. Setting mHandler to null is what allows
	 * enableGPSUpdates to start a new worker.
	 */
	private void disableGPSUpdates() {
		mTestRouteStillActive = false;
		if (mLocationManager != null && mLocationListener != null) {
			removeLocationUpdatesListener();
		}

		if (mHandler != null) {
			// Quitting the looper lets Looper.loop return, which ends the worker thread.
			mHandler.getLooper().quit();
			mHandler = null;
		}
	}

	/**
	 * Starts the GPS pipeline once the service reports that beacons are ready.
	 */
	private class BeaconReadyListener implements AhaServiceImpl.BeaconInitailizedListener {

		@Override
		public void onInitialized(SessionImpl session, boolean sendBeaconImmediately) {
			mSession = session;
			// The session and controller must be set before enableGPSUpdates, because the worker
			// exits at once while mSession is null.
			mSession.setStationPlayerRetrieval(new playerRetriever());
			mSession.setGPSController(mLocationController);
			registerPowerBroadcastReceiver();
			registerLocaleChangeReceiver();
			enableGPSUpdates();
			if (sendBeaconImmediately) {
				BeaconManager.getInstance().sendBeaconImmediately(10);
			}
		}
	}

	/**
	 * Returns the shared station player from its static getInstance.
	 */
	private class playerRetriever implements SessionImpl.StationPlayerRetrieval {

		@Override
		public StationPlayer getStationPlayerImplementation() {
			return NewStationPlayerImpl.getInstance();
		}
	}

	/**
	 * Full teardown when beacons stop: route, listener, mock provider, worker thread and
	 * receivers.
	 */
	private class BeaconStopListener implements BeaconManager.BeaconsStoppedListener {

		@Override
		public void onBeaconsStopped() {
			if (DEBUG)
				log("onBeaconsStopped");
			mTestRouteStillActive = false;
			if (mLocationManager != null && mLocationListener != null) {
				removeLocationUpdatesListener();
			}
			if (mMockLocationProvider != null) {
				// Clearing the field makes the feeder's identity check fail, so it stops after its
				// current sleep.
				mMockLocationProvider = null;
			}
			if (mIsTestRouteEnabled && mLocationObjects != null) {
				try{
					// Throws if the mock provider was never added; that is only logged.
					mLocationManager.setTestProviderEnabled(AHA_MOCK_GPS_PROVIDER, false);
				}catch(Exception e){
					ALog.e(TAG, "No AHA_MOCK_GPS_PROVIDER found." + e.getMessage());
				}
			}

			if (mHandler != null) {
				mHandler.getLooper().quit();
				mHandler = null;
			}

			// Unregistering nulls the receivers, so the next onInitialized registers them again.
			unregisterPowerBroadcastReceiver();
			unregisterLocaleChangeReceiver();

		}
	}

	private enum PowerState {
		CHARGING, NOT_CHARGING
	}

	private enum LBSState {
		IN_LBS, NOT_IN_LBS
	}

	private enum SdkGPSState {
		ENABLED, DISABLED
	}

	/**
	 * Reports whether a locale change has been seen since the flag was last reset by a caller.
	 */
	public static boolean shouldClearActivityStack() {
		return mShouldClearActivityStack;
	}

	public static void setShouldClearActivityStack(boolean shouldClearActivityStack) {
		AhaServiceFactory.mShouldClearActivityStack = shouldClearActivityStack;
	}
}
