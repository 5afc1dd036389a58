/*
 * Lists the available stations. Tapping a row plays that station and opens either the content list
 * or the play detail screen, depending on the station's class. The first side-menu button opens
 * HUFaveStationListActivity. onStart builds the adapter from the manager's station list and
 * scrolls to the current station. Both the back key and the navigation back button log out of the
 * manager before leaving.
 */
package com.ralvivia.hir.headunit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.StationClass;
import com.ralvivia.hir.headunit.views.HUStationListAdatper;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.R;

import java.util.List;

public class HUStationListActivity extends HUAbstractActivity 
{
	protected static final String TAG = "HUStationListActivity";
	
	protected ListView m_stationList;
	protected List<Station> m_stations;
	protected HUStationListAdatper m_stationAdapter; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_station_list);
		m_stationList = (ListView)findViewById(R.id.stationListView);
		
		findViewById(R.id.hu_sidemenu_btn_1_frame).setVisibility(View.VISIBLE);
		
		findViewById(R.id.hu_sidemenu_btn_1).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(HUStationListActivity.this, HUFaveStationListActivity.class);
		        startActivity(intent); 
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		m_stations = AhaManager.getInstance().getStations();
		m_stationAdapter = new HUStationListAdatper(this, m_stations);
		
		m_stationList.setAdapter(m_stationAdapter);
		m_stationList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Log.d( TAG, "onItemClick");
				// The manager plays stations by index, so the tapped adapter item is mapped back
				// to its position in m_stations. indexOf gives -1 if the item is not found there.
				Station theStation = m_stationAdapter.getItem(position);
				int stationIndex = m_stations.indexOf(theStation);
				
				startPlayStation(stationIndex);
			}
		});
		
		Log.d( TAG, "onItemClick");
		int stationIndex = AhaManager.getInstance().getCurrentStationIndex();

		// Scrolling by the manager's index assumes the adapter shows stations in the same order as
		// the manager's list.
		m_stationList.setSelection(stationIndex);
	}

	private void startPlayStation(int stationIndex)
	{
		//Start playing the AhaStation
		AhaManager.getInstance().playStation(stationIndex);
		// playStation runs first so the current station is the new one both when the rows redraw
		// and when its class is checked below.
		m_stationAdapter.notifyDataSetChanged();
		
		Intent intent;
		// LBS stations go to the content list, and every other class goes to HUPlayDetailActivity.
		if(AhaManager.getInstance().getCurrentStation().getStationClass() == StationClass.LBS)
		{
			intent = new Intent(this, HUPoiListActivity.class);
		}
		else
		{
			intent = new Intent(this, HUPlayDetailActivity.class);
		}
		startActivity(intent); 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// back button was pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
            logout();
            // Returning true consumes the back key, so logout itself must call onBackPressed to
            // leave the screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNavBackPressed(View v)
	{
		logout();
	}
	
	protected void logout()
	{
		AhaManager.getInstance().ahaLogout();
		// Logout comes before the normal back handling, so the session is ended whichever back
		// path the user took.
		onBackPressed();
	}
}
