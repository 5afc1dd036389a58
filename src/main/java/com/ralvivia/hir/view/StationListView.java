/*
 * Shows AhaManager's non-favorite stations in a StationListAdapter-backed list. Tapping a row
 * returns that station's ID under "STATION_ID" with RESULT_OK and closes the activity.
 */
package com.ralvivia.hir.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tallatix.java.sdk.Station;
import com.ralvivia.hir.R;
import com.ralvivia.hir.manager.AhaManager;

import java.util.List;

public class StationListView extends Activity {
	

    
	/**
	 * The same list the adapter shows, so a clicked position picks the station on that row.
	 */
	private List<Station> m_stationList;

	@Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  setContentView(R.layout.station_list_dialog);
	  ListView list = (ListView) findViewById(R.id.stationList);
	  list.setClickable(true);
	  
	  m_stationList = AhaManager.getInstance().getNonfavoritesStations();
	  StationListAdapter adapter = new StationListAdapter(this, m_stationList);
	  
	  list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View view, int position, long rowId) {
			Intent result = new Intent();
			// The adapter is never collapsed here, so list positions index this list one to one.
			result.putExtra("STATION_ID", m_stationList.get(position).getStationId());
			
			// NOTE - setResult is called on the parent Activity when there is one.
			if (getParent() == null)
				setResult(Activity.RESULT_OK, result);
			else
				getParent().setResult(Activity.RESULT_OK, result);
						  
			// Finishes only after the result is set, so the caller receives the chosen ID.
			StationListView.this.finish();
		}
		  
	  });
	  list.setAdapter(adapter);
	 }
	
}
