/*
 * Builds a list row by inflating content_row inside a LinearLayout and appending a small progress
 * bar to the inflated root, which therefore has to be a LinearLayout. hideUI hides both the action
 * icon and the bar. updateUI shows the action icon and shows the bar only while the AhaManager
 * playback state is buffering.
 */
package com.ralvivia.hir.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallatix.java.sdk.enums.PlaybackState;
import com.ralvivia.hir.R;
import com.ralvivia.hir.manager.AhaManager;

public class ContentRow extends LinearLayout
{
	
	public ImageView m_actionIcon;
	public ImageView m_contentIcon;
	public TextView m_contentName;
	public TextView m_contentDescription;
	public View m_childView;


	private ProgressBar m_loadingBar;
	
	private final int STATE_BUFFERING = 1;
	private final int STATE_PLAYING = 2;
	
	public int m_position = -1;
	
	public ContentRow(Context context)
	{
		super(context);
		
		// Inflated without a parent, then added below with fill-parent size so it covers this row.
		m_childView = View.inflate(context, R.layout.content_row, null);
		m_actionIcon = (ImageView) m_childView.findViewById(R.id.actionIcon);
		m_contentIcon = (ImageView) m_childView.findViewById(R.id.contentIcon);
		m_contentName = (TextView) m_childView.findViewById(R.id.contentName);
		m_contentDescription = (TextView) m_childView.findViewById(R.id.contentDescription);
		// The loading bar ends the row, hidden until updateUI shows it while buffering.
		m_loadingBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		m_loadingBar.setVisibility(View.INVISIBLE);
		((LinearLayout) m_childView).addView(m_loadingBar);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(m_childView, layoutParams);
	}
	
	public void hideUI()
	{
		m_actionIcon.setVisibility(View.INVISIBLE);
		m_loadingBar.setVisibility(View.INVISIBLE);
	}
	
	public void updateUI()
	{
		m_actionIcon.setVisibility(View.VISIBLE);
		// Read from the shared AhaManager on each call, so the row reflects playback only when
		// updateUI is called again.
		PlaybackState playbackState = AhaManager.getInstance().getAhaPlaybackState();

		// Set progress bar state
		if(playbackState == PlaybackState.PLAYBACK_STATE_BUFFERING)
		{
			m_loadingBar.setVisibility(View.VISIBLE);
		}
		else
		{
			m_loadingBar.setVisibility(View.INVISIBLE);
		}
	}
	
}
