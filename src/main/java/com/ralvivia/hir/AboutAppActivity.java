/*
 * Shows the About screen: a title bar with back and home buttons, a footer with the app version
 * and release date, and a web view whose HTML comes from a remote terms-and-conditions service.
 * onCreate wires the views and builds the footer text. It then reduces the locale to one of two
 * supported language and country pairs and posts an XML request with AsyncHttpClient. The
 * asynchronous success handler decodes the XML reply with XStream into the inner
 * TermsAndConditionsValidateUserAction and loads its text, wrapped in a styled page, into the web
 * view. TCWebViewClient then keeps link navigation inside that view and hides the loading dialog
 * once a page finishes.
 */
package com.ralvivia.hir;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivia.hir.manager.TrackingManager;
import com.ralvivia.utils.HIRLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.StringEntity;

public class AboutAppActivity extends WebViewActivity {

	protected static final String TAG = "AboutAppActivity";
	protected TextView m_textViewTitle;
	protected ImageView m_imageViewLogo;
	protected TextView m_footerLabel;
	private ImageButton m_navHomeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.terms_and_conditions_assistance);

		// Setup Menu Bar Events
		m_navBackButton = (ImageButton) findViewById(R.id.navLeftButton);
		m_navBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		m_navHomeButton = (ImageButton) findViewById(R.id.navRightButton);
		m_navHomeButton.setImageResource(com.ralvivia.hondalink.R.drawable.main_menu_button);
		m_navHomeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the home screen and finishes this activity, so it is not left beneath the
				// home screen on the back stack.
				Intent i = new Intent(AboutAppActivity.this, HondaHomeActivity.class);
				startActivity(i);
				finish();
			}
		});

		// Update title to indicate active view
		this.m_textViewTitle = (TextView) findViewById(R.id.navTitle);
		this.m_textViewTitle.setVisibility(View.VISIBLE);
		this.m_textViewTitle.setText(this.getResources().getString(R.string.about_the_app));

		// Populate version name from the package info and append the release date
		String versionText = getString(R.string.version_number) + " " + getString(R.string.temporary_release_number);
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			versionText = this.getString(R.string.version_number) + pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			// keep the resource based version text
		}

		try {
			String dateFormat = "yyyy.MM.dd";
			String newFormat = "MMM dd, yyyy";
			// The release-date string resource must match year.month.day separated by dots. If it
			// does not parse, the ParseException is printed and the footer shows only the version
			// text.
			SimpleDateFormat sdf1 = new SimpleDateFormat(dateFormat);
			Date date = sdf1.parse(getString(R.string.temporary_release_date));
			// The output pattern is the localized form of an abbreviated month, two-digit day and
			// four-digit year, formatted with the default locale.
			SimpleDateFormat sdf2 = new SimpleDateFormat(new SimpleDateFormat(newFormat).toLocalizedPattern());
			String strDate = sdf2.format(date);
			versionText = versionText + " " + getString(R.string.release_date) + " " + strDate;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		this.m_footerLabel = (TextView) this.findViewById(R.id.terms_and_conditions_version_text);
		this.m_footerLabel.setText(versionText);

		this.m_webView = (WebView) findViewById(R.id.webView);
		setupWebView();

		this.m_webView.getSettings().setSupportZoom(false);
		this.m_webView.setWebViewClient(new TCWebViewClient());

		String languageCode = Locale.getDefault().getLanguage();
		SharedPreferences prefs = getSharedPreferences("HIR_PREFS", Context.MODE_PRIVATE);

		// A country saved under countryCode in HIR_PREFS takes precedence; the device locale's
		// country is used only when none is stored.
		String countryCode = prefs.getString("countryCode", Locale.getDefault().getCountry());

		// Retrieve text from termsconditions web service

		if (((languageCode.equalsIgnoreCase("fr")) && (countryCode.equalsIgnoreCase("ca"))) || ((languageCode.equalsIgnoreCase("fr")) && (countryCode.equalsIgnoreCase("US"))) || ((languageCode.equalsIgnoreCase("fr")) && (countryCode.equalsIgnoreCase("FR")))) {
			languageCode = "fr";
			countryCode = "CA";
		} else {
			languageCode = "en";
			countryCode = "US";
		}

		try {
			AsyncHttpClient termsAndConditionsClient = new AsyncHttpClient();

			// A fresh random message id is generated for each request.
			String headerMsgId = UUID.randomUUID().toString();
			termsAndConditionsClient.addHeader("hondaHeaderType.messageId", headerMsgId);
			termsAndConditionsClient.addHeader("hondaHeaderType.siteId", "YOUR_SITE_ID");
			termsAndConditionsClient.addHeader("hondaHeaderType.businessId", "HONDALINK");
			termsAndConditionsClient.addHeader("hondaHeaderType.systemId", this.getPackageName());

			// The request time in local time with a zone suffix, formatted by Android's
			// DateFormat.
			String headerCollectedTimestamp = DateFormat.format("yyyy-MM-dd'T'HH:mm:ssz", System.currentTimeMillis()).toString();
			termsAndConditionsClient.addHeader("hondaHeaderType.collectedTimestamp", headerCollectedTimestamp);
			termsAndConditionsClient.addHeader("hondaHeaderType.country_code", countryCode);
			termsAndConditionsClient.addHeader("hondaHeaderType.language_code", languageCode);

			// hondaToken
			String token = prefs.getString("keyHondaToken", "");
			termsAndConditionsClient.addHeader("Authorization", "Bearer " + token);
			termsAndConditionsClient.addHeader("Accept", "text/xml");

			// The request body carries the normalised country and language codes and asks for the
			// About Us text in HTML display form.
			String requestXMLString = "<TermsAndConditionsValidateUserAction><CountryCode>" + countryCode + "</CountryCode>" + "<LanguageCode>" + languageCode + "</LanguageCode>" + "<ApplicationName>HondaLink</ApplicationName>" + "<TermsAndConditionType>About Us</TermsAndConditionType>" + "<DisplayType>HTML</DisplayType></TermsAndConditionsValidateUserAction>";

			StringEntity entity = new StringEntity(requestXMLString);

			// The post is asynchronous: onCreate returns at once and the handler below fills in
			// the page later. An exception while building the request is only logged by the outer
			// catch.
			termsAndConditionsClient.post(this, "https://ws.termsservice.example/REST/NGT/TermsAndConditionsValidateUserAction/1.0/", entity, "text/xml", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					// parse tags
					XStream xstream = new XStream(new DomDriver());
					// Every type is denied first, and then only null, primitives, String and the
					// reply class are allowed, so the reply XML can bind only to
					// TermsAndConditionsValidateUserAction.
					xstream.addPermission(NoTypePermission.NONE);
					xstream.addPermission(NullPermission.NULL);
					xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
					xstream.allowTypes(new Class[] { TermsAndConditionsValidateUserAction.class, String.class });
					// The alias maps the reply's root element to the inner class, and its child
					// elements fill the public fields of the same name.
					xstream.alias("TermsAndConditionsValidateUserAction", TermsAndConditionsValidateUserAction.class);
					TermsAndConditionsValidateUserAction termsAndConditionAction = (TermsAndConditionsValidateUserAction) xstream.fromXML(response);
					String htmlStartTAG = "<html><head><style> p { color: " + "#FFFFFF" + "; font-size: normal; } .bodyText { color: " + "#FFFFFF" + "; font-size: normal;} </style></head><body>";
					if (Config.Build == Config.BuildType.HondaLink) {
						htmlStartTAG = "<html><head><style> p { color: " + "#FFFFFF" + "; font-size: normal; } .bodyText { color: " + "#FFFFFF" + "; font-size: normal;} </style></head><body>";
					}
					String htmlEndTAG = "</body></html>";
					// Html.fromHtml(...).toString() turns the returned markup into plain text by
					// resolving entities and dropping tags. That text is then placed inside a page
					// styled with white body text.
					m_htmlSource = htmlStartTAG + Html.fromHtml(termsAndConditionAction.TermsAndConditionText).toString() + htmlEndTAG;

					// With a null base URL the page is loaded straight from the string rather than
					// fetched.
					m_webView.loadDataWithBaseURL(null, m_htmlSource, "text/html", "UTF-8", null);
				}

				@Override
				public void onFailure(Throwable e, String response) {
					// On failure the web view is left as it was and only the response is logged.
					HIRLog.error(TAG, "Failed to get terms and conditions: " + response);
				}
			});
		} catch (Exception e) {
			HIRLog.error(TAG, e.toString());
		}

		// The background is transparent so the layout's background shows through behind the white
		// text.
		this.m_webView.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		SharedPreferences prefs = getSharedPreferences("HIR_PREFS", Context.MODE_PRIVATE);
		String hondaToken = prefs.getString("keyHondaToken", null);
		Map<String, String> header = new HashMap<String, String>();
		header.put("hondaHeaderType.siteId", "com.ralvivia.hondalink.hir");
		header.put("Authorization", "Bearer " + hondaToken);

		super.onStart();
	}

	@Override
	public void onResume() {
		// Records the referrer and the page view each time the screen comes to the foreground,
		// before the base class resumes.
		TrackingManager.getInstance().setInternalReferrer("ABOUT THE APP");
		TrackingManager.getInstance().trackPageLoad("TERMS AND CONDITIONS", "SUPPORT", "CONTENT");
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Only finishes the activity, without calling the base implementation.
		finish();
	}

	/**
	 * XStream binds this class from the service reply; only TermsAndConditionText is read here.
	 */
	public class TermsAndConditionsValidateUserAction implements Serializable {
		private static final long serialVersionUID = -6068684289301225591L;
		public String Status;
		public String TermsAndConditionsIdent;
		public String UserAction;
		public String ActionRequiredFlag;
		public String TermsAndConditionText;
	}

	private class TCWebViewClient extends WebViewClient {
		/**
		 * Load errors are passed to the shared handleWebViewError.
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			handleWebViewError(errorCode, description, failingUrl);
		}

		public void onPageFinished(WebView view, String url) {
			// Marks loading as done and hides the progress dialog if one was created.
			m_loadingFinished = true;
			if (m_dialog != null) {
				m_dialog.hide();
			}
		}
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// load every link inside this web view
			boolean bReturn = true;
			
			if(bReturn)
			{
				view.loadUrl(url);
			}
			
			// Returning true tells the WebView the URL was handled here, since it has just been
			// loaded into this same view.
			return true;
		}
	}
}
