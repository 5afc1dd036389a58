/*
 * Lists the content items of the current station and opens HUPoiDetailActivity for a tapped row
 * after asking AhaManager to play that position. onStart builds the adapter from the manager's
 * content list. onResume redraws and registers for playback and content-list callbacks, and
 * onPause unregisters them. A playback update only redraws, while a content-list update first
 * swaps the fresh list into the adapter.
 */
package com.ralvivia.hir.headunit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallatix.java.sdk.Content;
import com.ralvivia.hir.headunit.views.HUPoiListAdapter;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.R;

import java.util.List;

public class HUPoiListActivity extends HUAbstractActivity implements AhaManager.PlaybackUpdateListener, AhaManager.ContentListUpdateListener
{
	protected static final String TAG = "HUContentListActivity";
	
	protected ListView m_contentListView;
	protected HUPoiListAdapter m_poiAdapter;
	protected TextView m_stationName;
	protected List<Content> m_contentList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_poi_list);
		m_contentListView = (ListView)findViewById(com.ralvivia.hir.R.id.contentListView);
		m_stationName = (TextView)findViewById(R.id.stationName);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		m_contentList = AhaManager.getInstance().getContentList();
		m_poiAdapter = new HUPoiListAdapter(this, m_contentList);
		m_contentListView.setAdapter(m_poiAdapter);
		m_contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Log.d( TAG, "onItemClick");
				// The row position is passed straight to the manager as the content index, so the
				// adapter rows must keep the manager list's order.
				AhaManager.getInstance().playContent(position);
		    	
		        Intent intent = new Intent(HUPoiListActivity.this, HUPoiDetailActivity.class);
		        startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// updateUI relies on m_poiAdapter, which onStart creates before onResume runs.
		updateUI();
		
		AhaManager.getInstance().addPlaybackUpdateListener(this);
		AhaManager.getInstance().addContentListListener(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Clear the listeners while not visible
		AhaManager.getInstance().removePlaybackUpdateListener(this);
		AhaManager.getInstance().removeContentListListener(this);
	}
	
	protected void updateUI()
	{
		// The station name is read without null checks, so this screen expects a current station.
		m_stationName.setText(AhaManager.getInstance().getCurrentStation().getStationDescription().getName());
		m_poiAdapter.notifyDataSetChanged();
	}

	@Override
	public void playbackUpdate()
	{
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				updateUI();
			}
		});
	}

	@Override
	public void contentListUpdate()
	{
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// The new list must reach the adapter before updateUI calls notifyDataSetChanged,
				// or the rows would redraw from the old list.
				m_contentList = AhaManager.getInstance().getContentList();
				m_poiAdapter.setContentList(m_contentList);
				updateUI();
			}
		});
	}

}
