/*
 * Shows the Aha stations in a grid. Each time the screen starts, it reloads the stations from
 * AhaManager, binds a new adapter and selects the current station. Tapping a station plays it,
 * then opens a point-of-interest list for LBS stations or the play detail screen for any other
 * station.
 */
package com.ralvivia.hir.headunit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.StationClass;
import com.ralvivia.hir.headunit.views.HUFaveStationListAdatper;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.R;

import java.util.List;

public class HUFaveStationListActivity extends HUAbstractActivity
{

	protected final static String TAG = "HUStationListActivity";
	/**
	 * Same list the adapter shows; it turns a tapped item back into the index that AhaManager
	 * plays.
	 */
	protected List<Station> m_stations;
	protected GridView m_stationList;
	protected HUFaveStationListAdatper m_stationAdapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hu_fave_station_list);
	    m_stationList = (GridView)findViewById(R.id.faveGridView);
	    
	}
	


	@Override
	protected void onStart()
	{
		super.onStart();
	    // Reloaded on every start rather than once in onCreate, so the grid follows the manager's
	    // list each time the screen becomes visible.
	    m_stations=AhaManager.getInstance().getStations();
			
		m_stationAdapter = new HUFaveStationListAdatper(this, m_stations);
		m_stationList.setAdapter(m_stationAdapter);
		m_stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	Log.d("HUStationListActivity","onItemClick");
		    	Station theStation = m_stationAdapter.getItem(position);
		    	// indexOf gives the first equal entry, or -1 if the tapped item is not in the
		    	// list.
		    	int stationIndex = m_stations.indexOf(theStation);
		    	startPlayStation(stationIndex);
		    	
		    }
		});	
		
		Log.d("HUStationListActivity","onItemClick");
		int currentStationIndex = AhaManager.getInstance().getCurrentStationIndex();
		m_stationList.setSelection( currentStationIndex ) ;
		
	}

	private void startPlayStation(int stationIndex)
	{
		AhaManager.getInstance().playStation(stationIndex);
		// Redraws the grid after the station change.
		m_stationAdapter.notifyDataSetChanged();
		
		Intent intent = null;
		
		// The class is read after playStation, so the choice follows the station that was just
		// started.
		if (AhaManager.getInstance().getCurrentStation().getStationClass() == StationClass.LBS) 
		{
			intent = new Intent(this, HUPoiListActivity.class);
		}
		else
		{
			intent = new Intent(this, HUPlayDetailActivity.class);
		}
		
        startActivity(intent);
		
	}


}
