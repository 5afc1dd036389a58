/*
 * Shows a list of stations as numbered rows with title and icon, and highlights the row whose
 * station id matches AhaManager's current station. getView reuses recycled rows through a
 * ViewHolder tag. It asks ImageDownloader for the icon asynchronously only when the row last
 * showed a different position or icon URL. Each getView call and each download request is logged
 * under the "ImageDownloader" tag.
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
import com.ralvivia.utils.HIRLog;
import com.ralvivia.utils.ImageDownloader;

import java.util.List;

public class HUStationListAdatper extends BaseAdapter
{
    private Context m_context;
    
    /**
     * Held by reference; getItem indexes it directly, so an out-of-range position throws rather
     * than returning null.
     */
    List<Station>   m_stations;
    
    
    public HUStationListAdatper(Context context, List<Station> stations)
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
    
    @Override
    public long getItemId(int position)
    {
        // All rows report id 0.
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
        HIRLog.debug("ImageDownloader","HUStationListAdatper getview ");
        Station theStation = getItem(position);
        ViewHolder holder = null;
        // A row is inflated only when nothing is offered for reuse; the found child views are
        // cached in the holder stored as the tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.hu_station_list_row, null);
            holder.stationNumber = (TextView) convertView.findViewById(R.id.stationNumber);
            holder.stationName = (TextView) convertView.findViewById(R.id.stationName);
            holder.stationIcon = (ImageView) convertView.findViewById(R.id.stationIcon);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Position 4 reused for position 9 triggers a download; same position and same URL skip
        // it, so scrolling back and forth doesn't refetch unchanged icons.
        if ((holder.position != position) ||
            ((holder.imageUrl != null) && !(holder.imageUrl.equals(theStation.getStationDescription().getIconURL()))))
        {
            HIRLog.debug("ImageDownloader","HUStationListAdatper getview 1");
            ImageDownloader.getInstance().downloadAsync(theStation.getStationDescription().getIconURL(),
                                                        holder.stationIcon);
        }
        // Recorded after the check so the next bind compares against this row's icon.
        holder.imageUrl = theStation.getStationDescription().getIconURL();
        
        holder.position = position;
        
        // Position 0 is shown as "1".
        holder.stationNumber.setText(Integer.toString(position + 1));
        holder.stationName.setText(theStation.getStationDescription().getTitleName());
        
        Station currStation = AhaManager.getInstance().getCurrentStation();
        if (currStation != null)
        {
            // Station ids are compared ignoring case.
            if ((theStation != null) && (theStation.getStationId().equalsIgnoreCase(currStation.getStationId())))
            {
                convertView.setBackgroundResource(R.drawable.d_listbutton_act2);
            }
            else
            {
                convertView.setBackgroundResource(R.drawable.hu_list_row_d);
            }
        }
        else
        {
            // Without a current station no row is highlighted; setting the plain background here
            // also clears a highlight left on a recycled row.
            convertView.setBackgroundResource(R.drawable.hu_list_row_d);
        }
        
        return convertView;
    }
    
    private class ViewHolder
    {
        public TextView  stationNumber;
        
        public TextView  stationName;
        
        public ImageView stationIcon;
        
        /**
         * -1 means never bound, so the first bind of a new holder always downloads.
         */
        public int       position = -1;
        
        String           imageUrl;
    }
}
