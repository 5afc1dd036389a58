package com.ralvivia.hir;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ralvivia.hir.manager.TrackingManager;
import com.ralvivia.utils.HIRLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The <code>AhaSetupActivity</code> class handles the web view that loads 
 * the aha sign up process.
 */
public class AhaSetupActivity extends WebViewActivity {
	
	/* Constants */

	/* Logging */
	protected static final String TAG = "AhaSetupActivity";

	/* Aha Network identifiers */
	protected static final String c_partnerID = "YOUR_PARTNER_ID";
	protected static final String c_thirdPartyClientID = "aha";
	protected static final String c_appID = "3";
	protected static final String c_appVersion = "0.0.0.1";
	
	// Set once page 3's form values have been stored before leaving that page
	private boolean m_isFormStored = false;
	
	private String m_storedURL = null;

	// Page 3's stored input
	private String m_nickname = null;
	private String m_dateOfBirth = null;
	private String m_gender = null;
	private String m_receiveEmails = null;
	private String m_acceptTerms = null;
	private String m_hash = null;
	
	// The responses from a http request
	private String m_responseUpdateThirdPartyToken;
	private String m_responseCreateUser;
	private String m_errorMessage;

	// The logo displayed in the navigation bar
	private ImageView m_imageViewLogo;

	/** On Create of this activity **/
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Use the default initial scale
		m_webView.setInitialScale(0);
		
		m_webView.setWebViewClient(new AhaSetupWebViewClient());
				
