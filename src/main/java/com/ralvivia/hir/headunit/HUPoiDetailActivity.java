/*
 * Shows the current content item in detail and lets the user play or pause, step to the previous
 * or next item, and call the item's phone number. onCreate binds the views and onStart wires the
 * four action buttons. onResume draws the screen and then registers for the manager's playback and
 * content-list callbacks, and onPause removes them. Every redraw goes through updateUI, which
 * reads the current content, station, playing state, index and list from AhaManager. The up, down
 * and call handlers only ask the manager to play a neighbouring index or start a phone call.
 */
package com.ralvivia.hir.headunit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.java.sdk.Content;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.R;
import com.ralvivia.utils.ImageDownloader;

import java.util.List;

public class HUPoiDetailActivity extends HUAbstractActivity implements AhaManager.PlaybackUpdateListener, AhaManager.ContentListUpdateListener
{
	private static final String TAG = "HUPoiDetailActivity";

	int m_likeImageId = R.drawable.dn_actionbutton_icon_fb_like_white;
	int m_dislikeImageId = R.drawable.dn_actionbutton_icon_fb_dislike_white;
	
	int m_likeImageOnId = R.drawable.dn_actionbutton_icon_fb_like_black;
	int m_dislikeImageOnId = R.drawable.dn_actionbutton_icon_fb_dislike_black;
	
	protected ImageButton m_playPauseButton;
	protected ImageButton m_upButton;
	protected ImageButton m_downButton;
	protected ImageButton m_callButton;
	
