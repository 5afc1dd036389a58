/*
 * Home screen that sends the user to a setup screen or a session screen, depending on whether a
 * token is stored under keyAhaToken, and asks before logging out. That route is taken at creation
 * if Bluetooth is already connected, later through connected() while the screen is in the
 * foreground, or when the infotainment layout is tapped. Setup screens get an authentication URL
 * carrying a locale parameter. The back key and the logout button both lead to goBack, whose Yes
 * button clears the stored tokens and returns to LoginActivity.
 */
package com.ralvivia.hir;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ralvivia.hir.bluetooth.BluetoothConnectionService;
import com.ralvivia.hir.manager.TrackingManager;
import com.ralvivia.hondalink.HIRApp;

import java.util.Locale;

public class HomeActivity extends Activity implements BluetoothConnectionService.ConnectionListener {
	protected static final String TAG = "HomeActivity";
	protected static boolean m_OneTimeFlag = true;

	public static boolean APP_UPDATE_FLAG = false;
	public static boolean APP_UPDATE_FORCE_FLAG = false;

	View m_hondaListView;
	View m_acuraListView;

	protected AlertDialog m_alertDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);

		BluetoothConnectionService bluetoothService = BluetoothConnectionService.getInstance();

		int bluetoothState = bluetoothService.getState();
		// Only a connection already up at creation triggers the jump; the home screen still
		// finishes setting up underneath it.
		if (bluetoothState == BluetoothConnectionService.STATE_CONNECTED) {
			// If user has a valid AhaToken, go directly to Aha Session
			// Otherwise, go to Aha Setup
			SharedPreferences hirPrefs = getSharedPreferences(HIR.SHARED_PREFS_NAME,
					MODE_PRIVATE);
			String ahaToken = hirPrefs.getString("keyAhaToken", null);
			Intent intent;

			if (ahaToken == null) {
				intent = new Intent(this, AhaSetupActivity.class);
				intent.putExtra("URL", addLocaleToURLString("https://authl1.ahanet.net/OauthService/authenticate_dialog?redirect_uri=com.ralvivia.hondalink.hir://authenticationSuccess&partner_id=YOUR_PARTNER_ID"));
			} else {
				intent = new Intent(this, AhaSessionActivity.class);
			}

			startActivity(intent);
		}

		m_hondaListView = this.findViewById(R.id.home_body);
		m_acuraListView = this.findViewById(R.id.home_body_acura);

		// One of the two lists is hidden, chosen by build type.
		if (Config.Build == Config.BuildType.AcuraLink) {
			m_hondaListView.setVisibility(View.GONE);
		} else
			m_acuraListView.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();

		// report goals
		TrackingManager.getInstance().trackPageLoad("HOME", "HOME", "CONTENT");

		BluetoothConnectionService bluetoothService = BluetoothConnectionService.getInstance();
		// The listener is held only between onResume and onPause, so connected() reaches this
		// screen only while it is in the foreground.
		bluetoothService.setConnectionListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		BluetoothConnectionService.getInstance().setConnectionListener(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * onClickLogoutButton : when Logout button is onClick
	 * 
	 * @param v
	 *            the clicked view
	 */
	public void onClickLogoutButton(View v) {
		goBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// Back is consumed by returning true, so the activity is not closed directly; the dialog
		// decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * goBack : ask the user to confirm logout
	 */
	public void goBack() {
		// Opening the confirmation is tracked as a page load, and each button tracks its own
		// click.
		TrackingManager.getInstance().trackPageLoad("LOGOUT", "LOGOUT", "LAYER");

		AlertDialog d = new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.logout_confirmation))
				.setTitle(getResources().getString(R.string.Logout))
				.setNeutralButton(R.string.Yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						TrackingManager.getInstance().trackClick("CONFIRM LOGOUT", "LOGOUT");

						HIRApp.HIDAS_LOGGED_IN = false;

						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), LoginActivity.class);
						Bundle b = new Bundle();
						b.putBoolean("auto_login", false);

						intent.putExtras(b);
						// CLEAR_TOP removes the activities above an existing LoginActivity in the
						// task.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						startActivity(intent);

						
						// Both tokens are removed and written synchronously with commit, so the
						// next infotainment tap or connection goes to the setup screen.
						SharedPreferences hirPrefs = HIRApp.getAppContext().getSharedPreferences(HIR.SHARED_PREFS_NAME, MODE_PRIVATE);
			    		SharedPreferences.Editor prefEditor = hirPrefs.edit();
			    		prefEditor.remove("keyAhaToken");
			    		prefEditor.remove("keyHondaToken");
						prefEditor.commit();

						HomeActivity.this.finish();
					}
				})
				.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						TrackingManager.getInstance().trackClick("CANCEL LOGOUT", "LOGOUT");

						dialog.dismiss();
					}
				}).create();
		d.show();
	}

	public void onClickViewCheckBox(View v) {
	}

	public void onClickAssistanceLayout(View v) {
		Intent intent = new Intent(this, HondaHomeActivity.class);
		startActivity(intent);

	}

	public void onClickInfotainmentLayout(View v) {
		SharedPreferences hirPrefs = getSharedPreferences(HIR.SHARED_PREFS_NAME,
				MODE_PRIVATE);
		String ahaToken = hirPrefs.getString("keyAhaToken", null);
		Intent intent;

		if (ahaToken == null) {
			intent = new Intent(this, AhaSetupActivity.class);
			Bundle bundle = new Bundle();
			String editedLink =
					addLocaleToURLString("https://authl1.ahanet.net/OauthService/authenticate_dialog?redirect_uri=com.ralvivia.hondalink.hir://authenticationSuccess&partner_id=YOUR_PARTNER_ID");

			bundle.putString("URL", editedLink);
			intent.putExtras(bundle);
		} else {
			intent = new Intent(this, AhaSessionActivity.class);
		}

		startActivity(intent);
	}

	/**
	 * Appends the locale with "&", so url must already hold a query string. A stored or device
	 * country of CA maps any language containing "fr" to "fr_CA" and every other language to "en";
	 * other countries send the device language unchanged. Example: "fr" with "CA" gives
	 * "&locale=fr_CA", "de" with "CA" gives "&locale=en", and "de" with "US" gives "&locale=de".
	 */
	private String addLocaleToURLString(String url) {
		String language = Locale.getDefault().getLanguage();
		SharedPreferences hirPrefs = getSharedPreferences(HIR.SHARED_PREFS_NAME, MODE_PRIVATE);

		if (hirPrefs.getString("countryCode", Locale.getDefault().getCountry())
				.equalsIgnoreCase("CA")) {
			if (language.contains("fr") == false) {
				language = "en";
			} else {
				language = "fr_CA";
			}
		}

		url = url + "&locale=" + language;

		return url;
	}

	/**
	 * Runs the same token check as onClickInfotainmentLayout, so a new connection opens the setup
	 * or session screen straight away.
	 */
	@Override
	public void connected() {
		Intent intent;
		SharedPreferences hirPrefs = getSharedPreferences(HIR.SHARED_PREFS_NAME, MODE_PRIVATE);
		String ahaToken = hirPrefs.getString("keyAhaToken", null);

		if (ahaToken == null) {
			intent = new Intent(this, AhaSetupActivity.class);
			Bundle bundle = new Bundle();
			String editedLink =
					addLocaleToURLString("https://authl1.ahanet.net/OauthService/authenticate_dialog?redirect_uri=com.ralvivia.hondalink.hir://authenticationSuccess&partner_id=YOUR_PARTNER_ID");

			bundle.putString("URL", editedLink);
			intent.putExtras(bundle);
		} else {
			intent = new Intent(this, AhaSessionActivity.class);
		}

		startActivity(intent);
	}

	@Override
	public void disconnected() {
	}
}
