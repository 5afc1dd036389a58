/*
 * Signs the user in and routes onward. login checks the form and posts the credentials,
 * handleLoginResponse stores the token and account values in the shared preferences, and
 * checkTermsAndConditions then posts an XML request with that stored token, so the store must come
 * first. handleTermsResponse parses the answer into AboutAppActivity's type and opens the terms
 * screen or home. A remembered sign-in jumps from onCreate to the terms check unless the intent's
 * "auto_login" is false, and every failure ends in loginFailed.
 */
package com.ralvivia.hir;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivia.hir.manager.TrackingManager;
import com.ralvivia.hondalink.HIRApp;
import com.ralvivia.utils.HIRLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Sign-in screen. It signs in against the identity service, keeps the token and account values
 * the later screens read in HIR_PREFS, asks the terms service whether the terms must be accepted
 * and opens the terms or the home screen. It stays at the bottom of the task, where logout's
 * FLAG_ACTIVITY_CLEAR_TOP lands with "auto_login" false; otherwise a remembered sign-in skips
 * the form.
 */
public class LoginActivity extends Activity {

	protected static final String TAG = "LoginActivity";

	private static final String c_loginURL = "https://identity.carmaker.example/hidas/rs/user/login";
	private static final String c_termsURL = "https://ws.termsservice.example/REST/NGT/TermsAndConditionsValidateUserAction/1.0/";
	/**
	 * The register and forgot-password pages open in their own activities, which get the address
	 * as the "URL" extra.
	 */
	private static final String c_registerURL = "https://account-portal.example/register?ru=login.vendor.example&tgt=mobile&app=IR";
	private static final String c_forgotPasswordURL = "https://account-portal.example/forgotpassword?ru=app-return.example&tgt=mobile&app=IR";

	private SharedPreferences m_prefs;
	private EditText m_usernameText;
	private EditText m_passwordText;
	private CheckBox m_rememberMeButton;
	private View m_loadingLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		m_prefs = getSharedPreferences(HIR.SHARED_PREFS_NAME, MODE_PRIVATE);
		m_usernameText = (EditText) findViewById(R.id.editTextUsername);
		m_passwordText = (EditText) findViewById(R.id.editTextPassword);
		m_rememberMeButton = (CheckBox) findViewById(R.id.buttonRememberMe);
		m_loadingLayout = findViewById(R.id.layoutLoading);

		// Only the username is refilled from preferences; this class never saves the password.
		boolean rememberMe = m_prefs.getBoolean("keyRememberMe", false);
		m_rememberMeButton.setChecked(rememberMe);
		if (rememberMe) {
			m_usernameText.setText(m_prefs.getString("keyUsername", ""));
		}