		// Show the loading dialog while a page is loading
		m_webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					if (m_dialog != null && m_viewCover.getVisibility() != View.VISIBLE) {
						m_dialog.hide();
					}
				} else {
					if (m_dialog != null)
						m_dialog.show();
				}
			}
		});
		
		// Replace view with the aha co-branded logo view
		m_imageViewLogo = (ImageView) findViewById(R.id.navLogo);
		m_imageViewLogo.setImageDrawable(getResources().getDrawable(R.drawable.hl_aha_android_navbar_cobranding));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		TrackingManager.getInstance().trackPageLoad("AHA - LOGIN / REGISTRATION SELECTION", "AHA", "CONTENT");
		super.onResume();
	}
	
	/** Return to the home screen by closing this activity **/
	public void showHomeScreen() {
		finish();
	}

	/**
	 * WebViewClient subclass that handles URL overrides
	 */
	private class AhaSetupWebViewClient extends WebViewClient {
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			// A URL with a hash failed to load: load it without the hash and restore the hash once loaded
			int found = failingUrl.indexOf('#');
			if (found > 0) {
				view.stopLoading();
				view.clearView();
				m_hash = failingUrl.substring(found + 1, failingUrl.length());
				view.loadUrl(failingUrl.substring(0, found));
			} else {
				handleWebViewError(errorCode, description, failingUrl);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {			
			HIRLog.debug(TAG, "url=" + url);
			HIRLog.debug(TAG, "m_storedURL=" + m_storedURL);
			HIRLog.debug(TAG, "m_startUrl=" + m_startUrl);
			
			m_loadingFinished = true;
			if (m_dialog != null && m_viewCover.getVisibility() != View.VISIBLE)
				m_dialog.hide();
			
			if (m_hash != null) {
				view.clearHistory();
				if (!url.contains(m_hash)) {
					m_webView.loadUrl("javascript:window.location.hash='" + m_hash + "'");
					m_hash = null;
					
					m_viewCover.setVisibility(View.VISIBLE);
					m_dialog.show();
					m_handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							m_viewCover.setVisibility(View.INVISIBLE);
							m_dialog.hide();
						}
					}, 1000);
				}
			} else {
				// Restore the stored form data on page 3
				if (url.contains("Web/index.html#page_aha_setup_3") && m_isFormStored) {
					view.loadUrl("javascript:(function() {" + 
						"$(\"#input_dateofbirth\").val(\"" + URLDecoder.decode(m_dateOfBirth).replace("\"", "\\\"")+ "\");" +
						"$(\"#input_nickname\").val(\"" + URLDecoder.decode(m_nickname).replace("\"", "\\\"")+ "\");" +
						((m_gender.equals("male")) ? 
								"$(\"#input_gender_female\").removeAttr(\"checked\");" +
								"$(\"#input_gender_male\").attr(\"checked\", true);" : 
							(m_gender.equals("female")) ?
								"$(\"#input_gender_male\").removeAttr(\"checked\");" +
								"$(\"#input_gender_female\").attr(\"checked\", true);" :
								"$(\"#input_gender_male\").removeAttr(\"checked\");" +
								"$(\"#input_gender_female\").removeAttr(\"checked\");") +
						"$(\"#input_receiveemails\").attr(\"checked\", " + m_receiveEmails + ");" +
						"$(\"#input_acceptterms\").attr(\"checked\", " + m_acceptTerms + ");" + 
						"$(\"#input_submit_register_form\").css(\"background-image\", \"url(resources/images/small_button\" + (ControllerManager.validateTerms() ? \"\" : \"_disabled\") + \".png)\");" +
						"})()");
					
					m_isFormStored = false;
				}
				
				// Inject native Javascript functions to the main app bundle
				if (url.contains("Web/index.html")) {
					
					adjustViewportMetatag();
					
					//Retrieve email and language for native app functions	
					SharedPreferences settings = getSharedPreferences("HIR_PREFS", MODE_PRIVATE);
					String email = settings.getString("keyEmail", null);
					String language = Locale.getDefault().getLanguage();
					
					view.loadUrl("javascript:(function() {" + 
						    "    NativeApp.language = \"" + language + "\";" + 
							"    NativeApp.email = \"" + email + "\";" + 
							"    NativeApp.sendCreateUserRequest = function(dateofbirth, nickname, gender, receiveEmails) {" +
								"        window.location = \"js_call:sendCreateUserRequest&&\" + dateofbirth + \"&&\" + nickname + \"&&\" + gender + \"&&\" + receiveEmails;" +
							"    };" + 
							"    NativeApp.alert = function(message) {" +
								"        window.location = \"js_call:alert&&\" + message;" +
							"    };" +
							"})()");
					
					view.loadUrl("javascript:NativeApp.ready()");
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {	
			HIRLog.debug(TAG , "shouldOverrideUrlLoading url=" + url);
			
			boolean shouldLoadURL = true;
			
			// ---------- Session-specific tasks ----------
				
			// Get device locale to enable correct language in webview
			Locale locale = getResources().getConfiguration().locale;
			String lang = locale.getLanguage().toString();
			if (lang.equals("en")) { lang = "en"; }
			else if (lang.equals("fr_CA") || lang.equals("fr")) { lang = "fr_CA"; }
			else { lang = "en"; }
		
			if (view == m_webView) {
				// If goes to Radio Page Website, open it in a separate WebViewActivity with back disabled
				if (url.startsWith("http://aharadio.com/")) {
					Intent webViewIntent = new Intent(AhaSetupActivity.this, WebViewActivity.class);
					webViewIntent.putExtra("disable_back", true);
					webViewIntent.putExtra("URL", url);
					startActivity(webViewIntent);
					
					return true;
				}
				
				// ---------- Local functions ----------
				int position = url.indexOf("js_call:");
				if (position != -1) {
					String[] arguments = url.substring(position+8).split("&&");
					String function = arguments[0];
					
					//Alert user
					if (function.equals("alert")) {
						String message = URLDecoder.decode(arguments[1]);
						AhaSetupActivity.this.alert(message);
					}
					
					//Send create user
					if (function.equals("sendCreateUserRequest")) {
						String dateOfBirth = Uri.decode(arguments[1]);
						String nickname = Uri.decode(arguments[2]);
						String gender = arguments[3];
						String receiveEmails = arguments[4];
							
						SharedPreferences settings = getSharedPreferences("HIR_PREFS", MODE_PRIVATE);
						String email = settings.getString("keyEmail", null);
						sendCreateUserRequest(c_partnerID, email, dateOfBirth, nickname, gender, locale.getLanguage().toString(), receiveEmails);
					}
					
					//Store form values
					if (function.equals("storeForm")) {
						m_dateOfBirth = arguments[1];
						m_nickname = arguments[2];
						m_gender = arguments[3];
						m_receiveEmails = arguments[4];
						m_acceptTerms = arguments[5];
						
						// Go on to the URL that was intercepted when the form was stored
						view.loadUrl("javascript:(function() {" +
								"window.location.href = \"" + m_storedURL + "\"" + 
								"})()");
					}
					shouldLoadURL = false;
				}
				
				// If an access token was sent back, store it and call update token
				position = url.indexOf("access_token=");				
				if (position != -1) {
					SharedPreferences settings = getSharedPreferences("HIR_PREFS", MODE_PRIVATE);
					String ahaToken = url.substring(position+13,url.length());
					
					ahaToken = URLDecoder.decode(ahaToken);
					String username = settings.getString("keyUsername", null);
					HIRLog.debug(TAG, "storing token in ahasetupactivity shouldOverrideUrlLoading");
					settings.edit().putString("keyTokenUsername",username).commit();
					HIRLog.debug(TAG, "AhaSetupActivity shouldOverrideUrlLoading ahatoken received");
					settings.edit().putString("keyAhaToken", ahaToken).commit();
					
					String clientRegKey = settings.getString("keyClientRegKey", null);
					String hondaToken = settings.getString("keyHondaToken", null);
					
					sendUpdateThirdPartyTokenRequest(clientRegKey, hondaToken, c_thirdPartyClientID, ahaToken);
					shouldLoadURL = false;
				}
				
				// On the login dialog, track the page and show the loading dialog
				position = url.indexOf("authenticate_dialog");							
				if (position != -1) {					
					TrackingManager.getInstance().trackPageLoad("AHA - LOGIN", "AHA", "CONTENT");
					
					if (m_dialog != null)
						m_dialog.show();
				}
								
				
				// When leaving page 3, store its form values and the requested URL
				if (shouldLoadURL && view.getUrl().contains("Web/index.html#page_aha_setup_3") && !m_isFormStored) {
					view.loadUrl("javascript:(function() {" + 
							"var dateofbirth = $(\"#input_dateofbirth\").val();" + 
							"var nickname = $(\"#input_nickname\").val();" + 
							"var gender = $(\"input[name=gender]:checked\", \"#form_register\").val();" + 
							"var receiveemails = $(\"#input_receiveemails\").attr(\"checked\") ? true : false;" + 
							"var acceptterms = $(\"#input_acceptterms\").attr(\"checked\") ? true : false;" + 
							"window.location.href = \"js_call:storeForm&&\" + dateofbirth + \"&&\" + nickname + \"&&\" + gender + \"&&\" + receiveemails + \"&&\" + acceptterms;" + 
							"})()");
					
					m_isFormStored = true;
					m_storedURL = url;
					
					shouldLoadURL = false;
				}
			}
		
			// Append the locale parameter if missing
			if (!url.contains("&locale") && !url.contains("?locale")) url += ((url.contains("?") || url.contains("#")) ? "&" : "?") + "locale=" + lang;
			if (shouldLoadURL) view.loadUrl(url);
			
			return true;
		}
	}
	
	/** POPUP ALERT DIALOG **/

	/**
	 * Display an alert dialog with the given message.
	 * @param message <code>String</code> The message to display in the dialog.
	 */	
	public void alert(final String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.error);
		alertDialog.setMessage(message);
		alertDialog.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
		
		if (m_dialog != null)
			m_dialog.hide();
	}

	
	/** UPDATE THIRD PARTY TOKEN **/

	/**
	 *<code>sendUpdateThirdPartyTokenRequest</code> prepares and sends an update 
	 *third party token request.
	 *@param clientRegKey
	 *@param accessToken
	 *@param thirdPartyClientID
	 *@param thirdPartyToken
	 */
	public void sendUpdateThirdPartyTokenRequest(final String clientRegKey, final String accessToken,
			final String thirdPartyClientID, final String thirdPartyToken) {
		new Thread(new Runnable() {
			public void run() {
				final String URL = "https://identity.carmaker.example/hidas/rs/user/update/token";
				try { 
					HIRLog.debug(TAG , "AhaSetupActivity sendUpdateThirdPartyTokenRequest ");
					
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httpPostRequest = new HttpPost(URL);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("client_reg_key", clientRegKey));
					nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
					nameValuePairs.add(new BasicNameValuePair("thirdparty_client_id", thirdPartyClientID));
					nameValuePairs.add(new BasicNameValuePair("thirdparty_token", thirdPartyToken));
					httpPostRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httpPostRequest);
					StatusLine statusLine = response.getStatusLine();
					if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						response.getEntity().writeTo(out);
						m_responseUpdateThirdPartyToken = out.toString();
						HIRLog.debug(TAG, "AhaSetupActivity sendUpdateThirdPartyTokenRequest response is ok, " + m_responseUpdateThirdPartyToken);
						out.close();
						m_handler.post(m_rUpdateThirdPartyToken);
					} else {
						response.getEntity().getContent().close();
						m_errorMessage = ("Update Third Party Token request failed with status code "
								+ statusLine.getStatusCode() + ".");
						HIRLog.debug(TAG, "AhaSetupActivity sendUpdateThirdPartyTokenRequest response is no good, " + m_errorMessage);
						m_handler.post(m_rError);
					}
				} catch (Exception e) {
					m_errorMessage = (e.getMessage());
					m_handler.post(m_rError);
				}
			}
		}).start();
		
		if (m_dialog != null)
			m_dialog.show();
	}

	/**
	 *<code>handleUpdateThirdPartyTokenResponse</code> parses the update third 
	 *party token response.
	 *If it failed it displays an alert to the user
	 *If it succeeded it starts the <code>AhaSessionActivity</code>.
	 *@param responseString accepts response String.
	 */
	public void handleUpdateThirdPartyTokenResponse(String responseString) {
		try {
			HIRLog.debug(TAG, "AhaSetupActivity handleUpdateThirdPartyTokenResponse " + responseString);
			JSONObject jsonObject = new JSONObject(responseString);
			if (!jsonObject.getString("request_status").equals("success")) {
				String errorDescription = jsonObject.getString("error_description");
				HIRLog.debug(TAG, "AhaSetupActivity handleUpdateThirdPartyTokenResponse failed, " + errorDescription);
				alert(errorDescription);
			} else {
				HIRLog.debug(TAG, "AhaSetupActivity handleUpdateThirdPartyTokenResponse success, " + responseString);
				// call next activity
				createAhaSession();
			}
		} catch (Exception e) {
			String errorMessage = ("Error in parsing Update Third Party Token response.");
			alert(errorMessage);
		}
		
		if (m_dialog != null)
			m_dialog.hide();
	}
	
	/** CREATE AHA USER **/
	
	/**
	 * <code>sendCreateUserRequest</code> creates an http post request with
	 * the user's data as JSON and sends it to create an aha account.
	 *@param partnerID
	 *@param email
	 *@param dateOfBirth
	 *@param nickname
	 *@param gender
	 *@param locale
	 *@param eMarketingOptin
	 */
	public void sendCreateUserRequest(final String partnerID, final String email,
			final String dateOfBirth, final String nickname, final String gender, 
			final String locale, final String eMarketingOptin) {
		new Thread(new Runnable() {
			public void run() {
				
				final String URL = "https://authl1.ahanet.net/OauthService/create_account?partner_id=YOUR_PARTNER_ID&access_token=&user_email=" + (email == null ? "" : Uri.encode(email));
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httpPostRequest = new HttpPost(URL);
					JSONObject jsonObjectSend = new JSONObject();
					jsonObjectSend.put("email", email);
					jsonObjectSend.put("yearBorn", dateOfBirth);
					jsonObjectSend.put("displayName", nickname);
					jsonObjectSend.put("gender", gender);
					jsonObjectSend.put("locale", locale);
					jsonObjectSend.put("emarketingOptin", eMarketingOptin);
					
					JSONObject jsonObjectMessage = new JSONObject();
					jsonObjectMessage.put("userCreationRequest", jsonObjectSend);
				
					httpPostRequest.setEntity(new StringEntity(jsonObjectMessage.toString()));
					HIRLog.debug(TAG, "AhaSetupActivity sendCreateUserRequest " + jsonObjectMessage.toString());
					HttpResponse response = httpclient.execute(httpPostRequest);
					StatusLine statusLine = response.getStatusLine();
					if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						response.getEntity().writeTo(out);
						m_responseCreateUser = out.toString();
						HIRLog.debug(TAG, "AhaSetupActivity sendCreateUserRequest statuscode = ok");
						out.close();
						m_handler.post(m_rCreateUser);
					} else {
						response.getEntity().getContent().close();
						m_errorMessage = ("Create User request failed with status code "
								+ statusLine.getStatusCode() + ".");
						HIRLog.debug(TAG, "AhaSetupActivity sendCreateUserRequest statuscode = no good, "+ statusLine.getStatusCode());
						m_handler.post(m_rError);
					}
				} catch (Exception e) {
					m_errorMessage = e.getMessage();
					m_handler.post(m_rError);
				}
			}
		}).start();
		
		if (m_dialog != null)
			m_dialog.show();
	}
	
	/**
	 * <code>handleCreateUserResponse</code> parses the create user response.
	 * Shows an alert dialog in case of errors. On success, it stores the aha
	 * token and sends an update third party token request.
	 * @param responseString 
	 */
	public void handleCreateUserResponse(String responseString) {
		try {
			HIRLog.debug(TAG, "AhaSetupActivity handleCreateUserResponse ");
			JSONObject jsonObject = new JSONObject(responseString);
			if (!jsonObject.getString("responseCode").equals("Successful")) {
				HIRLog.debug(TAG, "AhaSetupActivity handleCreateUserResponse failure");
				String errorDescription = jsonObject.getString("responseCode");
				if(errorDescription.equals("Internal error") || errorDescription.equals("InternalError"))
				{
					errorDescription = getString(R.string.aha_error_internal_error);
				}
				else if(errorDescription.equals("EmailAlreadyRegistered"))
				{
					TrackingManager.getInstance().trackPageLoad("ERROR - EMAIL ALREADY REGISTERED", "AHA", "LAYER");
					errorDescription = getString(R.string.aha_error_duplicate_email);
				}
				alert(errorDescription);
			} else {
				HIRLog.debug(TAG, "AhaSetupActivity handleCreateUserResponse success");
				SharedPreferences settings = getSharedPreferences("HIR_PREFS", MODE_PRIVATE);
				String username = settings.getString("keyUsername", null);
				String ahaToken = jsonObject.getString("accessToken");
				settings.edit().putString("keyAhaToken", ahaToken).commit();
				settings.edit().putString("keyTokenUsername",username).commit();
				
				String clientRegKey = settings.getString("keyClientRegKey",null);
				String hondaToken = settings.getString("keyHondaToken",null);
				sendUpdateThirdPartyTokenRequest(clientRegKey, hondaToken, c_thirdPartyClientID, ahaToken);
			}
		} catch (Exception e) {
			String errorMessage = "Error in parsing Create User response.";
			alert(errorMessage);
		}
		
		if (m_dialog != null)
			m_dialog.hide();
	}

	/**
	 * Start the <code>AhaSessionActivity</code> and close this one.
	 */
	public void createAhaSession() {
		Intent i = new Intent(this, AhaSessionActivity.class);
		startActivity(i);
		finish();
	}

	/* THREAD HANDLER SETUP */
	/** Handler object for handling UI post requests to main UI thread **/
	private Handler m_handler = new Handler();

	/** Runnable to execute in our UI thread **/
	private Runnable m_rUpdateThirdPartyToken = new Runnable() {
		public void run() {
			handleUpdateThirdPartyTokenResponse(m_responseUpdateThirdPartyToken);
		}
	};
	
	/** Runnable to execute in our UI thread **/
	private Runnable m_rCreateUser = new Runnable() {
		public void run() {
			handleCreateUserResponse(m_responseCreateUser);
		}
	};
	
	/** Runnable to execute in our UI thread on error **/
	private Runnable m_rError = new Runnable() {
		public void run() {
			alert(m_errorMessage);
		}
	};
	
	/** Save previous login info into private storage of the app **/	
	public void saveLoginLogFile(){
		
		//Capture login information
		SharedPreferences settings = getSharedPreferences("HIR_PREFS", MODE_PRIVATE);
		String ahaToken =
				settings.getString("keyAhaToken", null);
		String clientRegKey =
				settings.getString("keyClientRegKey", null);
		String hondaToken =
				settings.getString("keyHondaToken", null);
		String loginInfo;
		
		loginInfo = "\n client reg key = "+clientRegKey+
					"\n honda token = "+hondaToken +
					"\n aha token = "+ahaToken+"\n";
		
		//Save captured data into an app-private file
		File filesDir = getFilesDir();
	    File dir = new File (filesDir.getAbsolutePath() + "/HIRlogs");
	    dir.mkdirs();
	    File file = new File(dir, "loginLogFile.txt");   
	    
	    FileOutputStream fos = null;
	    try {
	        fos = new FileOutputStream(file);
	        fos.write(loginInfo.getBytes());
	    }
	    
	    catch (Exception e) { /*do nothing*/ }
	    finally {
	        if (fos != null) {
	            try { fos.close(); } catch (Exception e) { /*do nothing*/ }
	        }
	    }
	}

}
