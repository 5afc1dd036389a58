/*
 * Shows what is playing on the current Aha station: station name, title, artist, artwork, and the
 * play, like and dislike buttons. While the screen is resumed, it listens for playback and
 * content-list callbacks from AhaManager, posts each one to the UI thread and redraws everything
 * through updateUI; onPause removes both listeners. A like or dislike tap changes the icons at
 * once, sends the request, and redraws from the content's reported state when the answer arrives.
 * The fourth and fifth action buttons are always disabled.
 */
package com.ralvivia.hir.headunit;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.R;
import com.ralvivia.utils.ImageDownloader;

public class HUPlayDetailActivity extends HUAbstractActivity implements AhaManager.PlaybackUpdateListener, AhaManager.ContentListUpdateListener
{
	private static final String TAG = "HUPlayDetailActivity";
	
	protected ImageButton m_playPauseButton;
	protected ImageButton m_likeButton;
	protected ImageButton m_dislikeButton;

	protected ImageView	 m_contentIcon;
	
	protected TextView   m_stationName;
	protected TextView   m_contentTitle;
	protected TextView   m_contentArtist;
	protected TextView   m_contentDescription;
	/**
	 * Icon ids for the unselected and selected like and dislike states. updateUI switches between
	 * two sets depending on the station, and onLike and onDislike use whichever set was picked
	 * last.
	 */
	int m_likeImageId = R.drawable.dn_actionbutton_icon_fb_like_white;
	int m_dislikeImageId = R.drawable.dn_actionbutton_icon_fb_dislike_white;
	int m_likeImageOnId = R.drawable.dn_actionbutton_icon_fb_like_black;
	int m_dislikeImageOnId = R.drawable.dn_actionbutton_icon_fb_dislike_black;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.hu_play_detail_layout);
	    m_stationName = (TextView)findViewById(R.id.stationName);
	    m_contentTitle = (TextView)findViewById(com.ralvivia.hir.R.id.contentTitle);
	    m_contentArtist = (TextView)findViewById(R.id.contentArtist);
	    m_contentDescription = (TextView)findViewById(R.id.contentDescription);
	    m_contentIcon = (ImageView)findViewById(R.id.contentIcon);
	    
	    
	    m_playPauseButton = (ImageButton)findViewById(R.id.hu_action_button1);
	    m_likeButton = (ImageButton)findViewById(R.id.hu_action_button2);
	    m_likeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLike();
			}
		});
	    
	    m_dislikeButton = (ImageButton)findViewById(R.id.hu_action_button3);
	    m_dislikeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDislike();
			}
		});
	    
	    
	    findViewById(R.id.hu_action_button4).setEnabled(false);
	    findViewById(R.id.hu_action_button5).setEnabled(false);
	}
	
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		// The listener only toggles playback; the play or pause icon changes the next time
		// updateUI runs.
		m_playPauseButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
					AhaManager.getInstance().playPause();
			}
		});
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		// Redraws before registering, so the screen is current even if no callback arrives.
		updateUI();
		AhaManager.getInstance().addPlaybackUpdateListener(this);
		AhaManager.getInstance().addContentListListener(this);		
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		// Matches the registration in onResume, so callbacks stop redrawing while the screen is
		// paused.
		AhaManager.getInstance().removePlaybackUpdateListener(this);
		AhaManager.getInstance().removeContentListListener(this);
	}


	
	protected void updateUI()
	{
		Log.d(TAG,"updateUI");
		Content currentContent = AhaManager.getInstance().getCurrentContent();
		if (currentContent != null)
		{
	
			// Assumes there is a current station whenever there is current content.
			m_stationName.setText(AhaManager.getInstance().getCurrentStation().getStationDescription().getName());
			
			if (AhaManager.getInstance().isPlaying())
			{
				m_playPauseButton.setImageResource(R.drawable.dn_actionbutton_icon_pause_black);	
			}
			else
			{
				m_playPauseButton.setImageResource(R.drawable.dn_actionbutton_icon_play_black);	
			}
			m_contentTitle.setText(currentContent.getTitle());
			m_contentArtist.setText(currentContent.getDescription1());
			m_contentDescription.setText("");
	
			
			String iconURL = null;
			// Content artwork is used when its URL is non-empty; otherwise the station icon is
			// used, and with neither the previous image stays in place.
			if (currentContent.getContentImageURL() != null && currentContent.getContentImageURL().toString().length() > 0) {
				iconURL = currentContent.getContentImageURL().toString();
			} else {
				iconURL = AhaManager.getInstance().getCurrentStation().getStationDescription().getIconURL();
			}
			if (iconURL != null)
			{
			   	ImageDownloader.getInstance().download(iconURL, m_contentIcon);
			}		
			
			// Any availability other than NA shows and enables the button; NA hides it, disables
			// it and clears its image.
			if (ActionAvailability.NA != currentContent.getActionDefinition(ContentAction.LIKE).getAvailability()) {
				m_likeButton.setVisibility(View.VISIBLE);
				m_likeButton.setEnabled(true);				
			}
			else
			{
				m_likeButton.setVisibility(View.INVISIBLE);
				m_likeButton.setEnabled(false);	
				
				m_likeButton.setImageBitmap(null);
			}

			if (ActionAvailability.NA != currentContent.getActionDefinition(ContentAction.DISLIKE).getAvailability()) {
				m_dislikeButton.setVisibility(View.VISIBLE);
				m_dislikeButton.setEnabled(true);	
			}
			else
			{
				m_dislikeButton.setVisibility(View.INVISIBLE);
				m_dislikeButton.setEnabled(false);
				
				m_dislikeButton.setImageBitmap(null);
			}

			
			LikeStatus status = currentContent.getLikeStatus();
			
			Station currStation = AhaManager.getInstance().getCurrentStation();
			
			// Return values are not used here
			currStation.getStationDescription().getLikeIconURL(currStation);
			currStation.getStationDescription().getLikeSelectedIconURL(currStation);
			currStation.getStationDescription().getDislikeIconURL(currStation);
			currStation.getStationDescription().getDislikeSelectedIconURL(currStation);
			
			// Slacker stations use their own like/dislike icons
			if (currStation.getStationProviderImageUrl() != null && (currStation.getStationProviderImageUrl().getPath().contains("slacker") 
					|| currStation.getStationProviderImageUrl().getPath().contains("Slacker"))) {
				
				m_likeImageId = R.drawable.dn_actionbutton_icon_audiolike_white;
				m_dislikeImageId = R.drawable.dn_actionbutton_icon_dislike_white;
				m_likeImageOnId = R.drawable.dn_actionbutton_icon_audiolike_black;
				m_dislikeImageOnId = R.drawable.dn_actionbutton_icon_dislike_black;
				
			}
			else
			{
				// A null provider URL, or a path without either spelling, selects the default icon
				// set.
				m_likeImageId = R.drawable.dn_actionbutton_icon_fb_like_white;
				m_dislikeImageId = R.drawable.dn_actionbutton_icon_fb_dislike_white;
				m_likeImageOnId = R.drawable.dn_actionbutton_icon_fb_like_black;
				m_dislikeImageOnId = R.drawable.dn_actionbutton_icon_fb_dislike_black;
			}
			
			// At most one icon shows as selected: dislike for DISLIKE, like for LIKE, and neither
			// for any other status.
			if (status.equals(LikeStatus.DISLIKE))
			{
				m_likeButton.setImageResource(m_likeImageId);
				m_dislikeButton.setImageResource(m_dislikeImageOnId);
			}
			else if (status.equals(LikeStatus.LIKE))
			{
				m_likeButton.setImageResource(m_likeImageOnId);
				m_dislikeButton.setImageResource(m_dislikeImageId);
			}
			else
			{
				m_likeButton.setImageResource(m_likeImageId);
				m_dislikeButton.setImageResource(m_dislikeImageId);
			}
		}
		else
		{
			// With no content, the text is blanked and both buttons are disabled and cleared; the
			// station name and play icon keep their last values.
			m_contentTitle.setText("");
			m_contentArtist.setText("");
			m_contentDescription.setText("");

			m_likeButton.setEnabled(false);
			m_dislikeButton.setEnabled(false);
			
			m_likeButton.setImageBitmap(null);
			m_dislikeButton.setImageBitmap(null);
			
		}
	}
	
	protected void onLike()
	{
			Content curr = AhaManager.getInstance().getStationPlayer().getCurrentContent();
			
			if (curr != null)
			{
				LikeStatus likeStatus = curr.getLikeStatus();
				
				// Icons change before the request is answered: from NONE the like icon shows
				// selected, and from any other status both show unselected, so tapping like on an
				// already liked item draws it as cleared.
				if (likeStatus.equals(LikeStatus.NONE))
				{
					m_likeButton.setImageResource(m_likeImageOnId);
					m_dislikeButton.setImageResource(m_dislikeImageId);
				}
				else
				{
					m_likeButton.setImageResource(m_likeImageId);
					m_dislikeButton.setImageResource(m_dislikeImageId);
				}
				
				curr.requestContentLikeAction(new Content.CallbackContentLikeAction()
				{
					@Override
					public void onContentLikeActionResponse(Content content, ResponseStatus responseStatus)
					{
						// The redraw is posted to the UI thread, and updateUI then shows the
						// status the content now reports, replacing the early icons.
						runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								updateUI();	
							}
						});
					}
				});
			}
	}
	
	protected void onDislike()
	{
			Content curr = AhaManager.getInstance().getStationPlayer().getCurrentContent();
			if (curr != null)
			{
				LikeStatus likeStatus = curr.getLikeStatus();
				
				// Same scheme as onLike, but from NONE the dislike icon shows selected.
				if (likeStatus.equals(LikeStatus.NONE))
				{
					m_likeButton.setImageResource(m_likeImageId);
					m_dislikeButton.setImageResource(m_dislikeImageOnId);
				}
				else
				{
					m_likeButton.setImageResource(m_likeImageId);
					m_dislikeButton.setImageResource(m_dislikeImageId);
				}
				
				curr.requestContentDislikeAction( new Content.CallbackContentDislikeAction()
				{
					@Override
					public void onContentDislikeActionResponse(Content content, ResponseStatus responseStatus)
					{
						runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								updateUI();	
							}
						});
					}
				});
			}
	}

	
	@Override
	public void playbackUpdate()
	{
		Log.d(TAG,"playbackUpdate");
		// Posted to the UI thread because updateUI changes views.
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
		Log.d(TAG,"contentListUpdate");
		// Content-list changes redraw the screen the same way playback changes do.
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
