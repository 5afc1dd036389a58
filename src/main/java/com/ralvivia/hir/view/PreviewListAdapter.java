/*
 * Binds a list of Station items to preview_row views, showing each station's title, about text and
 * icon. The station whose id matches AhaManager's current station gets a visible action icon as a
 * marker, and every other row keeps it hidden.
 */
package com.ralvivia.hir.view;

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
import com.ralvivia.utils.ImageDownloader;

import java.util.List;

public class PreviewListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<Station> m_stationList;
    
    public PreviewListAdapter(Context context, List<Station> stationList) {
        this.context = context;
        this.m_stationList = stationList;
    }

    public int getCount() {
        return m_stationList.size();
    }

    public Object getItem(int position) {
        return m_stationList.get(position);
    }

    /**
     * The position doubles as the row id.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    public void onClick(View v) {
    	// Do nothing
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Station theStation = m_stationList.get(position);
        Station currentStation = AhaManager.getInstance().getCurrentStation();
        
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.preview_row, null);
        }

        ImageView actionIcon = (ImageView) convertView.findViewById(R.id.actionIcon);
        // Hidden on every bind and shown again only for the current station, so a recycled row
        // never keeps the marker of the row it showed before.
        actionIcon.setVisibility(View.INVISIBLE);
        
        TextView stationName = (TextView) convertView.findViewById(R.id.stationName);
        TextView stationDescription = (TextView) convertView.findViewById(R.id.stationDescription);
        ImageView stationIcon = (ImageView) convertView.findViewById(R.id.stationIcon);
        // Cleared so the old icon doesn't show while the new one downloads.
        stationIcon.setImageBitmap(null);

        stationName.setText(theStation.getStationDescription().getTitleName());
        stationDescription.setText(theStation.getStationDescription().getAbout());
                
        if (theStation != null) {
            // Station ids are compared ignoring case; with no current station, no row is marked.
            if (currentStation != null && currentStation.getStationId().equalsIgnoreCase(theStation.getStationId())) {
                actionIcon.setVisibility(View.VISIBLE);
            }
            // The icon is requested on every bind, with no check against what the view last
            // showed.
            ImageDownloader.getInstance().download(theStation.getStationDescription().getIconURL(), stationIcon);  
        }

        return convertView;
    }
}