	protected ImageView m_contentIcon;
	protected ImageView m_contentRatingImage;
	protected TextView m_contentTitle;
	protected TextView m_contentDescription;
	protected TextView m_contentPhone;
	protected TextView m_stationName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_poi_detail_layout);
		m_stationName = (TextView)findViewById(R.id.stationName);
		m_contentTitle = (TextView)findViewById(com.ralvivia.hir.R.id.contentTitle);
		m_contentDescription = (TextView)findViewById(R.id.contentDescription);
		m_contentIcon = (ImageView)findViewById(R.id.contentIcon);
		m_contentPhone = (TextView)findViewById(R.id.contentPhoneNumber);
		
		m_contentRatingImage = (ImageView)findViewById(R.id.contentRatingImage);
		// Action slots 1 to 4 become play/pause, call, up and down, and onStart gives them their
		// icons and click handlers.
		m_playPauseButton = (ImageButton)findViewById(R.id.hu_action_button1);
		m_callButton = (ImageButton)findViewById(R.id.hu_action_button2);
		m_upButton = (ImageButton)findViewById(R.id.hu_action_button3);
		m_downButton = (ImageButton)findViewById(R.id.hu_action_button4);
		// The fifth action button is not used on this screen
		findViewById(R.id.hu_action_button5).setEnabled(false);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Listeners are set in onStart, so every restart attaches new ones in place of the old.
		m_playPauseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AhaManager.getInstance().playPause();
			}
		});
		
		m_upButton.setImageResource(R.drawable.dn_actionbutton_icon_arrowup_black);
		m_downButton.setImageResource(R.drawable.dn_actionbutton_icon_arrowdown_black);
		m_callButton.setImageResource(R.drawable.dn_actionbutton_icon_call_black);
		
		m_upButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onUpButton();
			}
		});

		m_downButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDownButton();
			}
		});
		
		m_callButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onCallButton();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Drawing before registering shows the manager's current state even if no callback arrives
		// afterwards.
		updateUI();
		
		AhaManager.getInstance().addPlaybackUpdateListener(this);
		AhaManager.getInstance().addContentListListener(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Clear the listeners while not visible
		AhaManager.getInstance().removePlaybackUpdateListener(this);
		AhaManager.getInstance().removeContentListListener(this);
	}
	
	protected void updateUI()
	{
		Log.d( TAG, "updateUI");

		Content currentContent = AhaManager.getInstance().getCurrentContent();

		if(currentContent != null)
		{
			// The station chain is read without null checks, so a current station is expected
			// whenever there is current content.
			m_stationName.setText(AhaManager.getInstance().getCurrentStation().getStationDescription().getName());
			
			if(AhaManager.getInstance().isPlaying())
			{
				m_playPauseButton.setImageResource(R.drawable.dn_actionbutton_icon_pause_black);
			}
			else
			{
				m_playPauseButton.setImageResource(R.drawable.dn_actionbutton_icon_play_black);
			}
			
			m_contentTitle.setText(currentContent.getTitle());
			// A non-empty street address replaces description1. For example, a null or empty
			// address shows description1, while an address of "12 Main St" shows that address.
			String description = currentContent.getDescription1();
			if(currentContent.getStreetAddress() != null && currentContent.getStreetAddress().length() > 0)
			{
				description = currentContent.getStreetAddress();
			}
			m_contentDescription.setText(description);
			
			String phoneNumber = currentContent.getPhone();
			// The call button is enabled only for a non-empty number, the same test that
			// onCallButton repeats.
			if(phoneNumber != null && phoneNumber.length() > 0)
			{
				m_contentPhone.setText(phoneNumber);
				m_callButton.setEnabled(true);
			}
			else
			{
				m_contentPhone.setText("");
				m_callButton.setEnabled(false);
			}
			
			String iconURL = null;
			// A null content image URL, or one whose string is empty, falls back to the station
			// icon. If that is also null, the view keeps whatever image it had.
			if(currentContent.getContentImageURL() != null && currentContent.getContentImageURL().toString().length() > 0)
			{
				iconURL = currentContent.getContentImageURL().toString();
			}
			else
			{
				iconURL = AhaManager.getInstance().getCurrentStation().getStationDescription().getIconURL();
			}
			
			if (iconURL != null)
			{
				ImageDownloader.getInstance().download(iconURL, m_contentIcon);
			}
			
			// Up is disabled at index 0 and down at the last index. For example, with 5 items
			// index 4 meets 4 >= 4, so down is off. With 1 item, index 0 disables both. An empty
			// list gives size - 1 = -1, so down is off for any index of -1 or more.
			int contentIndex = AhaManager.getInstance().getCurrentContentIndex();
			
			if(contentIndex == 0)
			{
				m_upButton.setEnabled(false);
			}
			else
			{
				m_upButton.setEnabled(true);
			}
			
			if(contentIndex >= AhaManager.getInstance().getContentList().size() - 1)
			{
				m_downButton.setEnabled(false);
			}
			else
			{
				m_downButton.setEnabled(true);
			}
			
			if(currentContent.getContentProviderImageURL() != null)
			{
				ImageDownloader.getInstance().download(currentContent.getContentProviderImageURL().toString(), m_contentRatingImage);
			}
			else
			{
				// Clearing the bitmap stops the previous item's provider image from staying on
				// screen.
				m_contentRatingImage.setImageBitmap(null);
			}
		}
		else
		{
			// With no content, the station name, content icon and play/pause image keep their
			// previous values. Only the text, rating image and navigation buttons are reset.
			m_contentTitle.setText("");
			m_contentDescription.setText("");
			m_contentPhone.setText("");
			m_contentRatingImage.setImageBitmap(null);
			
			m_downButton.setEnabled(false);
			m_upButton.setEnabled(false);
			m_callButton.setEnabled(false);
		}
	}
	
	protected void onDownButton()
	{
		// No bounds check is made here, because updateUI disables the down button at the last
		// index.
		int contentIndex = AhaManager.getInstance().getCurrentContentIndex() + 1;
		
		AhaManager.getInstance().playContent(contentIndex);
	}
	
	protected void onUpButton()
	{
	 // Stepping below 0 is prevented only by updateUI disabling the up button at index 0.
	 int contentIndex = AhaManager.getInstance().getCurrentContentIndex() - 1;
		
		AhaManager.getInstance().playContent(contentIndex);
	}

	protected void onCallButton()
	{
		// getCurrentContent is dereferenced directly, because the call button is disabled whenever
		// there is no current content.
		final String phoneNumber = AhaManager.getInstance().getCurrentContent().getPhone();
		if(phoneNumber != null && phoneNumber.length() > 0)
		{
			final String phoneNumberUrl = "tel:" + phoneNumber;
			final Uri phoneUri = Uri.parse(phoneNumberUrl);
			
		    // ACTION_CALL dials the number directly rather than opening the dialer with it filled
		    // in.
		    final Intent phoneIntent = new Intent(Intent.ACTION_CALL, phoneUri);
		    
			PackageManager packageManager = getPackageManager();
			// Checking for a matching activity first avoids an ActivityNotFoundException from
			// startActivity on devices that cannot call. Those devices get the error dialog
			// instead.
			List<ResolveInfo> list = packageManager.queryIntentActivities(phoneIntent, 0); 
			
			if(list.size() > 0)
			{
				startActivity(phoneIntent);
			}
			else
			{
				AlertDialog d = new AlertDialog.Builder(this)
				.setMessage(getString(com.ralvivia.hir.R.string.error_device_cannot_call))
				.setNegativeButton(com.ralvivia.hir.R.string.OK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						}).create();
				
				d.show();
			}
		}
	}

	@Override
	public void playbackUpdate()
	{
		Log.d( TAG, "playbackUpdate");
		// Views may only be touched on the UI thread. runOnUiThread runs updateUI at once when
		// already there, and otherwise posts it.
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				updateUI();
			}
		});
	}

	@Override
	public void contentListUpdate()
	{
		Log.d( TAG, "contentListUpdate");
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				updateUI();
			}
		});
	}
}
