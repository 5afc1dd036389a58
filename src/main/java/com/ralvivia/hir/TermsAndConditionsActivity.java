/*
 * Shows terms-and-conditions content in a WebView and records the user's answer. Setup runs first
 * through the parent WebViewActivity. This class then switches to its own layout, re-binds
 * m_webView and installs a client that hides the progress dialog when the page ends. The parent's
 * onStart then loads the URL or HTML from the intent into that WebView. onAccept posts an
 * acceptance to a web service, marks acceptance in the HIR_PREFS preferences and opens the home
 * screen; onDecline asks for confirmation, removes the stored tokens and closes the screen.
 */
package com.ralvivia.hir;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;

import com.ralvivia.hir.manager.TrackingManager;
import com.ralvivia.hondalink.HIRApp;
import com.ralvivia.utils.HIRLog;
import com.ralvivia.utils.JSONHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.StringEntity;

public class TermsAndConditionsActivity extends WebViewActivity {

	protected static final String TAG = "TermsAndConditionsActivity";
	/**
	 * Identifier sent as TermsAndConditionsIdent on accept; it stays null when the intent has no
	 * extras or no TERMS_IDENT entry.
	 */
	public String m_termsIdent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the web_view layout set by the parent onCreate, so the WebView must be looked
		// up and configured again before the parent's onStart loads content into m_webView.
		setContentView(R.layout.terms_and_conditions);
		
		m_webView = (WebView) findViewById(R.id.webView);
		setupWebView();
		
		// Unlike the parent's client, this one does not log the loaded URL, but errors still go to
		// the shared handleWebViewError.
		m_webView.setWebViewClient(new TCWebViewClient());
		
		// A fully transparent background lets the layout behind the page show through.
		m_webView.setBackgroundColor(0x00000000);	
		
        Bundle extras = getIntent().getExtras();
        if (extras != null) {	      
	        m_termsIdent = extras.getString("TERMS_IDENT");
        }
	}	
	private class TCWebViewClient extends
	android.webkit.WebViewClient {
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			
			handleWebViewError(errorCode, description, failingUrl);			
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			// Setting this flag stops the parent's onStart from loading the page again when the
			// activity returns to the foreground.
			m_loadingFinished = true;
			
			if (m_dialog != null)
				m_dialog.hide();
		}
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		  TrackingManager.getInstance().trackPageLoad("TERMS & CONDITIONS"
				  ,"TERMS AND CONDITIONS","CONTENT");
		super.onResume();
	}


	public void onAccept(View view) {
		
		TrackingManager.getInstance().trackClick("ACCEPT TERMS & CONDITIONS","TERMS AND CONDITIONS");
		TrackingManager.getInstance().setInternalReferrer("TERMS AND CONDITIONS");
		
    	//Send post request to accept Terms and Condition
		AsyncHttpClient client = new AsyncHttpClient();
		
		//Request header
		client.addHeader("hondaHeaderType.messageId", UUID.randomUUID().toString());
		client.addHeader("hondaHeaderType.siteId", "YOUR_SITE_ID");
		client.addHeader("hondaHeaderType.businessId", "YOUR_BUSINESS_ID");
		client.addHeader("hondaHeaderType.systemId", this.getPackageName());
		// One timestamp is taken and reused for the header and the body's UserActionTimestamp, so
		// both carry the same moment.
		String requestTimeStamp = DateFormat.format("yyyy-MM-dd'T'HH:mm:ssz", System.currentTimeMillis()).toString();
		client.addHeader("hondaHeaderType.collectedTimestamp", requestTimeStamp);
		SharedPreferences sharedPref = getSharedPreferences("HIR_PREFS", Context.MODE_PRIVATE);
		// A stored country code takes priority; without one, the device locale's country is sent.
		client.addHeader("hondaHeaderType.country_code",sharedPref.getString("countryCode",Locale.getDefault().getCountry()));
		client.addHeader("hondaHeaderType.language_code",Locale.getDefault().getLanguage());
		client.addHeader("Authorization", "Bearer " + sharedPref.getString("keyHondaToken", ""));
		client.addHeader("Accept", "application/json");
		
		//JSON Body
		Map<String, Object> jsonParams = new LinkedHashMap<String, Object>();
		jsonParams.put("TermsAndConditionsIdent", m_termsIdent);
		jsonParams.put("UserAction", "ACCEPTED");
		jsonParams.put("UserActionTimestamp", requestTimeStamp);
		
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("TermsAndConditionsUserAction", jsonParams);
				
		// The nesting gives the payload {"Body":{"TermsAndConditionsUserAction":{ident, action,
		// timestamp}}}, and LinkedHashMap keeps each level's keys in insertion order.
		Map<String, Object> jsonBodyWrapper = new LinkedHashMap<String, Object>();
		jsonBodyWrapper.put("Body", body);	
		
		try {
			
			// Failures in serializing or building the entity are only logged, and the method still
			// goes on to record acceptance and navigate.
			String jsonStr = JSONHelper.JSONToString(jsonBodyWrapper);
			StringEntity entity = new StringEntity(jsonStr);

			// The post is asynchronous and its handlers only log, so nothing after this call waits
			// for or depends on the server's answer.
			client.post(this, "https://ws.api.example/REST/NGT/TermsAndConditionsUserAction/1.0/", entity, "application/json", new AsyncHttpResponseHandler() {
			
			    @Override
			    public void onSuccess(String response) {
			    	HIRLog.debug(TAG, "Accept terms and condition requested succeeded");
			    }
			    
			    @Override
			    public void onFailure(Throwable e, String response) {
			    	HIRLog.error(TAG, "Accept terms and condition requested failed: " + e.getLocalizedMessage());
			    	}
			 });

		} catch (Exception e) {
			
			HIRLog.error(TAG, e.toString());
		}
		
		//save preference for terms and condition have been accepted
		sharedPref.edit().putBoolean("tncAccepted", true).commit();
		
		//set application log in status
		HIRApp.HIDAS_LOGGED_IN = true;
		
		// Acceptance is saved and the login flag set before the home screen opens; finish then
		// removes this screen so back does not return to it.
		Intent intent = new Intent(this, HondaHomeActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void onDecline(View view) {
		
		TrackingManager.getInstance().trackPageLoad("DECLINE TERMS & CONDITIONS","TERMS AND CONDITIONS","CONTENT");
		// The dialog has only an OK button, so confirming the decline is the only action it
		// offers.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setMessage(getString(R.string.register_decline_terms));
		alertDialog.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	
		    	// drop the stored tokens before leaving
		    	SharedPreferences sharedPref = HIRApp.getAppContext().getSharedPreferences(
						"HIR_PREFS", Context.MODE_PRIVATE);
		    	// Both saved tokens are removed and committed synchronously before the activity
		    	// finishes.
		    	SharedPreferences.Editor prefEditor = sharedPref.edit();
		    	prefEditor.remove("keyAhaToken");
				prefEditor.remove("keyHondaToken");
				prefEditor.commit();
				TrackingManager.getInstance().trackClick("CONFIRM DECLINE TERMS & CONDITIONS", "TERMS AND CONDITIONS");
				TrackingManager.getInstance().setInternalReferrer("TERMS AND CONDITIONS");
		        finish();
		    }
		});
		
		alertDialog.show();
		
	}
}
