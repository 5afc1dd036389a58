/*
 * Shows a password-reset web page in the inherited WebView and mirrors the page's language in the
 * native title bar. onCreate rewrites the start URL with language and country parameters,
 * registers a JavaScript bridge and caches the title text under two locales. After each page
 * finishes, the client injects script that sends the page markup back through the bridge, and
 * processHtmlMainThread picks the matching title on the UI thread. The client also loads every
 * link in place and closes the screen when a return-host resource loads.
 */
package com.ralvivia.hir;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivia.hir.manager.TrackingManager;
import com.ralvivia.utils.HIRLog;

import java.util.Locale;

public class ForgotPasswordActivity extends WebViewActivity {
	// constants
	protected static final String TAG = "ForgotPasswordActivity";

	// members
	private ImageView m_imageViewLogo;
	private TextView m_textViewTitle;
	private Button m_languageChangeButton;

	private String forgotpassEN;
	private String forgotpassFR;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Enable WebViewClient Listener
		m_webView.setWebViewClient(new ForgotPasswordWebViewClient());

		// Set up Nav Bar, update buttons
		m_imageViewLogo = (ImageView) findViewById(R.id.navLogo);
		m_textViewTitle = (TextView) findViewById(R.id.navTitle);

		m_textViewTitle.setVisibility(View.VISIBLE);
		m_textViewTitle.setText(getString(R.string.forgot_password_title));

		// Hide Back Button
		View layoutLeftButton = findViewById(R.id.navLeft);
		layoutLeftButton.setVisibility(View.GONE);

		SharedPreferences hirPrefs = getSharedPreferences(HIR.SHARED_PREFS_NAME,
				MODE_PRIVATE);

		String param = hirPrefs.getString("countryCode", Locale.getDefault()
				.getCountry());
		String compare;
		if (param.equalsIgnoreCase("CA")) {
			compare = "https://account-portal.example/forgotpassword?ru=app-return.example&tgt=mobile&app=IR";
		} else {
			compare = "https://account-portal.example/forgotpassword?ru=app-return.example&tgt=mobile&app=IR";
		}

		// Only a start URL that already contains the reset address is rewritten: it is cut down to
		// that address, which drops any other query text, and then gets lc and cc appended.
		if (m_startUrl != null && m_startUrl.contains(compare) == true) {
			m_startUrl = compare;
			param = Locale.getDefault().getLanguage();

			if (Config.Build == Config.BuildType.AcuraLink) {
				m_startUrl += "&lc=" + param + "&cc=" + hirPrefs.getString("countryCode",
						Locale.getDefault().getCountry());
			} else {
				// Outside that build type, a Canadian country code forces English unless the
				// device language is exactly "fr": "de" with "CA" gives "&lc=en&cc=CA", while "de"
				// with "US" keeps "&lc=de&cc=US".
				if ((param.equals("fr") == false)
						&& hirPrefs.getString("countryCode", Locale.getDefault().getCountry())
								.equalsIgnoreCase("CA")) {
					param = "en";
				}

				m_startUrl += "&lc=" + param + "&cc=" + hirPrefs.getString("countryCode",
                        Locale.getDefault().getCountry());
			}
		}

		m_webView.addJavascriptInterface(new JavaScriptInterface(this),
				"HTMLOUT");

		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		Locale savedLocale = conf.locale;
		// conf is the object res itself returns, so setting its locale below also changes res;
		// savedLocale is kept so the end of onCreate can put it back.
		conf = getResources().getConfiguration();
		conf.locale = new Locale("US");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// A separate Resources built on the swapped configuration resolves the title as that
		// locale would, for use when the page switches language.
		Resources resources = new Resources(getAssets(), dm, conf);
		forgotpassEN = resources.getString(R.string.forgot_password_title);
		HIRLog.debug("forgotpassword", "forgotpassword EN = " + forgotpassEN);
		
		conf.locale = new Locale("FR");
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		resources = new Resources(getAssets(), dm, conf);
		forgotpassFR = resources.getString(R.string.forgot_password_title);
		HIRLog.debug("forgotpassword", "forgotpassword FR = " + forgotpassFR);
		
