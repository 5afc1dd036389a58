/*
 * Binds a list of Station objects to rows that show each station's title, description, icon and
 * favorite star, and highlights the row whose station ID matches AhaManager's current station.
 * Icon downloads start only while the scrolling flag is false. While scrolling, a recycled row
 * that now shows a different position has its stale icon cleared. Tapping a star adds or removes
 * the station from AhaManager's favorites, with adding capped at 16, and then notifies the
 * registered StationListChangeListener. The collapsed flag makes getCount report zero without
 * touching the list.
 */
package com.ralvivia.hir.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.java.sdk.Station;
import com.ralvivia.hir.R;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hir.manager.TrackingManager;
import com.ralvivia.utils.HIRLog;
import com.ralvivia.utils.ImageDownloader;

import java.util.List;

public class StationListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context m_context;
	/**
	 * Held as passed in; getItem indexes straight into it, so positions follow this list's current
	 * contents.
	 */
	List<Station> m_stations;
	/**
	 * Set from outside through setIsScrolling and read on each getView to decide whether an icon
	 * download may start.
	 */
	protected boolean m_isScrolling = false;
	private boolean m_isCollapsed = false;
	

	public StationListAdapter(Context context, List<Station> stations) {
		m_context = context;
		m_stations = stations;
	}

	
	public void setIsScrolling(boolean isScrolling) {
		m_isScrolling = isScrolling;
	}
	
	public Station getItem(int index) {
		return m_stations.get(index);
	}
	
	/**
	 * Cached row views, stored as the row's tag; imageURL is the icon URL last requested for this
	 * row, and position -1 means not yet bound, so the first bind while scrolling always clears
	 * the icon.
	 */
	static class ViewHolder {
		TextView stationName;
		TextView stationDesc;
		ImageView stationIcon;
		ImageView faveIcon;
		String imageURL;
		int position = -1;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		View row = convertView;
		final Station theStation = getItem(position);
		
		final ViewHolder holder;
		
		// Inflate only when there is no recycled row; the holder goes into the tag so later binds
		// skip the findViewById calls.
		if (row == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) this.m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.stations_list_row, null);
			
			holder.stationName = (TextView)row.findViewById(R.id.stationName);
			holder.stationDesc = (TextView)row.findViewById(R.id.stationDescription);	
			holder.stationIcon = (ImageView)row.findViewById(R.id.stationIcon);
			holder.faveIcon = (ImageView)row.findViewById(R.id.faveStatus);

			row.setTag(holder);
		}	
		else
		{
			holder = (ViewHolder)row.getTag();
		}
		
		if(!this.m_isScrolling)
		{
			// Starting from a null imageURL, the first bind always downloads; rebinding the same
			// station keeps its icon without a new request.
			if(!theStation.getStationDescription().getIconURL().equals(holder.imageURL)) {
				HIRLog.debug("ImageDownloader", "StationListAdapter");

				ImageDownloader.getInstance().downloadAsync(theStation.getStationDescription().getIconURL(), holder.stationIcon);
				holder.imageURL = theStation.getStationDescription().getIconURL();
			}
		}
		else
		{
			// No download while scrolling; if the row moved to another position, blank the old
			// icon and discard the recorded URL so a later non-scrolling bind requests it again.
			if(holder.position != position) {
				holder.stationIcon.setImageBitmap(null);
				holder.imageURL = "";
			}
		}
		// Recorded only after the check above, so that check compares against the previous
		// binding.
		holder.position = position;
		
		holder.stationName.setText(theStation.getStationDescription().getTitleName());
		holder.stationDesc.setText(theStation.getStationDescription().getAbout());
		
		Station currStation = AhaManager.getInstance().getCurrentStation();
		// IDs match case-insensitively; with no current station, every row takes the unselected
		// colors.
		if (currStation != null && theStation != null && theStation.getStationId().equalsIgnoreCase(currStation.getStationId()))
		{  
			row.findViewById(R.id.cell_background).setBackgroundResource(R.color.selected_blue);
			holder.stationName.setTextColor(m_context.getResources().getColor(R.color.selected_text_color));
			holder.stationDesc.setTextColor(m_context.getResources().getColor(R.color.selected_text_color));
		}
		else
		{
			row.findViewById(R.id.cell_background).setBackgroundResource(R.color.transparent);
			holder.stationName.setTextColor(m_context.getResources().getColor(R.color.station_row_header_text_color));
			holder.stationDesc.setTextColor(m_context.getResources().getColor(R.color.station_row_text_color));
		}
		
		// A new listener each bind; it looks up the station by the captured position when tapped,
		// not at bind time.
		holder.faveIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Station targetStation = getItem(position);
				
				// The favorites list is modified and then handed back through setFavoriteStations
				// so AhaManager stores the change.
				List<Station> faveStations = AhaManager.getInstance().getFavoriteStations();
				if (AhaManager.getInstance().isStationInFavorites(targetStation))
					faveStations.remove(targetStation);
				else {
					// With 16 favorites stored, a tap on a 17th shows the limit dialog and returns
					// before tracking, saving or notifying; removal is never capped.
					if (faveStations.size() >= 16) {
						AlertDialog d = new AlertDialog.Builder(m_context)
									.setTitle(m_context.getResources().getString(R.string.aha))
									.setMessage(m_context.getResources().getString(R.string.max_favorites))
									.setNeutralButton("OK", null)
									.create();
						
						d.show();
						return;
					}
					TrackingManager.getInstance().trackClick("STAR STATION - " + targetStation.getStationDescription().getTitleName().toUpperCase(), "AHA");
					faveStations.add(targetStation);
				}
				
				AhaManager.getInstance().setFavoriteStations(faveStations);
				
				// Notified only after the favorites are saved, so the listener sees the new set.
				if (m_listListener != null)
					m_listListener.onStationListChange();
			}
		});
		
		
		// Set on every bind because a recycled row still shows the previous station's star.
		if (AhaManager.getInstance().isStationInFavorites(theStation))
			holder.faveIcon.setImageResource(R.drawable.hl_aha_android_star_selected);
		else
			holder.faveIcon.setImageResource(R.drawable.hl_aha_android_star_unselected);

		return row;
	}
	
	/**
	 * Does nothing; row clicks are handled by the hosting list's item listener.
	 */
	public void onClick(View v) {
	}

	@Override
	public int getCount() {
		// When collapsed the list shows no rows, while m_stations keeps its items.
		return this.isCollapsed() ? 0 : m_stations.size();
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports ID 0.
		return 0;
	}
	
	public interface StationListChangeListener {
		public void onStationListChange();
	}

	/**
	 * Optional; while null, favorite changes are saved but not reported.
	 */
	private StationListChangeListener m_listListener = null;
	public void setListListener(StationListChangeListener listListener)
	{
		m_listListener = listListener;
	}
	public StationListChangeListener getListListener()
	{
		return m_listListener;
	}	
	
	public void setCollapsed(boolean isCollapsed) {
		this.m_isCollapsed = isCollapsed;
	}

	public boolean isCollapsed() {
		return this.m_isCollapsed;
	}

}
