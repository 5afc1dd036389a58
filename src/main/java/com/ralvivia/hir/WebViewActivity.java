/*
 * Hosts a WebView screen whose content, title and behavior come from intent extras: URL or HTML,
 * title_text, disable_back and disable_horizontal. onCreate reads the extras, shows a progress
 * dialog, configures the WebView and installs a client. onStart loads the HTML if given, otherwise
 * the URL, until a page has finished loading; the client's onPageFinished sets that flag and hides
 * the dialog. Load errors stop the WebView, show a cover view and an alert whose OK acts like the
 * back key. Subclasses reuse setupWebView and handleWebViewError after assigning m_webView
 * themselves.
 */
package com.ralvivia.hir;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvivia.hir.view.HIRProgressDialog;
import com.ralvivia.utils.HIRLog;

public class WebViewActivity extends Activity {

	private static final String TAG = "WebViewActivity";
    /**
     * When true, back always finishes the activity instead of walking the WebView history.
     */
    protected boolean m_disableGoBack = false;
	protected boolean m_disableHorizontal = false;
	protected WebView m_webView;
	protected String m_startUrl;
	protected String m_titleText;
	protected View m_titleBar;
	protected View m_navRightView;
	protected TextView m_titleBarText;
	protected ImageButton m_navBackButton;
	protected HIRProgressDialog m_dialog;
	protected String m_htmlSource = null;
	/**
	 * Set by the WebView client when a page completes; onStart checks it so content is loaded only
	 * while it is false.
	 */
	protected boolean m_loadingFinished    = false;
	protected View  m_viewCover;
	AlertDialog.Builder m_alertDialogBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_view);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The flags are read before setupWebView runs, because that method branches on
            // m_disableHorizontal.
            m_disableGoBack = extras.getBoolean("disable_back", false);
			m_disableHorizontal = extras.getBoolean("disable_horizontal", false);
            m_startUrl = extras.getString("URL");
			if (m_startUrl != null) {
				HIRLog.debug(TAG, m_startUrl);
			}
            m_titleText = extras.getString("title_text");

            if (m_titleText != null ) {
                m_titleBarText = (TextView) findViewById(R.id.navTitle);
                m_titleBarText.setText(m_titleText);
                m_titleBarText.setVisibility(View.VISIBLE);
            }
			
			// When HTML is supplied, onStart loads it instead of the URL.
			m_htmlSource = extras.getString("HTML");
        }

		// Shown right away, hidden by onPageFinished and dismissed in onDestroy.
		m_dialog = HIRProgressDialog.show(this, null, null);
		m_alertDialogBuilder = new AlertDialog.Builder(this);

		m_viewCover = findViewById(R.id.viewCover);
		// The cover stays hidden until handleWebViewError reveals it.
		m_viewCover.setVisibility(View.INVISIBLE);
		
        m_webView = (WebView) findViewById(R.id.webView);
		setupWebView();
		
        m_webView.setWebViewClient(new DefaultWebViewClient());

		m_navBackButton = (ImageButton)findViewById(R.id.navLeftButton);
		m_navBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		m_navRightView = findViewById(R.id.navRight);
		m_navRightView.setVisibility(View.GONE);

		m_webView.setBackgroundColor(0x00000000);
	}

	private class DefaultWebViewClient extends
	android.webkit.WebViewClient {
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			
			handleWebViewError(errorCode, description, failingUrl);			
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			m_loadingFinished = true;
			HIRLog.debug(TAG, "Loaded: " + url);
			
			if (m_dialog != null)
				m_dialog.hide();
		}
	}	
	
	@Override
	public void onDestroy() {
		
		// This assumes onCreate created the dialog; nulling it afterwards makes the clients' null
		// checks skip it.
		m_dialog.dismiss();		
		m_dialog = null;
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so this flag keeps a finished page from
		// being loaded again.
		if (!m_loadingFinished) {
			if (m_htmlSource == null)
				m_webView.loadUrl(m_startUrl);
			else
                m_webView.loadDataWithBaseURL(null, m_htmlSource, "text/html", "UTF-8", null);
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// if there is a current history and allowed to go back, then go back
		if (m_webView.canGoBack() && !m_disableGoBack)
			m_webView.goBack(); 
		else 
			finish();
    }
	
	/**
	 * X position of the latest ACTION_DOWN, shared with the touch listener below.
	 */
	private float m_downX = 0;
	
	public void setupWebView() {
		
		m_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = m_webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setSavePassword(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// m_disableHorizontal must already be read from the extras before this method is called.
		if (m_disableHorizontal) {
			m_webView.setHorizontalScrollBarEnabled(false);		
			// pin the touch x position to block horizontal scrolling
			m_webView.setOnTouchListener(new View.OnTouchListener() {

			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			        switch (event.getAction()){

			            case MotionEvent.ACTION_DOWN:
			                m_downX = event.getX();
			                break;
			            case MotionEvent.ACTION_UP:
			            case MotionEvent.ACTION_MOVE:
			            case MotionEvent.ACTION_CANCEL:
			                // Moving later events back to the down position leaves only vertical
			                // motion for the WebView to scroll with.
			                event.setLocation(m_downX, event.getY());
			                break;
			        }
			        return false; // return "false" to let webview handle it's own events to manage scrolling etc
			    }

			});		
			settings.setSupportZoom(false);
		}
		else {
			// For example, a 1080-pixel-wide display gives 1080/640*171 = 288.56, truncated to 288
			// and used as a 288 percent initial scale.
			float scale = (float)getScale();
			m_webView.setInitialScale((int)scale);
			settings.setSupportZoom(true);
		}
	}
	
	private int getScale(){
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
	    int width = display.getWidth(); 
	    // The ratio is computed in double, so widths that are not multiples of 640 keep their
	    // fraction until the final truncation.
	    Double val = new Double(width)/new Double(640);
	    val = val * 171;
	    return val.intValue();
	}
	
	public void adjustViewportMetatag()
	{
		String metaCallStr = "javascript:(function() { document.querySelector('meta[name=viewport]').setAttribute('content', 'width=640, target-densitydpi=device-dpi, initial-scale=#scale#, minimum-scale=#scale#, maximum-scale=#scale#'); })()";

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		double scaleDensity = (double)dm.scaledDensity;
				
	    // Turns the getScale percentage back into a factor by dividing by 171 and then by the
	    // scaled density; for example, 288/171 ≈ 1.684, and with scaledDensity 3 about 0.561,
	    // replacing every #scale# placeholder.
	    metaCallStr = metaCallStr.replaceAll("#scale#", Double.toString(((float)getScale()/(float)171)/scaleDensity));
	    WebSettings settings= m_webView.getSettings();
	    settings.setUseWideViewPort(true);
	    settings.setLoadWithOverviewMode(true);
	    
	    // A javascript: URL runs the snippet in the current page, so a page with a viewport meta
	    // tag must already be loaded.
	    m_webView.loadUrl(metaCallStr);
	}
	
	public void handleWebViewError(int errorCode, String description, String failingUrl) {
		
		// The load is stopped and the view cleared before the cover and the dialog appear.
		m_webView.stopLoading();
		m_webView.clearView();

		// put up the "oops" message first
		m_viewCover.setVisibility(View.VISIBLE);

		Activity context = this;
		// Climbs to the outermost parent activity so the dialog is built on the top-level window
		// when this activity is embedded in another.
		while (context.getParent() != null)
			context = context.getParent();

		AlertDialog errorDialog = new AlertDialog.Builder(context).create();   
		errorDialog.setTitle(getString(R.string.error_network_problem_title));
		errorDialog.setMessage(getString(R.string.error_network_problem_message));
		errorDialog.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// OK reuses the back logic, returning to the previous page in history if allowed
				// and otherwise finishing.
				onBackPressed();
			}
		});
		errorDialog.show();
	}
}
