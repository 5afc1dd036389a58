/*
 * A detail screen for one point of interest, filling the name, address, phone, icons and review
 * count from intent extras and offering call and map-directions actions. The content comes from
 * AhaManager by the passed index, or from the manager's current content if none is found. The
 * current station supplies a fallback icon and the provider logo. The call action appears only
 * when a phone number was passed. The directions action appears only when content, a street
 * address and a non-zero location are all present.
 */
package com.ralvivia.hir;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.LatLongLocation;
import com.tallatix.java.sdk.Station;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.utils.ImageDownloader;

import java.util.List;

public class AhaPoiDetails extends Activity 
{
	private ImageButton m_navBackButton;
	
	private TextView m_phoneNumberTextView;
	private TextView m_poiName;
	private TextView m_poiAddress;
	private TextView m_getDirections;
	private TextView m_contentReviewCountTextView;
	private ImageView m_ratingImageView;
	private ImageView m_poiIcon;
	private ImageView m_providerLogo;
	private View	   m_callButtonFrame;
	private Station	   m_station;
	private View       m_phoneNumberFrame;
	private Content	   m_poiContent;
	private String     m_phoneNumber;
	private TextView    m_seeMoreTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aha_poi_details);
		
		m_phoneNumberTextView = (TextView) findViewById(R.id.phoneNumber);
        m_poiName 			  = (TextView) findViewById(R.id.poiName);
        m_poiAddress 		  = (TextView) findViewById(R.id.poiAddress);
        m_ratingImageView     = (ImageView) findViewById(R.id.poiRatingImage);
        m_contentReviewCountTextView = (TextView) findViewById(com.ralvivia.hondalink.R.id.poiContentViewCountTextView);
        m_poiIcon 			 = (ImageView) findViewById(R.id.poiIcon);
        m_providerLogo 		 = (ImageView) findViewById(R.id.poiProviderLogo);	
		
        // Extras are read by the key names below; a missing review count or coordinate defaults to
        // zero.
        int contentIndex = getIntent().getExtras().getInt("contentIndex");
    	final String getPhoneStr = getIntent().getStringExtra("getPhone");
    	String getDescription1Str = getIntent().getStringExtra("getDescription1");
    	final String getStreetAddressStr = getIntent().getStringExtra("getStreetAddress");
    	final String getTitleStr = getIntent().getStringExtra("getTitle");
    	String getContentImageURLStr = getIntent().getStringExtra("getContentImageURL");
    	String getContentProviderImageURLStr = getIntent().getStringExtra("getContentProviderImageURL");
    	final int contentReviewCount = getIntent().getIntExtra("getContentReviewCount",0);
    	final double latitude = getIntent().getDoubleExtra("getLatitude", 0);
    	final double longitude = getIntent().getDoubleExtra("getLongitude", 0);
    	
    	// Wraps the two coordinate extras in a LatLongLocation so the directions handler can read
    	// them later.
    	LatLongLocation tempLatLongLocation = new LatLongLocation() {
    		public double getLatitude() {
    			return latitude;
    		}
    		public double getLongitude() {
    			return longitude;
    		}
    	};
    	
    	// null out the location if lat/long are not set
		if (latitude == 0 && longitude == 0) {
			// A point at exactly 0,0 is therefore treated as no location, which hides the
			// directions frame below.
			tempLatLongLocation = null;
		}
		final LatLongLocation latLongLocation = tempLatLongLocation;
		    	
        // An index with no content falls back to whatever content the manager currently holds.
        m_poiContent = AhaManager.getInstance().getContentForIndex(contentIndex);
        if (m_poiContent == null) {
        	m_poiContent = AhaManager.getInstance().getCurrentContent();
        }
    	this.m_phoneNumber = getPhoneStr;
    	
		findViewById(R.id.navRight).setVisibility(View.INVISIBLE);
		
        // CALL
        m_phoneNumberFrame = findViewById(R.id.phoneNumberFrame);
        m_callButtonFrame = findViewById(com.ralvivia.hondalink.R.id.callFrame);
        // A null or empty phone number hides both call frames and clears the number text.
        if ((this.m_phoneNumber != null) && (this.m_phoneNumber.length() > 0)) {
	        m_callButtonFrame.setVisibility(View.VISIBLE);
	        m_phoneNumberTextView.setText(m_phoneNumber);

	        // Tapping the number and tapping the call button run the same check and dial.
	        m_phoneNumberFrame.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	if ((m_phoneNumber != null) && (m_phoneNumber.length() > 0)) {
				    	String uri = "tel:" + m_phoneNumber;
				        Uri number = Uri.parse(uri);
			            // ACTION_CALL dials directly rather than opening the dialer. The activity
			            // query checks that some app handles it, so startActivity is never called
			            // on a device that cannot place calls.
			            Intent intent = new Intent(Intent.ACTION_CALL,number);	
			            
			    		PackageManager packageManager = AhaPoiDetails.this.getPackageManager();
			    		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
			    		// if there is an app to handle us then start it
			    		if (list.size() > 0) {
			    			startActivity(intent);
			    		} else {
			    			// else produce an error
			    			AlertDialog confirmDialog = new AlertDialog.Builder(AhaPoiDetails.this) 
				            .setMessage(getString(R.string.error_device_cannot_call)) 
				            .setNegativeButton(R.string.OK,new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                    dialog.dismiss();
				                }
				            }) 
				            .create(); 
				            confirmDialog.show(); 			    			
			    		}
			    		
			    	}
			    }
			});    
	
	        // Behaves the same as the number frame above.
	        m_callButtonFrame.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	if ((m_phoneNumber != null) && (m_phoneNumber.length() > 0)) {
				    	String uri = "tel:" + m_phoneNumber;
				        Uri number = Uri.parse(uri);
			            Intent intent = new Intent(Intent.ACTION_CALL,number);	
			            
			    		PackageManager packageManager = AhaPoiDetails.this.getPackageManager();
			    		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
			    		// if there is an app to handle us then start it
			    		if (list.size() > 0) {
			    			startActivity(intent);
			    		} else {
			    			// else produce an error
			    			AlertDialog confirmDialog = new AlertDialog.Builder(AhaPoiDetails.this) 
				            .setMessage(getString(R.string.error_device_cannot_call)) 
				            .setNegativeButton(R.string.OK,new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                    dialog.dismiss();
				                }
				            }) 
				            .create(); 
				            confirmDialog.show(); 			    			
			    		}
			    	}
			    }
			});    	        	
        } else {
        	m_callButtonFrame.setVisibility(View.INVISIBLE);
        	m_phoneNumberFrame.setVisibility(View.INVISIBLE);
        	m_phoneNumberTextView.setText("");
        }
        
        // Format the address, first line is supposed to be the thoroughfare including number, if not 
        // that's because we are using the description field and we should just use it
        String address = getDescription1Str;
        // A non-empty street address wins; otherwise the first description line is shown, and that
        // may be null.
        if (getStreetAddressStr != null && getStreetAddressStr.length() > 0) {
            address = getStreetAddressStr;
        }
        m_poiAddress.setText(address);
        
        if ( getTitleStr != null ) {
        	m_poiName.setText(getTitleStr);
        } else {
        	m_poiName.setText("");
        }
        
        m_station = AhaManager.getInstance().getCurrentStation();
        String iconURL;
        // The content's own image is preferred, and an empty or missing URL falls back to the
        // current station's icon.
        if (getContentImageURLStr != null && getContentImageURLStr.length() > 0) {
        	iconURL = getContentImageURLStr; 
        } else {
        	iconURL = m_station.getStationDescription().getIconURL();
        }
        if (iconURL != null) {
        	ImageDownloader.getInstance().download(iconURL, m_poiIcon);
        } 

    	// The provider image URL from the extras is drawn into the rating image view.
    	if (getContentProviderImageURLStr != null) {
    		ImageDownloader.getInstance().download(getContentProviderImageURLStr, m_ratingImageView);
    	}
    	// A count of 12 shows as (12); zero leaves the view's text as the layout set it.
    	if (contentReviewCount != 0) {
    		m_contentReviewCountTextView.setText("("+ contentReviewCount+ ")");
    	}
    				
		// The provider logo always comes from the current station, not from the extras.
		if (m_station.getStationProviderImageUrl() != null) {
			ImageDownloader.getInstance().download(m_station.getStationProviderImageUrl().toString(), m_providerLogo);
		}
		
		m_getDirections = (TextView) findViewById(R.id.getDirections);
		findViewById(R.id.getDirectionsFrame).setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// The location is non-null whenever the frame is visible, and an invisible frame
				// receives no taps.
				// With latitude 37.5 and longitude -122.1 this starts "geo:37.5,-122.1?q=",
				// followed by the title and street address joined by a space, with reserved URI
				// characters other than spaces and commas encoded.
				Intent intent = new Intent(Intent.ACTION_VIEW,
				      Uri.parse("geo:" + latLongLocation.getLatitude() + "," + latLongLocation.getLongitude() + "?q=" + Uri.encode(getTitleStr + " " + getStreetAddressStr, " ,")));
	    	    startActivity(intent);
			}
		});
		
		// Directions need content, a non-empty street address and a location. If any of these is
		// missing the frame is hidden, so the handler above, which relies on a non-null location,
		// never runs.
		if ((m_poiContent == null) || (getStreetAddressStr == null ) || (getStreetAddressStr.length() <= 0) || (latLongLocation == null)) {
			findViewById(R.id.getDirectionsFrame).setVisibility(View.INVISIBLE);
		}
		
        // Setup Menu Bar Events
		m_navBackButton = (ImageButton)findViewById(R.id.navLeftButton);
		// The back arrow behaves like the system back key.
		m_navBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AhaPoiDetails.this.onBackPressed();
			}	
		});		
	}
	
}
