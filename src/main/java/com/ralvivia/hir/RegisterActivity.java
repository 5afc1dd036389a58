/*
 * Shows the registration web page inside WebViewActivity's view, with a title bar, a scale hint
 * added to the start URL, and a client that reports errors, hides the progress dialog and watches
 * for the way back to login. The parent's onCreate must run first, because m_startUrl, m_webView,
 * m_navBackButton and m_dialog are used right after it. When the success page has loaded, its log
 * in function is replaced by one that navigates to a js_call URL, which shouldOverrideUrlLoading
 * turns into closing this screen.
 */
package com.ralvivia.hir;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivia.utils.HIRLog;

public class RegisterActivity extends WebViewActivity
{
	protected static final String	TAG	= "RegisterActivity";

	private TextView				m_textViewTitle;
	private ImageView				m_imageViewLogo;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Screen width relative to 640; a 1080-pixel-wide display gives 1.6875, appended as
		// "&scale=1.6875", so m_startUrl must already hold a query string.
		float scale = getWindowManager().getDefaultDisplay().getWidth() / 640F;

		m_startUrl += "&scale=" + scale;

		m_webView.getSettings().setSupportZoom(false);

		m_webView.setWebViewClient(new RegisterWebViewClient());

		m_imageViewLogo = (ImageView) findViewById(R.id.navLogo);
		findViewById(R.id.navLeft).setVisibility(View.GONE);
		findViewById(R.id.navTitle).setVisibility(View.VISIBLE);
		m_textViewTitle = (TextView) findViewById(R.id.navTitle);
		m_textViewTitle.setVisibility(View.VISIBLE);
		m_textViewTitle.setText(getString(R.string.register_title));

		m_navBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		m_webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				// The progress dialog is hidden at 100 percent and shown for any lower value, so
				// each new load brings it back.
				if (progress == 100)
				{
					if (m_dialog != null)
					{
						m_dialog.hide();
					}
				}
				else
				{
					if (m_dialog != null)
					{
						m_dialog.show();
					}
				}
			}
		});
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private class RegisterWebViewClient extends WebViewClient
	{
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			handleWebViewError(errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(final WebView view, final String url)
		{
			// Set on the parent so it knows the first page has finished loading.
			m_loadingFinished = true;
			if (m_dialog != null)
			{
				m_dialog.hide();
			}

			// Override the page's log in button so it routes back to the app
			if (url != null && url.contains("RegisterSuccess"))
			{
				m_webView.loadUrl("javascript:btnLogIn_click = function(){window.location.href = \"js_call:goToLogin\";};");
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Always returns true: this client loads every URL itself in the same view. A URL
			// ending with the login host, or the success page's log in call, closes the screen
			// instead.
			boolean shouldLoadURL = true;
			if (view == m_webView)
			{
				if (url.endsWith("login.vendor.example") || url.equals("js_call:goToLogin"))
				{
					HIRLog.debug(TAG, "show honda login screen called");
					showHondaLoginScreen();
					shouldLoadURL = false;
				}
			}
			if (shouldLoadURL)
				view.loadUrl(url);
			return true;
		}
	}

	public void showHondaLoginScreen()
	{
		finish();
	}

	/**
	 * Shows an error dialog whose OK button only closes it, and hides the loading dialog behind
	 * it.
	 */
	public void alert(String message)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.error);
		alertDialog.setMessage(message);
		alertDialog.setButton(getString(R.string.OK), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				return;
			}
		});
		alertDialog.show();

		if (m_dialog != null)
		{
			m_dialog.hide();
		}
	}
}
