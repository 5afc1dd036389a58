/*
 * Binds a list of Content items to rows of the content_row layout for a list view, reusing
 * recycled row views. Each row shows the title, first description line, a relevance line and an
 * icon. It also draws state read from the AhaManager singleton: an unread marker, a highlight for
 * the content that matches the current content, and a relevance text whose kind depends on the
 * current station's class. Icons are fetched through ImageDownloader, preferring the content's own
 * image over the station icon.
 */
package com.ralvivia.hir.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.ralvivia.hir.R;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.utils.ImageDownloader;

import java.util.List;

public class ContentListAdapter extends BaseAdapter implements View.OnClickListener {

    public Context m_context;
    /**
     * Held by reference, not copied, so getCount and getItem follow whatever the caller's list
     * holds at the time of the call.
     */
    public List<Content> m_contentList;

    public ContentListAdapter(Context context, List<Content> contentList) {
        this.m_context = context;
        this.m_contentList = contentList;
    }

    public int getCount() {
        return m_contentList.size();
    }

    public Content getItem(int position) {
        return m_contentList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public void onClick(View v) {
    }

    /**
     * Each visible property is set on every call, in both branches of each choice, because a
     * recycled convertView still carries the colours, visibility and image of the row it showed
     * before.
     */
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Content theContent = getItem(position);
        Content currContent = AhaManager.getInstance().getCurrentContent();
        
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.content_row, null);
        }
        
        TextView contentName = (TextView) convertView.findViewById(R.id.contentName);
        TextView contentDesc = (TextView) convertView.findViewById(R.id.contentDescription);
        TextView relevanceInfo = (TextView) convertView.findViewById(R.id.relevanceInfo);
        ImageView contentIcon = (ImageView) convertView.findViewById(R.id.contentIcon);
        // Clearing the icon first keeps a recycled row from showing the previous item's picture
        // until the download below sets a new one.
        contentIcon.setImageBitmap(null);
        
        contentName.setText(theContent.getTitle());
        contentDesc.setText(theContent.getDescription1());

        TextView newIndicatorTextView = (TextView)convertView.findViewById(R.id.newIndicator);
        if (AhaManager.getInstance().isContentRead(theContent))
        {
            newIndicatorTextView.setVisibility(View.GONE);
        }
        else
        {
            newIndicatorTextView.setVisibility(View.VISIBLE);
        }
        
        // Content ids are compared ignoring case. Because this runs after the read check, a
        // selected row hides the new marker even when its content is unread.
        if (currContent != null && theContent != null
                && currContent.getContentId().equalsIgnoreCase(theContent.getContentId())) {
            convertView.setBackgroundColor(m_context.getResources().getColor(R.color.selected_blue));
            contentDesc.setTextColor(m_context.getResources().getColor(R.color.selected_text_color));
            contentName.setTextColor(m_context.getResources().getColor(R.color.selected_text_color));
            relevanceInfo.setTextColor(m_context.getResources().getColor(R.color.selected_text_color));
            newIndicatorTextView.setVisibility(View.GONE);
        }
        else
        {
            // Resets the selected colours, which is needed when this recycled view last showed the
            // current content.
            convertView.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
            contentDesc.setTextColor(m_context.getResources().getColor(R.color.default_text_color));
            contentName.setTextColor(m_context.getResources().getColor(R.color.default_text_color));
            relevanceInfo.setTextColor(m_context.getResources().getColor(R.color.default_text_color));
        }
        
        String localRelevanceInfo="";
        Station currentStation = AhaManager.getInstance().getCurrentStation();
        // LBS stations show the content's own relevance text; any other station class shows the
        // published time, translated with the locale held by ProtocolTransactionManager.
        if (currentStation.getStationClass() == StationClass.LBS)
        {
		    localRelevanceInfo=theContent.getRelevanceInfo();
        } 
        else 
        {
            localRelevanceInfo = ContentImplHelper.getTranslatedTimeRelevanceInfo(ProtocolTransactionManager.getInstance().getLocale(), theContent.getPublishedTime());
        }
        relevanceInfo.setText(localRelevanceInfo);

        //fetch image using content image URL if the image url is not null
        //assuming that if there is a content image URL, it is unique to the content and should be displayed instead of station image
        if (theContent.getContentImageURL()!=null)
        {
            ImageDownloader.getInstance().download(theContent.getContentImageURL().toString(), contentIcon);
        }
        else if (AhaManager.getInstance().getCurrentStation() != null && AhaManager.getInstance().getCurrentStation().getStationDescription().getIconURL() != null)
        {
            // Falls back to the current station's icon; when neither URL exists, the icon stays
            // empty as cleared above.
            ImageDownloader.getInstance().download(AhaManager.getInstance().getCurrentStation().getStationDescription().getIconURL(), contentIcon);
        }
        
        return convertView;
    }

}
