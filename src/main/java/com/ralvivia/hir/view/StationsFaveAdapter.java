/*
 * Shows favorite stations in rows with an edit mode for deleting them. In edit mode each row shows
 * a delete indicator and a grabber. Tapping the indicator arms that row: its grabber hides and its
 * delete button appears, and the row armed before is restored. The delete button passes the row's
 * position to the FaveStationListChangeListener; the adapter itself removes nothing. The collapsed
 * flag makes getCount report zero.
 */
package com.ralvivia.hir.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.java.sdk.Station;
import com.ralvivia.hir.R;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hir.manager.TrackingManager;
import com.ralvivia.utils.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class StationsFaveAdapter extends ArrayAdapter<Station> implements View.OnClickListener {
	private boolean m_isCollapsed = false;
	/**
	 * Decides on each bind whether the delete indicator, delete button and grabber are shown.
	 */
	private boolean m_editMode = false;
	public StationsFaveAdapter(Context context, int resource, int textViewResourceId, List<Station> objects) {
		super(context, resource, textViewResourceId, objects);
	}
	
	public int getCount() {
		return isCollapsed() ? 0 : super.getCount();
	}
	
	/**
	 * Bounded by getCount, so when collapsed this returns an empty list even though the adapter
	 * still holds stations.
	 */
	public List<Station> getStations() {
		List<Station> stationList = new ArrayList<Station>();
		for (int i = 0; i < this.getCount(); i++)
			stationList.add(this.getItem(i));
		return stationList;
	}
	
	@Override
	 public View getView(final int position, View convertView, ViewGroup viewGroup) {
	  View row = convertView;
	  
	  final Station theStation = getItem(position);
	  
	  // No holder is kept, so every bind looks its views up again with findViewById.
	  if (row == null) {
	   LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   row = inflater.inflate(R.layout.stations_fave_edit_row, null);
	  }		  
	  
	  
	  TextView stationDesc = (TextView)row.findViewById(R.id.stationDescription);
	  stationDesc.setText(theStation.getStationDescription().getAbout());
	  
	  TextView stationName = (TextView)row.findViewById(R.id.stationName);
	  ImageView stationIcon = (ImageView)row.findViewById(R.id.stationIcon);
	  final ImageView deleteIndicator = (ImageView)row.findViewById(R.id.stationDeleteIndicator);
	  final ImageButton deleteButton = (ImageButton)row.findViewById(R.id.faveDeleteButton);
	  final ImageView grabber = (ImageView)row.findViewById(R.id.icon);

	  final View cellView = row;
	  
	  final AhaManager ahaMgr = AhaManager.getInstance();
	   
	  Station currStation = ahaMgr.getCurrentStation();
	  // The highlight follows Station.equals here, while StationListAdapter compares station IDs
	  // case-insensitively.
	  if (theStation.equals(currStation))
	  {
		  row.findViewById(R.id.cell_background).setBackgroundResource(R.color.selected_blue);
		  stationName.setTextColor(getContext().getResources().getColor(R.color.white));
		  stationDesc.setTextColor(getContext().getResources().getColor(R.color.white));
	  }
	  else
	  {
		  row.findViewById(R.id.cell_background).setBackgroundResource(R.color.ui_background);
		  stationName.setTextColor(getContext().getResources().getColor(R.color.black));
		  stationDesc.setTextColor(getContext().getResources().getColor(R.color.black));
	  }
	  
	  // Clears the armed-row record, then reports the position captured at bind time; removing the
	  // item is left to the listener.
	  deleteButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			m_lastDeleteCellSelection = null;
			if (m_listListener != null)
				m_listListener.onFaveStationListDelete(position);
		}});

	  // Reset to the inactive image on every bind, since a recycled row may still show the active
	  // one.
	  deleteIndicator.setImageResource(R.drawable.hl_aha_android_rating_icon_removeicon);
	  deleteIndicator.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// First clear anything left on last selection
			
			if (grabber.getVisibility() == View.VISIBLE) {
				// Restore the previously armed row's grabber, indicator image and hidden delete
				// button before arming this one.
				if (m_lastDeleteCellSelection != null)
				{
					ImageView deleteIndicator_old = (ImageView)m_lastDeleteCellSelection.findViewById(R.id.stationDeleteIndicator);
					 ImageButton deleteButton_old = (ImageButton)m_lastDeleteCellSelection.findViewById(R.id.faveDeleteButton);
					ImageView grabber_old = (ImageView)m_lastDeleteCellSelection.findViewById(R.id.icon);
					
					grabber_old.setVisibility(View.VISIBLE);
					deleteIndicator_old.setImageResource(R.drawable.hl_aha_android_rating_icon_removeicon);
					deleteButton_old.setVisibility(View.INVISIBLE);
					
					m_lastDeleteCellSelection = null;
				}
				
				TrackingManager.getInstance().setSectionLevel1("EDIT STARRED STATIONS");
				TrackingManager.getInstance().trackClick("MARK STATION TO EDIT - " + theStation.getStationDescription().getTitleName().toUpperCase(), "AHA");
				
				// Now setup new selection
				grabber.setVisibility(View.GONE);
				deleteIndicator.setImageResource(R.drawable.hl_aha_android_rating_icon_removeicon_active);
				deleteButton.setVisibility(View.VISIBLE);

				
				// The whole row is kept so the next arming can find its three views again.
				m_lastDeleteCellSelection = cellView;
			}
			else
			{
				// Clear current selection
				grabber.setVisibility(View.VISIBLE);
				deleteIndicator.setImageResource(R.drawable.hl_aha_android_rating_icon_removeicon);
				deleteButton.setVisibility(View.INVISIBLE);
				
				m_lastDeleteCellSelection = null;
			}
		}
	  });
	  
	  stationName.setText(theStation.getStationDescription().getTitleName());
	  ImageDownloader imgDownloader = ImageDownloader.getInstance();
	  // Requested on every bind, with neither the scrolling check nor the URL record that
	  // StationListAdapter uses.
	  imgDownloader.download(theStation.getStationDescription().getIconURL(), stationIcon);
	  
	  // In edit mode each bind shows the row unarmed; outside it all three edit controls are
	  // removed from layout.
	  if (m_editMode) {
		  deleteIndicator.setVisibility(View.VISIBLE);
		  deleteButton.setVisibility(View.INVISIBLE);
		  grabber.setVisibility(View.VISIBLE);
	  }
	  else {
		  deleteIndicator.setVisibility(View.GONE);
		  deleteButton.setVisibility(View.GONE);
		  grabber.setVisibility(View.GONE);
	  }
	  
	  return row;
	 }
	
	 public void onClick(View v) {
	 }
	 
	/**
	 * Row view currently armed for deletion, or null when none is.
	 */
	private View m_lastDeleteCellSelection = null;	

	 public interface FaveStationListChangeListener {
		 public void onFaveStationListDelete(int position);
	 }

	 public void setEditMode(boolean editMode){
		 this.m_editMode = editMode;
	 }
	 
	 public boolean isEditMode()
	 {
		 return this.m_editMode;
	 }
	 
	 /**
	  * Optional; while null, the delete button only clears the armed-row record.
	  */
	 private FaveStationListChangeListener m_listListener = null;
	public void setListListener(FaveStationListChangeListener listListener) {
		 m_listListener = listListener;
	 }
	 public FaveStationListChangeListener getListListener()
	 {
		 return m_listListener;
	 }
	 
     /**
      * Affects getCount and therefore getStations too.
      */
     public void setCollapsed(boolean isCollapsed) {
    	 this.m_isCollapsed = isCollapsed;
     }
     
     public boolean isCollapsed() {
        return this.m_isCollapsed;
     }
}