		// Falls back to the resource string when the package lookup fails.
		String version = getString(R.string.temporary_release_number);
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// keep the resource based version
		}
		((TextView) findViewById(R.id.versionLabel)).setText(getString(R.string.version_number) + version);

		findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.buttonRegister).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startWebFlow(RegisterActivity.class, c_registerURL);
			}
		});
		findViewById(R.id.buttonForgotPassword).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startWebFlow(ForgotPasswordActivity.class, c_forgotPasswordURL);
			}
		});
		findViewById(com.ralvivia.hondalink.R.id.buttonHondaIDQuestion).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert(getString(R.string.login_honda_id), getString(R.string.login_honda_id_message));
			}
		});

		// A remembered sign-in goes straight to the terms check with its stored token.
		if (getIntent().getBooleanExtra("auto_login", true) && rememberMe
				&& m_prefs.getString("keyHondaToken", null) != null) {
			// The overlay stays up while the terms request runs; handleTermsResponse or
			// loginFailed hides it.
			m_loadingLayout.setVisibility(View.VISIBLE);
			checkTermsAndConditions();
		}
	}

	@Override
	public void onResume() {
		TrackingManager.getInstance().trackPageLoad("LOGIN", "LOGIN", "CONTENT");
		super.onResume();
	}

	private void startWebFlow(Class<?> activity, String url) {
		Intent intent = new Intent(this, activity);
		intent.putExtra("URL", url);
		startActivity(intent);
	}

	private void login() {
		// The username is trimmed but the password is sent as typed, spaces included.
		final String username = m_usernameText.getText().toString().trim();
		String password = m_passwordText.getText().toString();
		// Checks run in order, so with both fields empty only the empty-username alert shows and
		// nothing is sent.
		if (username.length() == 0) {
			alert(getString(R.string.login_error), getString(R.string.login_error_empty_username));
			return;
		}
		if (password.length() == 0) {
			alert(getString(R.string.login_error), getString(R.string.login_error_empty_password));
			return;
		}
		TrackingManager.getInstance().trackClick("LOGIN", "LOGIN");
		m_loadingLayout.setVisibility(View.VISIBLE);

		// RequestParams sends the pair as a form-encoded POST body; the Accept header asks for
		// JSON.
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Accept", "application/json");
		// The handler is created on the main thread and its callbacks arrive there, so they may
		// update views directly.
		client.post(c_loginURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				handleLoginResponse(username, response);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				HIRLog.error(TAG, "Login request failed: " + e);
				loginFailed(getString(R.string.login_failed));
			}
		});
	}

	/**
	 * The identity service answers {"request_status":"success", "access_token", "client_reg_key",
	 * "email"} or a request_status with an "error" code.
	 */
	private void handleLoginResponse(String username, String response) {
		try {
			JSONObject json = new JSONObject(response);
			// A missing field makes getString throw, and the catch below turns that into the
			// generic failure message.
			if (json.getString("request_status").equals("success")) {
				// commit writes synchronously, so the token is in preferences before
				// checkTermsAndConditions reads it; the token is kept even when Remember me is
				// unchecked, but onCreate only signs in automatically when that flag is true.
				m_prefs.edit().putString("keyHondaToken", json.getString("access_token"))
						.putString("keyClientRegKey", json.getString("client_reg_key"))
						.putString("keyUsername", username)
						.putString("keyEmail", json.getString("email"))
						.putBoolean("keyRememberMe", m_rememberMeButton.isChecked())
						.commit();
				checkTermsAndConditions();
				return;
			}
			// optString gives an empty string for a missing code, which keeps the generic message.
			String error = json.optString("error");
			int message = R.string.login_failed;
			if (error.equals("invalid_credentials")) {
				message = R.string.login_error_invalid_credentials;
			} else if (error.equals("account_locked")) {
				message = R.string.login_error_account_locked;
			} else if (error.equals("registration_pending")) {
				message = com.ralvivia.hondalink.R.string.login_registration_pending;
			}
			loginFailed(getString(message));
		} catch (Exception e) {
			HIRLog.error(TAG, "Bad login response: " + e);
			loginFailed(getString(R.string.login_failed));
		}
	}

	/**
	 * Asks the terms service, as AboutAppActivity does for its text, whether the user must accept
	 * the terms of use, and opens the terms screen or home.
	 */
	private void checkTermsAndConditions() {
		// Only a French device language selects French, and the country follows the language:
		// fr_FR gives fr and CA, while en_CA gives en and US.
		String languageCode = Locale.getDefault().getLanguage().equalsIgnoreCase("fr") ? "fr" : "en";
		String countryCode = languageCode.equals("fr") ? "CA" : "US";
		AsyncHttpClient client = new AsyncHttpClient();
		// With no stored token the header carries an empty bearer value.
		client.addHeader("Authorization", "Bearer " + m_prefs.getString("keyHondaToken", ""));
		client.addHeader("Accept", "text/xml");
		String request = "<TermsAndConditionsValidateUserAction><CountryCode>" + countryCode + "</CountryCode>"
				+ "<LanguageCode>" + languageCode + "</LanguageCode>"
				+ "<TermsAndConditionType>Terms and Conditions</TermsAndConditionType>"
				+ "<DisplayType>HTML</DisplayType></TermsAndConditionsValidateUserAction>";
		try {
			// Creating the StringEntity can throw for encoding, and the catch turns that into a
			// login failure.
			client.post(this, c_termsURL, new StringEntity(request), "text/xml", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					handleTermsResponse(response);
				}

				@Override
				public void onFailure(Throwable e, String response) {
					HIRLog.error(TAG, "Terms request failed: " + e);
					loginFailed(getString(R.string.login_failed));
				}
			});
		} catch (Exception e) {
			loginFailed(getString(R.string.login_failed));
		}
	}

	private void handleTermsResponse(String response) {
		AboutAppActivity.TermsAndConditionsValidateUserAction answer;
		try {
			XStream xstream = new XStream(new DomDriver());
			// Permissions start from no types, then allow null, primitives, the answer class and
			// String, so XML naming any other type fails to parse and ends in loginFailed.
			xstream.addPermission(NoTypePermission.NONE);
			xstream.addPermission(NullPermission.NULL);
			xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
			xstream.allowTypes(new Class[] { AboutAppActivity.TermsAndConditionsValidateUserAction.class, String.class });
			// Maps the root element name to the answer class, whose fields are filled from child
			// elements of the same names.
			xstream.alias("TermsAndConditionsValidateUserAction", AboutAppActivity.TermsAndConditionsValidateUserAction.class);
			answer = (AboutAppActivity.TermsAndConditionsValidateUserAction) xstream.fromXML(response);
		} catch (Exception e) {
			HIRLog.error(TAG, "Bad terms response: " + e);
			loginFailed(getString(R.string.login_failed));
			return;
		}
		Intent intent;
		// parseBoolean is true only for "true" in any letter case; a missing or other flag goes
		// home, e.g. "TRUE" opens the terms and "yes" opens home.
		if (Boolean.parseBoolean(answer.ActionRequiredFlag)) {
			intent = new Intent(this, TermsAndConditionsActivity.class);
			intent.putExtra("HTML", answer.TermsAndConditionText);
			intent.putExtra("TERMS_IDENT", answer.TermsAndConditionsIdent);
		} else {
			// The global signed-in flag is set only on the path that needs no terms action.
			HIRApp.HIDAS_LOGGED_IN = true;
			intent = new Intent(this, HondaHomeActivity.class);
		}
		startActivity(intent);
		// This activity is not finished, so backing out of the next screen returns here with the
		// overlay already hidden.
		m_loadingLayout.setVisibility(View.GONE);
	}

	private void loginFailed(String message) {
		m_loadingLayout.setVisibility(View.GONE);
		alert(getString(R.string.login_error), message);
	}

	/**
	 * A null listener on OK just dismisses the dialog.
	 */
	private void alert(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.OK, null).show();
	}
}
