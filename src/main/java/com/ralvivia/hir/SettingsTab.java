/*
 * Hosts one fragment that loads the station manager URL from the current AhaManager session
 * settings into a WebView with JavaScript enabled. The URL is loaded in onStart, after
 * onCreateView has set m_webView, so the page reloads each time the fragment starts.
 */
package com.ralvivia.hir;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralvivia.hir.manager.AhaManager;

public class SettingsTab extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The tab shows the settings fragment alone; a restored tab has it already.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commit();
	}

	public static class SettingsFragment extends Fragment
	{
		private WebView m_webView;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View v = inflater.inflate(R.layout.settings_layout, container, false);
			m_webView = (WebView) v.findViewById(R.id.webView);
			m_webView.getSettings().setJavaScriptEnabled(true);
			return v;
		}
		
		@Override
		public void onStart()
		{
			super.onStart();
			// A session must exist by now, since its settings supply the URL.
			String stationManagerURL = AhaManager.getInstance().getAhaSession().getSettings().getStationManagerUrl();
			m_webView.loadUrl(stationManagerURL);
		}
	}
}
