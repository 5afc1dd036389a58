/*
 * Sets up the SDK singletons, the local database and the Bluetooth service, then gets a session
 * and routes to the next screen. onCreate initializes the shared managers with the application
 * context, empties the station and content tables, selects the production server and asks for
 * Bluetooth to be enabled if needed. onStart either reuses an existing login or builds
 * m_createSessionCallback and requests a session by stored token. The Api reports back through
 * onResponse and onErrorResponse, which forward to that callback. Each path in onStart finishes
 * this screen, either directly or from the callback.
 */
package com.ralvivia.hir;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tallatix.android.database.AhaSQLiteOpenHelper;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.sdk.AndroidExtensions.LocationService;
import com.tallatix.android.sdk.AndroidExtensions.NetworkService;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.enums.TargetServer;
import com.tallatix.java.sdk.impl.ResponseStatusImpl;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.platform.PlatformContext;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.model.manager.StationModelManager;
import com.tallatix.protocol.Api;
import com.tallatix.protocol.AssociateProcessorBase;
import com.tallatix.protocol.BeaconResponseProcessor;
import com.tallatix.protocol.SessionResponseProcessor;
import com.tallatix.util.LocationUtils;
import com.tallatix.util.NetworkUtils;
import com.ralvivia.hir.bluetooth.BluetoothConnectionService;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hir.view.HIRProgressDialog;
import com.ralvivia.utils.HIRLog;

import java.util.ArrayList;
import java.util.Locale;

