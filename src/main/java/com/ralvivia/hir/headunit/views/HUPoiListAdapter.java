/*
 * Shows a list of content items as rows with a 1-based number, title, relevance text and provider
 * image, and highlights the row whose content id equals AhaManager's current content. getCount,
 * getItem and setContentList are synchronized on the adapter, so the list can be replaced while
 * rows are read. getItem returns null past the end, and getView then blanks the row instead of
 * failing. Recycled rows keep their child views in a ViewHolder tag, and the provider image is
 * fetched again only when the row's position or image URL changed.
 */
package com.ralvivia.hir.headunit.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.java.sdk.Content;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.R;
import com.ralvivia.utils.ImageDownloader;

import java.net.URL;
import java.util.List;

public class HUPoiListAdapter extends BaseAdapter
{
    private Context m_context;
    
    /**
     * Replaced wholesale by setContentList; it is held by reference and never copied.
     */
    List<Content>   m_contentList;
    
    
    public HUPoiListAdapter(Context context, List<Content> contentList)
    {
        super();
        m_context = context;
        m_contentList = contentList;
    }
    
    
    /**
     * Synchronized with setContentList so the size is always read from the list currently
     * installed.
     */
    @Override
    public synchronized int getCount()
    {
        return m_contentList.size();
    }
    
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public synchronized Content getItem(int index)
    {
        Content content = null;
        // Only the upper bound is checked, so an index at or past the end, for example after a
        // swap to a shorter list between getCount and getView, yields null.
        if (index < m_contentList.size())
        {
            content = m_contentList.get(index);
        }
        return content;
    }
    
    /**
     * Only the reference changes; nothing here notifies observers, so rows show the new list only
     * after the adapter is refreshed.
     */
    public synchronized void setContentList(List<Content> contentList)
    {
        m_contentList = contentList;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        Content theContent = getItem(position);
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.hu_poi_list_row, null);
            holder.contentNumber = (TextView) convertView.findViewById(R.id.contentNumber);
            holder.contentName = (TextView) convertView.findViewById(R.id.contentName);
            holder.ratingIcon = (ImageView) convertView.findViewById(R.id.contentRating);
            holder.contentRelevance = (TextView) convertView.findViewById(R.id.contentRelevance);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // For a missing item the text is cleared and position reset to -1, so the next real bind
        // of this view fetches the image again.
        if (theContent == null)
        {
            holder.contentNumber.setText("");
            holder.contentName.setText("");
            holder.contentRelevance.setText("");
            holder.ratingImageUrl = null;
            holder.position = -1;
        }
        else
        {
            // For example, a row reused from position 2 for position 7 refetches, and so does the
            // same position whose provider URL changed.
            if ((holder.position != position) ||
                ((holder.ratingImageUrl != null) &&
                 !(holder.ratingImageUrl.equals(theContent.getContentProviderImageURL()))))
            {
                holder.ratingImageUrl = theContent.getContentProviderImageURL();
                // With no URL the icon is cleared so a recycled row doesn't keep the previous
                // row's image.
                if (holder.ratingImageUrl != null)
                {
                    ImageDownloader.getInstance().download(holder.ratingImageUrl.toString(), holder.ratingIcon);
                }
                else
                {
                    holder.ratingIcon.setImageBitmap(null);
                }
            }
            
            holder.ratingImageUrl = theContent.getContentProviderImageURL();
            
            holder.position = position;
            
            // Position 0 is shown as "1".
            holder.contentNumber.setText(Integer.toString(position + 1));
            holder.contentName.setText(theContent.getTitle());
            holder.contentRelevance.setText(theContent.getRelevanceInfo());
            Content currContent = AhaManager.getInstance().getCurrentContent();
            if (currContent != null)
            {
                // Content ids are compared case-sensitively, unlike the case-insensitive station
                // id checks in the station adapters.
                if ((theContent != null) && theContent.getContentId().equals(currContent.getContentId()))
                {
                    // Every branch sets a background, so a recycled row drops any old highlight.
                    convertView.setBackgroundResource(R.drawable.d_listbutton_act2);
                }
                else
                {
                    convertView.setBackgroundResource(R.drawable.hu_list_row_d);
                }
            }
            else
            {
                convertView.setBackgroundResource(R.drawable.hu_list_row_d);
            }
            
        }
        
        return convertView;
    }
    
    private class ViewHolder
    {
        public TextView contentNumber;
        
        public TextView contentName;
        
        public TextView contentRelevance;
        
        public ImageView ratingIcon;
        
        /**
         * -1 means unbound or last bound to a missing item, which forces an image fetch on the
         * next bind.
         */
        public int       position = -1;
        
        URL              ratingImageUrl;
    }
}
