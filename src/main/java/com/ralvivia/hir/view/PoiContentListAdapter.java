/*
 * Extends ContentListAdapter with a holder-based row for points of interest, built from
 * poi_content_row. Each bind fills a cached ViewHolder and starts async icon and rating downloads
 * only when the holder's position or icon URL changed. It also highlights the current content and
 * attaches one click listener to both the row background and the details button. That listener
 * opens the activity set through setDetailsActivity, passing the clicked item's fields as intent
 * extras. Rows are drawn from the list given to the constructor, while clicks read the separate
 * contentList field, so both lists must hold the same items in the same order.
 */
package com.ralvivia.hir.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.java.sdk.Content;
import com.ralvivia.hir.R;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.utils.HIRLog;
import com.ralvivia.utils.ImageDownloader;

import java.util.List;

public class PoiContentListAdapter extends ContentListAdapter implements View.OnClickListener
{
    private static final String TAG  = "PoiContentListAdapter";
    /**
     * Stays null until setDetailsActivity is called; while null, clicks log but open nothing.
     */
    protected Class m_detailsClass = null;
    /**
     * Taken from AhaManager when the adapter is created, not from the constructor argument, which
     * goes only to the superclass.
     */
    protected List<Content> contentList = AhaManager.getInstance().getContentList();

    public PoiContentListAdapter(Context context, List<Content> contentList)
    {
        super(context, contentList);
    }

    public void setDetailsActivity(Class detailsClass)
    {
       m_detailsClass = detailsClass;
    }

    /**
     * Replaces only the list that clicks read; the rows keep coming from the superclass list.
     */
    public void setContentList(List<Content> contents)
    {
        this.contentList = contents;
    }