public class AhaSessionActivity extends Activity implements
		Api.ICreateSessionResponseListener, Api.ICreateSessionResponseErrorListener {
	protected static final String TAG = "AhaSessionActivity";
	private BluetoothConnectionService m_bluetoothService;
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 3;
	/**
	 * onActivityResult matches on this code for the enable-Bluetooth request made in onCreate.
	 */
	private static final int REQUEST_BLUETOOTH_TURN_ON = 3;	

	private ImageView m_loadingImageView;
	private HIRNetworkConnectivityListener m_networkListener;
	private BluetoothAdapter m_bluetoothAdapter = null;
    
	private HIRProgressDialog m_dialog = null;
	/** Aha Vars **/
	private AhaService.CallbackCreateSession m_createSessionCallback;
	/**
	 * Static so that all the singletons initialized in onCreate share one application context,
	 * which outlives this activity.
	 */
	private static Context sContext;

	private boolean m_startAha = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aha_session);

		// ==========================================================================================
		// Network Connectivity Listener
		// 
		m_networkListener = new HIRNetworkConnectivityListener();
		// Started here and stopped in onDestroy, so the listener lives exactly as long as this
		// activity.
		m_networkListener.startListening(getApplicationContext());

		// //////////////////////////////////////////////////////////////////////////////////////////////////////////
		// initialize static instance managers
		// //////////////////////////////////////////////////////////////////////////////////////////////////////////
		sContext = getApplicationContext();

		// The database helper is set up first, ahead of the managers and processors and ahead of
		// the table truncation further down.
		AhaSQLiteOpenHelper.initialize(getApplicationContext());
		StationModelManager.Instance.initialize(sContext);
		ContentModelManager.Instance.initialize(sContext);
		SessionResponseProcessor.Instance.initialize(sContext);
		BeaconResponseProcessor.Instance.initialize(sContext);
		AssociateProcessorBase.Instance.initialize(sContext);
		NetworkUtils.initialize(sContext);
		LocationUtils.initialize(sContext);

		// Bundles the platform with a location service and a network service that wraps the system
		// ConnectivityManager.
		PlatformContext appContext = new PlatformContext(Platform.ANDROID,
				new LocationService(), new NetworkService(
						(ConnectivityManager) this
								.getSystemService(CONNECTIVITY_SERVICE)));
		appContext.setContext(sContext);
		appContext.setPlatform(Platform.ANDROID);
		// The singleton must be initialized before getImplInstance is used on the next line to
		// attach the beacon processor.
		AhaServiceSingleton.initialize(appContext);
		AhaServiceSingleton.getImplInstance().setOnBeaconResponseListener(
				BeaconResponseProcessor.Instance);
		NewStationPlayerImpl.getInstance();
		// Both tables are emptied each time this screen is created, so station and content rows
		// from an earlier run are not reused.
		StationModelDao.Instance.truncate();
		ContentModelDao.Instance.truncate();

		AhaManager.getInstance().setPlatformContent(appContext);
		// The server is set here and again in onStart just before the session request.
		AhaManager.getInstance().m_ahaService
				.setTargetServer(TargetServer.PRODUCTION);
		SharedPreferences prefs = getSharedPreferences("HIR_PREFS", MODE_PRIVATE);

		// ==========================================================================================
		// Initialize the Bluetooth stuff
		// First check to see if Bluetooth is supported on the platform
		m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter only a toast is shown; the else branch below still starts HIRService in
		// that case.
		if (m_bluetoothAdapter == null) {
			// Bluetooth is not supported
			Toast.makeText(this, "No Bluetooth adapter found.",
					Toast.LENGTH_LONG).show();

		}

		// Prompt the user to turn on Bluetooth if it disabled
		if (m_bluetoothAdapter != null && !m_bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The service start is deferred to onActivityResult, which starts it only on
			// RESULT_OK; if the user declines, it is not started from this screen.
			startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH_TURN_ON);
		} else {
			// Definitely start the Bluetooth connection service
			startService(new Intent(this, HIRService.class));
		}

			m_bluetoothService = BluetoothConnectionService.getInstance();

		// //////////////////////////////////////////////////////////////////////////////////////////////////////////
		// //
		// Set the version number on the title bar
		// //
		// //////////////////////////////////////////////////////////////////////////////////////////////////////////
		try {
			// On NameNotFoundException the title is left unchanged and nothing is logged.
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			setTitle("HIR " + pinfo.versionName);
			HIRLog.debug("HIR", "Version: " + pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}

		m_loadingImageView = (ImageView) findViewById(R.id.loadingImage);
		// Spinner animation: a full turn around the view's centre (pivot 0.5, 0.5) every 2000 ms,
		// repeated forever at constant speed.
		RotateAnimation animation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setDuration(2000);
		animation.setInterpolator(new LinearInterpolator());
		m_loadingImageView.startAnimation(animation);
		LinearLayout navRight = (LinearLayout)findViewById(R.id.navRight);
		navRight.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Not logged in: request a new session. Logged in: resume or just go home without a
		// request.
		boolean loggedIn = AhaManager.getInstance().isLoggedIn;
		if (!loggedIn) {
			HIRLog.debug("HondaHomeActivity",
					"AhaSetupActivity ahamanager is not logged in");
			// Assigned before the request at the end of this branch, because onResponse and
			// onErrorResponse call it unchecked.
			m_createSessionCallback = new AhaService.CallbackCreateSession() {

				@Override
				public void onCreateSessionResponse(AhaService ahaService,
						ResponseStatus response, final Session session) {

					if (response.isSuccess()) {

						// The lock and one-element array let the UI-thread runnable signal this
						// thread; the array is used because captured locals must be final.
						final Object lock = new Object();
						final boolean[] stored = { false };

						AhaSessionActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								AhaManager.getInstance().setAhaSession(session);
								synchronized (lock) {
									stored[0] = true;
									lock.notifyAll();
								}
							}
						});

						// Blocks this thread until the UI-thread runnable has stored the session,
						// so resumePlayback and the next screen see it. On the main thread the
						// runnable has already run and nothing is waited for. An interrupt only
						// makes it wait again.
						synchronized (lock) {
							while (!stored[0]) {
								try {
									lock.wait();
								} catch (InterruptedException ie) {
									ie.printStackTrace();
								}
							}
						}

						SharedPreferences prefs = AhaSessionActivity.this
								.getSharedPreferences(AhaManager.USER_PREFS_NAME, MODE_PRIVATE);


						// Runs only after the wait above, so playback resumes with the new session
						// already stored.
						AhaManager.getInstance().resumePlayback();
		                // 3 is the connected state of the Bluetooth connection service
		                if(BluetoothConnectionService.getInstance().getState() == BluetoothConnectionService.STATE_CONNECTED)
		                {


		                    // When the Bluetooth link is connected the lock screen opens;
		                    // otherwise the home screen opens with CLEAR_TOP.
		                    Intent intent = new Intent(AhaSessionActivity.this, LockScreen.class);
		                    AhaSessionActivity.this.startActivity(intent);
		                }
		                else
		                {


							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), HondaHomeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);

		                }

						// Both success routes finish this screen so it is not left on the back
						// stack.
						AhaSessionActivity.this.finish();
					} else {

						// Only the first error is logged and shown.
						final AhaError error = response.getFirstError();
						int errorCode = error.getCode();
						String errorCodeDesc  = error.getDescription() + " " + errorCode;
						HIRLog.error("AhaSessionActivity", errorCodeDesc);

						// These two codes send the user back to setup to sign in again; every
						// other error just shows a toast and closes.
						if (errorCode == 33 || errorCode == ErrorCode.ERR_BAD_LOGIN_CREDENTIALS.getErrorCode()) {

							AhaSessionActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(AhaSessionActivity.this,
											error.getDescription(),
											Toast.LENGTH_LONG).show();
								}
							});
							// The toast is posted to the UI thread, while the setup screen is
							// started directly from this callback thread.
							Intent intent = new Intent(AhaSessionActivity.this, AhaSetupActivity.class);

							Bundle bundle = new Bundle();
							String url = "https://authl1.ahanet.net/OauthService/authenticate_dialog?redirect_uri=com.ralvivia.hondalink.hir://authenticationSuccess&partner_id=PARTNER_ID_PLACEHOLDER";
							// The locale is appended by addLocaleToURLString before the URL is
							// handed to the setup screen.
							String editedLink = addLocaleToURLString(url);
							bundle.putString("URL", editedLink);

							intent.putExtras(bundle);
							AhaSessionActivity.this.startActivity(intent);
							AhaSessionActivity.this.finish();
						} else {
							AhaSessionActivity.this.runOnUiThread(new Runnable() {
								@Override public void run() {
									Toast.makeText(AhaSessionActivity.this, error.getDescription(), Toast.LENGTH_LONG).show();
								}
							});
							AhaSessionActivity.this.finish();
						}
					}
				}
			};
			AhaManager.getInstance().m_ahaService
					.setTargetServer(TargetServer.PRODUCTION);

			SharedPreferences prefs = getSharedPreferences("HIR_PREFS",
					Context.MODE_PRIVATE);
			// With no stored token an empty string is sent, and the outcome arrives through the
			// same callback.
			String token = prefs.getString("keyAhaToken", "");
			DeviceInformation deviceInformation = new DeviceInformation("hondaapp", "", "", "", "");
			// Language comes from the device and country from the stored countryCode, falling back
			// to the device country; device fr_FR with stored "CA" gives fr_CA.
			Locale locale = new Locale(Locale.getDefault().getLanguage(), prefs.getString("countryCode", Locale.getDefault().getCountry()));
			HIRLog.debug("AhaSessionActivity", "LOCALECHECK, lang=" + locale.getLanguage() + " country=" + locale.getCountry());
			// This activity is passed as both the success and the error listener, so results
			// arrive in onResponse and onErrorResponse.
			Api.Instance.requestCreateSessionByToken("PARTNER_ID_PLACEHOLDER", token, locale, false, "0.0.0.1", deviceInformation, "APP_KEY_PLACEHOLDER", this, this);
		} else {
			HIRLog.debug("HondaHomeActivity", "ahamanager is logged in");
			SharedPreferences prefs = getSharedPreferences(
					AhaManager.USER_PREFS_NAME, MODE_PRIVATE);
			// An empty LAST_STATION means no station has been played yet.
			String stationDataStr = prefs.getString("LAST_STATION", "");

			// Both branches open the home screen; the only difference is whether playback is
			// resumed first.
			if (!stationDataStr.contentEquals("")) {
				AhaManager.getInstance().resumePlayback();

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), HondaHomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else // user has not played a station, dont resume playing
			{

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), HondaHomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			// Finishes right away so back navigation from the home screen does not return here.
			finish();
		}
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onBackPressed() {
		// back is ignored on this screen
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		m_networkListener.stopListening();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful enable result starts the service; any other result leaves it
		// unstarted.
		if (requestCode == REQUEST_BLUETOOTH_TURN_ON && resultCode == RESULT_OK) {
			startService(new Intent(this, HIRService.class));
		}
	}
	
    @Override
    public void onResponse(Session session) {
       
           // A status built from an empty error list is passed with the session, so success and
           // failure share one handler.
           m_createSessionCallback.onCreateSessionResponse(AhaManager.getInstance().m_ahaService, new ResponseStatusImpl(new ArrayList<AhaError>()),
                   session);
       
    }

    @Override
    public void onErrorResponse(ResponseStatus responseErrorListener) {
        // A null status is ignored: the callback is not called and this screen stays open on its
        // spinner.
        if (responseErrorListener != null) {
            m_createSessionCallback.onCreateSessionResponse(AhaManager.getInstance().m_ahaService, responseErrorListener, null);
        }
    }


	/**
	 * Appends "&locale=" plus a language code; the input must already have a query string. Canada
	 * maps French to fr_CA and any other language to en, so device "de" with country "CA" gives
	 * "&locale=en". Elsewhere the device language is used as is, e.g. "es" gives "&locale=es".
	 */
	private String addLocaleToURLString(String encodedString) {
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		SharedPreferences prefs;
		prefs = getSharedPreferences("HIR_PREFS", Context.MODE_PRIVATE);
		String countryCode = prefs.getString("countryCode", Locale.getDefault().getCountry());

		if (countryCode.equalsIgnoreCase("CA")) {
			if (!lang.contains("fr")) {
				lang = "en";
			}
			else {
				lang = "fr_CA";
			}
		}

		String url = encodedString + "&locale=" + lang;
		return url;

	}


}
