/*
 * Settings screen with an explicit-content toggle, logout, and links to terms, privacy, support
 * and associated accounts. The checkbox mirrors the current session's settings. The value is read
 * in onCreate and onResume and kept current by onSessionChange while the screen is visible.
 * Toggling saves through the session and sets the home screens' refresh flags. Logout empties the
 * local tables, logs out the SDK, removes the stored tokens and opens the login screen.
 */
package com.ralvivia.hir;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Settings;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hir.manager.TrackingManager;
import com.ralvivia.hondalink.HIRApp;

public class AhaSettings extends Activity implements Session.SessionListener {

	private ImageButton m_navHomeButton;
	private ImageButton m_navBackButton;
	private CheckBox m_explicitButton;
	private View  m_logoutView;
	private View m_autoPairFrameView;
	private View m_autoPairDividerView;
	/**
	 * Last known explicit-play setting; stays false when there is no session or no settings.
	 */
	private boolean m_isExplicitPlay = false;
	private ImageButton m_associatedButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aha_setting);

		// Retrieve the default values for the switches
		Session st = AhaManager.getInstance().getAhaSession();
		// Only the cached value is updated here; the checkbox itself is set in onResume.
		if (st != null) {
			Settings settings = st.getSettings();
			if (settings != null) {
				m_isExplicitPlay = settings.isPlayExplicit();

			}
		}

		m_explicitButton = (CheckBox) findViewById(R.id.explicit_checkbox);

		m_explicitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			
				// Tells the home screen that opened this one (AhaHome or HondaHomeActivity) to
				// refresh its session after the change. Nothing is saved without a session.
				AhaHome.SHOULD_REFRESH_SESSION = HondaHomeActivity.SHOULD_REFRESH_SESSION = true;
				TrackingManager.getInstance().setSectionLevel1("AHA SETTINGS");
				// isChecked already reflects the new state, so the label records the value after
				// the click.
				TrackingManager.getInstance().trackClick("EXPLICIT CONTENT - " + (m_explicitButton.isChecked() ? "ON" : "OFF"), "AHA");
				Session session = AhaManager.getInstance().getAhaSession();
				if (session != null) {
					// Saves the new checked state through the session.
					session.savePlayExplicitContent(m_explicitButton.isChecked());
				}
			}
		});


		View navRight = findViewById(R.id.navRight);
		navRight.setVisibility(View.VISIBLE);

		m_autoPairFrameView=findViewById(R.id.auto_pair_frame);
		m_autoPairDividerView=findViewById(R.id.auto_pair_divider);

		//Executes when the Logout UI view in setup panel is tapped
		m_logoutView = findViewById(com.ralvivia.hondalink.R.id.logout_view);
		m_logoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				//Tracking
				TrackingManager.getInstance().trackPageLoad("LOGOUT", "LOGOUT", "LAYER");
				AlertDialog d = new AlertDialog.Builder(AhaSettings.this)
				.setMessage(getResources().getString(R.string.logout_confirmation))
				.setTitle(getResources().getString(R.string.Logout))

				.setNeutralButton(R.string.Yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						TrackingManager.getInstance().trackClick("CONFIRM LOGOUT", "LOGOUT");
						// Logout clears the local station and content tables before the SDK logout
						// and the flag reset.
						StationModelDao.Instance.truncate();
						ContentModelDao.Instance.truncate();
						AhaServiceSingleton.getImplInstance().logout();

						HIRApp.HIDAS_LOGGED_IN = false;
						
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), LoginActivity.class);

						Bundle b = new Bundle();
						b.putBoolean("auto_login", false);

						intent.putExtras(b);
						// CLEAR_TOP clears activities above the login screen if it is already in
						// the stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);

						SharedPreferences preferences = HIRApp
								.getAppContext().getSharedPreferences(
										"HIR_PREFS", Context.MODE_PRIVATE);
						SharedPreferences.Editor prefEditor = preferences
								.edit();
						// commit writes synchronously, so the logged-out flag and token removal
						// are stored before this screen finishes.
						prefEditor.putBoolean("keyLoggedOut", true);
						prefEditor.remove("keyAhaToken");
						prefEditor.remove("keyHondaToken");

						prefEditor.commit();

						AhaSettings.this.finish();
					}
				})

				.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						TrackingManager.getInstance().trackClick("CANCEL LOGOUT", "LOGOUT");
						dialog.dismiss();
					}

				})
				.create();
				d.show();
			}

		});	

		// The right navigation button is reused as a home button with the main menu image.
		m_navHomeButton = (ImageButton) findViewById(R.id.navRightButton);
		m_navHomeButton
				.setImageResource(com.ralvivia.hondalink.R.drawable.main_menu_button);
		m_navHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AhaSettings.this, HondaHomeActivity.class);
				startActivity(intent);
				AhaSettings.this.finish();
			}
		});



	}

	@Override
	public void onResume() {
		super.onResume();
		// Tracking fires on every resume, including a return from the web pages opened here.
		TrackingManager.getInstance().trackPageLoad("AHA SETTINGS", "AHA", "CONTENT");
		// Compare against the current value if there is one already available
		Session st = AhaManager.getInstance().getAhaSession();
		if (st != null) {
			Settings settings = st.getSettings();
			if (settings != null) {
				m_isExplicitPlay = settings.isPlayExplicit();
			}
		}

		// Without a session the checkbox keeps the previous cached value, which is false at first.
		m_explicitButton.setChecked(m_isExplicitPlay);

		// Paired with removeListener in onPause, so only the visible screen gets session updates.
		// Both calls are skipped when no session is set.
		if (st != null) {
			st.addListener(this);
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
		Session st = AhaManager.getInstance().getAhaSession();
		if (st != null) {
			st.removeListener(this);
		}
	}

	//Executes when Terms & Conditions UI view in aha_setting.xml is tapped
	public void onTermsAndConditions(View v) 
	{
		TrackingManager.getInstance().setSectionLevel1("AHA SETTINGS");
		TrackingManager.getInstance().trackPageLoad("AHA TERMS OF USE", "AHA", "CONTENT");
		String url = "";
		// French is chosen when the configured locale's language contains "fr"; any other language
		// gets the default URL.
		if(getResources().getConfiguration().locale.getLanguage().contains("fr"))
			url = getString(R.string.ahaTermsAndConditionsURL_fr);
		else
			url = getString(R.string.ahaTermsAndConditionsURL);
		Intent intent = new Intent(this, WebViewActivity.class);

		intent.putExtra("disable_back", true);
		intent.putExtra("URL", url);
		intent.putExtra("title_text", getResources().getString(R.string.aha_settings_terms_and_conditions));
		startActivity(intent);

	}

	//Executes when Privacy Policy UI view in aha_setting.xml is tapped
	public void onPrivacyPolicy(View v) 
	{
		TrackingManager.getInstance().setSectionLevel1("AHA SETTINGS");
		TrackingManager.getInstance().trackPageLoad("AHA PRIVACY POLICY", "AHA", "CONTENT");
		String url = "";
		// Same language check as the terms page, choosing between the two privacy policy URLs.
		if(getResources().getConfiguration().locale.getLanguage().contains("fr"))
			url = getString(R.string.ahaPrivacyPolicyURL_fr);
		else
			url = getString(R.string.ahaPrivacyPolicyURL);
		Intent intent = new Intent(this, WebViewActivity.class);
		
		intent.putExtra("disable_back", true);
		intent.putExtra("URL", url);
		intent.putExtra("title_text", getResources().getString(R.string.aha_settings_privacy_policy));
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Event received upon update of settings information
	 */
	@Override
	public void onSessionChange(Session session, AhaError error) {
		// Refreshes the cached value and the checkbox from the changed session; the error argument
		// is not read.
		m_isExplicitPlay = session.getSettings().isPlayExplicit();
		m_explicitButton.setChecked(m_isExplicitPlay);

	}

	public void onClickSupportLayout(View v){
		// Opens the assistance screen with no extras and without finishing this one.
		Intent intent = new Intent(this, AssistanceActivity.class);
		startActivity(intent);

	}

	public void onClickAssociatedLayout(final View v) {
		// Sets the same refresh flags as the explicit toggle before opening the accounts page.
		// Opens nothing without a session with settings to read the URL.
		AhaHome.SHOULD_REFRESH_SESSION = HondaHomeActivity.SHOULD_REFRESH_SESSION = true;
		TrackingManager.getInstance().setSectionLevel1("AHA SETTINGS");
		TrackingManager.getInstance().trackPageLoad("ASSOCIATED ACCOUNTS", "AHA", "CONTENT");
		Session st = AhaManager.getInstance().getAhaSession();
		if (st == null || st.getSettings() == null) {
			return;
		}
		// The accounts page URL comes from the session settings, which is why a session with
		// settings is required above.
		String urlString = st.getSettings().getAssociatedAccountsManagerUrl();
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("URL", urlString);
		intent.putExtra("disable_back", true);
		intent.putExtra("title_text", getResources().getString(R.string.aha_settings_associated_accounts));
		startActivity(intent);
	}
}