    /**
     * Runs the bind in a fixed order: holder, click listener, image loading, text, colours, then
     * focus.
     */
    public View getView(final int position, View convertView, ViewGroup viewGroup)
    {
    	HIRLog.debug(TAG, "in PoiContentListAdapter");
        final Content theContent = getItem(position);
        Content currContent = AhaManager.getInstance().getCurrentContent();
        ViewHolder holder;
        
        // A new row gets a holder that caches its child views and is stored as the view's tag;
        // recycled rows fetch it back.
        if (convertView == null)
        {
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.poi_content_row, null);
			holder = new ViewHolder();
			holder.contentName = (TextView) convertView.findViewById(R.id.contentName);
			holder.contentDescription = (TextView) convertView.findViewById(R.id.contentDescription);
			holder.poiDistanceText = (TextView) convertView.findViewById(R.id.poiDistanceText);
			holder.contentIcon = (ImageView) convertView.findViewById(R.id.contentIcon);
			holder.contentRatingImage = (ImageView) convertView.findViewById(R.id.contentRatingImage);
			convertView.setTag(holder);

        } 
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        }
		
        RelativeLayout detailRow = (RelativeLayout)convertView.findViewById(R.id.cell_background);
        // The listener is rebuilt on each bind, so it captures the position this view currently
        // shows. The detail button opens the same page.
        View.OnClickListener openDetails = new View.OnClickListener()
        {

            public void onClick(View v)
            {
                HIRLog.debug(TAG, "in detailRow onclick");
                // Looked up when the click happens, so it returns whatever the click list holds at
                // this index at that time.
                Content content = contentList.get(position);

                // An item whose id is RESULTS_FOUND is the results object, so clicking it opens
                // nothing.
                if (content != null && content.getContentId().equals("RESULTS_FOUND"))
                {
                    HIRLog.debug(TAG, "in detailRow onclick, content.getContentId()="+content.getContentId());
                	//do nothing, theContent is just results object
                }
                else
                {
                   HIRLog.debug(TAG, "in detailRow onclick title=" + content.getTitle());
                   if (m_detailsClass != null)
                   {
                      final int itemPosition = position;
                      Intent intent = new Intent(m_context, m_detailsClass);

                      Bundle b = new Bundle();
                      // The index goes in a Bundle merged into the intent by putExtras below.
                      // Image URLs and coordinates are added only when present, so the receiving
                      // activity must allow for them being absent.
                      b.putInt("contentIndex", itemPosition);

                      intent.putExtra("getPhone", content.getPhone());
                      intent.putExtra("getDescription1", content.getDescription1());
                      intent.putExtra("getStreetAddress", content.getStreetAddress());
                      intent.putExtra("getTitle", content.getTitle());
                      if (content.getContentImageURL() != null)
                      {
                         intent.putExtra("getContentImageURL", content.getContentImageURL().toString());
                      }
                      if (content.getContentProviderImageURL() != null)
                      {
                    	  intent.putExtra("getContentProviderImageURL", content.getContentProviderImageURL().toString());
                      }
                      b.putInt("getContentReviewCount", content.getContentReviewCount());
                      if (content.getLatLongLocation() != null)
                      {
                         intent.putExtra("getLatitude", content.getLatLongLocation().getLatitude());
                         intent.putExtra("getLongitude", content.getLatLongLocation().getLongitude());
                      }

                      // Android requires this flag to start an activity from a context that is not
                      // an Activity, and m_context is typed only as Context.
                      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      intent.putExtras(b);

                      m_context.startActivity(intent);
                   }
                }
            }
        };
        detailRow.setOnClickListener(openDetails);
		
		// Defaults to the current station's icon and is replaced by the content's own image when
		// it has one.
		String contentIconURL = AhaManager.getInstance().getCurrentStation().getStationDescription().getIconURL();
		if (theContent.getContentImageURL() != null)
		{
			contentIconURL = theContent.getContentImageURL().toString();
		}

		String contentRatingImage = null;
		if (theContent.getContentProviderImageURL() != null)
		{
			contentRatingImage = theContent.getContentProviderImageURL().toString();
		}

		// A holder moved to a new position first clears its images and URL, so the download below
		// starts for the new row.
		if(holder.position != position)
		{
			// position has changed. Stop loading the image, cause it won't match after this										
			holder.contentIcon.setImageBitmap(null);
			holder.contentRatingImage.setImageBitmap(null);
			holder.imageURL = "";
		}
		// Rebinding a holder to the same position with the same icon URL skips both downloads, so
		// the images already loading or shown are kept.
		if(!contentIconURL.equals(holder.imageURL))
		{
	        // The image was not matched, so we still have got to load some image
	        
			ImageDownloader.getInstance().downloadAsync(contentIconURL, holder.contentIcon);
			if (contentRatingImage!=null)
			{
			   ImageDownloader.getInstance().downloadAsync(contentRatingImage, holder.contentRatingImage, false);
			}
			else
			{
			   // With no provider image the rating view is cleared instead, so a recycled row
			   // doesn't keep the previous item's rating.
			   holder.contentRatingImage.setImageBitmap(null);
			}
			
			// Recorded after starting the download so the next bind can tell whether this URL has
			// already been requested.
			holder.imageURL = contentIconURL;
		}
		holder.position = position;
		
		holder.contentName.setText(theContent.getTitle());
		holder.contentDescription.setText(theContent.getDescription1());

        // Called automatically by android when updating the view
        // So we need to set the attributes of the view for the correct color last
        // otherwise onFocus state of the view might not be cleared
        if (currContent != null && theContent != null && currContent.getContentId().equalsIgnoreCase(theContent.getContentId())) {
            HIRLog.debug(TAG, "Current content found ("+position+") for "+currContent.getContentId());
            convertView.setBackgroundColor(m_context.getResources().getColor(R.color.selected_blue));
            holder.contentDescription.setTextColor(m_context.getResources().getColor(R.color.selected_text_color));
            holder.contentName.setTextColor(m_context.getResources().getColor(R.color.selected_text_color));
            holder.poiDistanceText.setTextColor(m_context.getResources().getColor(R.color.selected_text_color));
        } else {
        	// Non-selected rows use ui_background rather than the transparent colour the
        	// superclass uses.
        	convertView.setBackgroundColor(m_context.getResources().getColor(R.color.ui_background));
        	holder.contentDescription.setTextColor(m_context.getResources().getColor(R.color.default_text_color));
        	holder.contentName.setTextColor(m_context.getResources().getColor(R.color.default_text_color));
        	holder.poiDistanceText.setTextColor(m_context.getResources().getColor(R.color.default_text_color));
        }
        
		// There needs to always be something to set or we get the data from the previous view set
		holder.poiDistanceText.setText(theContent.getRelevanceInfo());

		ImageButton detailButton = (ImageButton) convertView.findViewById(R.id.poiDetailsButton);
        detailButton.setOnClickListener(openDetails);
        
        //remove the focus from the button
        detailButton.setFocusable(false);
        detailButton.setFocusableInTouchMode(false);
        
        
        if ((theContent.getDescription1() != null && theContent.getDescription1().length() > 0) ||
            (theContent.getStreetAddress() != null && theContent.getStreetAddress().length() > 0) ||
            (theContent.getPhone() != null && theContent.getPhone().length() > 0 ))
        {
        }
        
        //remove the focus from the view
        convertView.setFocusable(false);
        convertView.setFocusableInTouchMode(false);

        return convertView;
    }
    
    /**
     * Per-row cache kept in the view's tag. position starts at -1, so the first bind always counts
     * as a position change and clears the images.
     */
    static class ViewHolder
    {
    	TextView contentName;
    	TextView contentDescription;
    	TextView poiDistanceText;
    	ImageView contentIcon;
    	ImageView contentRatingImage;

        /**
         * Icon URL last requested for this holder's image view.
         */
        String imageURL;
        String ratingURL;
        int position = -1;
    }
}