		// Restores and reapplies the original locale so the activity's later string lookups are
		// not left on "FR".
		conf.locale = savedLocale;
		res.updateConfiguration(conf, null);		
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first; with no history, or when the inherited
		// m_disableGoBack is set, it records the referrer and closes the screen.
		if (m_webView.canGoBack() && (m_disableGoBack == false)) {
			m_webView.goBack();
		} else {
			// report goals
			TrackingManager.getInstance().setInternalReferrer("FORGOT PASSWORD");
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void showHondaLoginScreen() {
		finish();
	}

	public void alert(String mess) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.error);
		alertDialog.setMessage(mess);

		alertDialog.setButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		alertDialog.show();

		if (m_dialog != null) {
			m_dialog.hide();
		}
	}

	public class JavaScriptInterface {
		private Context ctx;

		JavaScriptInterface(Context ctx) {
			this.ctx = ctx;
		}

		/**
		 * WebView runs bridge methods on a background thread, so the markup is handed to
		 * processHtmlMainThread before any view is touched.
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void processHTML(String html) {
			processHtmlMainThread(html);
		}
	}

	public void processHtmlMainThread(final String html) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// pick the title language from the page's language field
				HIRLog.debug("forgotpassword", "forgotpassword html= " + html);
				// The test needs the exact text with value before name; a page with neither marker
				// leaves the title as it is.
				if (html.contains("value=\"en\" name=\"controlParms.LanguageCode\"")) {
					
					m_textViewTitle.setText(forgotpassEN);
				} else if (html.contains("value=\"fr\" name=\"controlParms.LanguageCode\"")) {
										
					m_textViewTitle.setText(forgotpassFR);
				}
			}
		});
	}

	private class ForgotPasswordWebViewClient extends WebViewClient {
		boolean m_didLoadFirstPage = false;
		boolean m_didCallFinish = false;

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			handleWebViewError(errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(final WebView view,
				final SslErrorHandler handler, SslError error) {
			handler.cancel();

			DialogInterface.OnClickListener dialogOnClicklistener = new DialogInterface.OnClickListener() {
				boolean m_didHandleClick = false;

				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_NEGATIVE && m_didHandleClick == false) {
						/*
						 * if it is the first page, close the WebView and return
						 * to login screen
						 */
						if ((m_didLoadFirstPage == false)
								&& (m_webView.canGoBack() == false)) {
							// report goals
							TrackingManager.getInstance().setInternalReferrer("FORGOT PASSWORD");
							// Only on the first Cancel click, and only if no page has finished and
							// there is no history, does the screen close, since nothing lies
							// behind the failed load; m_didCallFinish then stops later SSL errors
							// from showing the dialog.
							finish();
							m_didCallFinish = true;
						}
						m_didHandleClick = true;
					}
				}
			};

			m_alertDialogBuilder.setMessage(R.string.ssl_error_notification_message);
			m_alertDialogBuilder.setTitle(R.string.ssl_error_notification_title);
			m_alertDialogBuilder.setCancelable(false);
			// The builder belongs to the inherited activity and is reused, so any positive button
			// from an earlier use is cleared; with setCancelable(false), Cancel is the only way
			// out.
			m_alertDialogBuilder.setPositiveButton((CharSequence) null, null);
			m_alertDialogBuilder.setNegativeButton(R.string.Cancel, dialogOnClicklistener);

			AlertDialog alertDialog = m_alertDialogBuilder.create();

			if (m_didCallFinish == false) {
				alertDialog.show();
			}

			if (m_dialog != null) {
				m_dialog.hide();
			}
		}

		public void onPageFinished(WebView view, String url) {
			m_loadingFinished = true;
			m_didLoadFirstPage = true;

			if (m_dialog != null) {
				m_dialog.hide();
			}

			// Sends the html element's inner markup, wrapped in a head tag, to processHTML through
			// the bridge named HTMLOUT.
			m_webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (m_dialog != null) {
				m_dialog.hide();
			}

			// Let my webview load the url
			boolean shouldLoadURL = true;

			if (view == m_webView) {
			}

			if (shouldLoadURL) {
				// Returning true after loading the URL here means every link opens in this same
				// WebView.
				view.loadUrl(url);
			}
			return true;
		}

		public void onLoadResource(WebView view, String url) {
			// Reaching the return host means the flow is done; close the screen
			HIRLog.debug("forgotpassword", "forgotpassword changelanguage called! url " + url);
			// Any resource whose URL ends with the return host closes the screen, not only a page.
			if (url.endsWith("app-return.example")) {
				finish();
			}
		}

	}

   	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		// Relaunching with the same intent reruns onCreate, so the URL parameters and cached
		// titles follow the new configuration.
		finish();
		startActivity(getIntent());														
	}

}
