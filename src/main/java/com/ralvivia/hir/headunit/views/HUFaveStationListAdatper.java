/*
 * Shows a list of stations as grid tiles with each station's title and icon, and highlights the
 * tile whose station id matches the station AhaManager reports as current. getView reuses recycled
 * tiles through a ViewHolder kept in the view's tag. It starts an async icon download only when
 * the recycled tile last showed another position or a different icon URL.
 */
package com.ralvivia.hir.headunit.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.java.sdk.Station;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.R;
import com.ralvivia.utils.ImageDownloader;

import java.util.List;

public class HUFaveStationListAdatper extends BaseAdapter
{
    private Context m_context;
    
    /**
     * Held by reference, so changes the caller makes to this list are what getCount and getItem
     * see on the next refresh.
     */
    List<Station> m_stations;
    
    
    public HUFaveStationListAdatper(Context context, List<Station> stations)
    {
        super();
        m_context = context;
        m_stations = stations;
    }
    
    
    @Override
    public int getCount()
    {
        return m_stations.size();
    }
    
    /**
     * Every row reports id 0, so ids can't tell rows apart.
     */
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public Station getItem(int index)
    {
        return m_stations.get(index);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        Station theStation = getItem(position);
        ViewHolder holder = null;
        // A tile is inflated only when no recycled view is offered; its child views are looked up
        // once and cached in the holder.
        if (convertView == null)
        {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.hu_fave_station_tile, null);
            holder.stationName = (TextView) convertView.findViewById(R.id.stationName);
            holder.stationIcon = (ImageView) convertView.findViewById(R.id.stationIcon);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // For example, a tile last bound to position 3 and now asked for position 5 downloads
        // again, while the same position with the same URL skips the download.
        if ((holder.position != position) ||
            ((holder.imageUrl != null) && !(holder.imageUrl.equals(theStation.getStationDescription().getIconURL()))))
        {
            
            ImageDownloader.getInstance().downloadAsync(theStation.getStationDescription().getIconURL(),
                                                        holder.stationIcon);
        }
        // Saved after the check so the next bind of this tile compares against this row's URL.
        holder.imageUrl = theStation.getStationDescription().getIconURL();
        
        holder.position = position;
        
        holder.stationName.setText(theStation.getStationDescription().getTitleName());
        
        // The background is set on every path so a recycled tile never keeps the highlight of the
        // row it showed before.
        Station currStation = AhaManager.getInstance().getCurrentStation();
        if (currStation != null)
        {
            if ((theStation != null) && (theStation.getStationId().equalsIgnoreCase(currStation.getStationId())))
            {
                convertView.setBackgroundResource(R.drawable.hu_grid_tile_selector_d);
            }
            else
            {
                convertView.setBackgroundResource(R.drawable.hu_grid_tile_d);
            }
        }
        else
        {
            convertView.setBackgroundResource(R.drawable.hu_grid_tile_d);
        }
        
        return convertView;
    }
    
    private class ViewHolder
    {
        public TextView  stationName;
        
        public ImageView stationIcon;
        
        /**
         * -1 marks a holder that has never been bound; positions start at 0, so the first bind
         * always passes the download check.
         */
        public int       position = -1;
        
        String           imageUrl;
    }
}
