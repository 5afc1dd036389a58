/*
 * Shows the current station's content items either as a list or as a three-image carousel ("album
 * view"), with play/pause, previous/next, like/dislike, filter and navigation buttons whose
 * visibility depends on whether the station class is LBS. onCreate finds the views, picks the
 * adapter and button set by station class, and lays out the carousel. onResume registers with the
 * manager singleton for playback and content-list callbacks, and onPause removes them. Those
 * callbacks run their work through runOnUiThread, rebuilding the adapter, the operation bar and
 * the carousel. The carousel state is m_currentAlbumOffset, m_targetAlbumOffset and
 * m_currentContentOffset: gestures move the offset, a Handler-posted runnable eases it to the
 * target, and on arrival the item under the centre is played.
 */
package com.ralvivia.hir;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.ralvivia.hir.bluetooth.BluetoothConnectionService;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hir.manager.TrackingManager;
import com.ralvivia.hir.view.ContentListAdapter;
import com.ralvivia.hir.view.HIRProgressDialog;
import com.ralvivia.hir.view.PoiContentListAdapter;
import com.ralvivia.utils.HIRLog;
import com.ralvivia.utils.ImageDownloader;

import java.net.URL;
import java.util.List;
import java.util.Vector;

/**
 * Registered as both a playback and a content-list listener with the manager only between onResume
 * and onPause, so its callbacks only run while the screen is in the foreground.
 */
public class AhaContentListView extends Activity
	implements AdapterView.OnItemClickListener, AhaManager.PlaybackUpdateListener, AhaManager.ContentListUpdateListener {

	private static final String TAG = "AhaContentListView";
	/**
	 * Set when the filter button opens the web page. onResume then requests a session update and
	 * reloads the station instead of its usual refresh, and clears the flag on every path. Being
	 * static, it is shared by all instances of this activity.
	 */
	private static boolean m_shouldRefreshAhaSession 	  = false;
	private Station m_station;
	private TextView m_stationNameTextView;
	private LinearLayout m_albumListViewFrame;
	private RelativeLayout m_contentAlbumView;
	private TextView       m_contentEmptyTextView;
	/**
	 * The list that both the adapter and the carousel index into. Each content-list update
	 * replaces it with the station's current list, so indexes are only meaningful against the
	 * latest value.
	 */
	private List<Content> m_contentList;
	private ListView m_contentListView;
	private RelativeLayout m_contentListContainer;
	private LinearLayout m_playButtonFrame;
	private LinearLayout m_prevNextButtonFrame;
	private LinearLayout m_filterButtonFrame;
	private ImageButton m_playButton;
	private ImageButton m_previousButton;
	private ImageButton m_nextButton;
	private ImageButton m_filterButton;
	private ImageButton m_navHomeButton;
	private ImageButton m_navBackButton;
	private ImageButton m_navViewButton;
	private ImageButton m_likeButton;
	private LinearLayout m_likeButtonFrame;
	private ImageButton m_dislikeButton;
	private LinearLayout m_dislikeButtonFrame;
	private ImageView   m_contentListPartnerLogo;
	private ContentListAdapter m_contentAdapter;
	private RelativeLayout m_moreOperationsFrame;
	private LinearLayout m_settingsButtonFrame;
	private ImageButton m_settingsButton;

  private RelativeLayout m_albumImageLayout;
  private ImageView      m_album_prev;
  private ImageView      m_album_curr;
  private ImageView      m_album_next;
	private TextView       m_albumView_description;
  private TextView       m_albumView_title;
  private TextView       m_albumView_created;
  private TextView       m_albumView_explicit;
  private ImageView      m_albumView_partnerlogo;
  private Vector<ImageView> m_albums;
	/**
	 * True for LBS stations (set in onCreate). Every carousel method checks it and returns at
	 * once, so LBS stations only ever use the list view.
	 */
	private boolean        m_isAlbumViewDisabled = false;
  
  /**
   * Starts false, so the carousel is the first view shown. toggleViewMode flips it, and the view
   * button's tracking text depends on it.
   */
  private boolean        m_isListViewActive = false;
	private HIRProgressDialog m_dialog = null;
	private String m_contentId = null;
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Value of the "callFrom" extra. "nearByActivity" changes the empty-text colour and stops
	 * onItemClick from switching the view mode.
	 */
	private String callActivity;
	/**
	 * Background poll started by onResume while the station has no content. onPause cancels it, so
	 * at most one poll is tied to a visible screen.
	 */
	private ContentListUpdate m_contentListUpdateTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.aha_content_list_view);
		Bundle parameters = getIntent().getExtras();
		if (parameters != null) {
			callActivity = parameters.getString("callFrom");
			com.ralvivia.utils.HIRLog.debug(TAG, "callFrom="+callActivity);
		}
		// If no station is current, asks the manager to play the last one and reads again. The
		// result can still be null, which is why later steps test m_station before use.
		m_station = AhaManager.getInstance().getCurrentStation();
		if (m_station == null) {
			AhaManager.getInstance().playLastStation();
			m_station = AhaManager.getInstance().getCurrentStation();
		}
		m_stationNameTextView = (TextView)findViewById(com.ralvivia.hondalink.R.id.stationName);
		if (m_station != null) {
			// This sets the title once, then the description's name replaces it whenever both the
			// description and the name are non-null.
			m_stationNameTextView.setText(m_station.getStationDescription().getTitleName());
			StationDescription description = m_station.getStationDescription();
			if ( description != null ) {
				String name = description.getTitleName();
				if ( name != null )
					m_stationNameTextView.setText(name);
			}
		} else {
			HIRLog.debug(TAG, "Station is null");
		}
		
		m_moreOperationsFrame = (RelativeLayout) findViewById(R.id.moreOperationsFrame);
		
		m_filterButtonFrame = (LinearLayout)findViewById(com.ralvivia.hondalink.R.id.filterButtonFrame);
		m_filterButton       = (ImageButton)findViewById(com.ralvivia.hondalink.R.id.filterButton);
		m_filterButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Raised before leaving so that, when the web page returns, onResume fetches a new
		    	// session and reloads the filtered station.
		    	m_shouldRefreshAhaSession = true;
		    	Intent intent = new Intent(AhaContentListView.this, WebViewActivity.class);
		    	Bundle b = new Bundle();
		    	// The station's config URL travels as the "URL" extra. For LBS stations the filter
		    	// frame is only visible when that URL exists.
		    	b.putString("URL", m_station.getConfigUrl().toString());
		    	intent.putExtras(b);
		    	startActivity(intent);
		    }
		});

		m_prevNextButtonFrame = (LinearLayout)findViewById(com.ralvivia.hondalink.R.id.prevNextButtonFrame);
		m_previousButton       = (ImageButton)findViewById(com.ralvivia.hondalink.R.id.previousButton);
		m_previousButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Previous item: the manager's index minus one, clamped to 0..size-1. Example: at
		    	// index 0, -1 becomes 0, so the first item replays. With an empty list, size-1 is
		    	// -1, and the second test lifts it back to 0.
		    	m_currentContentOffset = AhaManager.getInstance().getCurrentContentIndex() - 1;
		    	if( m_currentContentOffset >= 0 
		    		&& m_currentContentOffset >= m_contentList.size() ) {
		    		m_currentContentOffset = m_contentList.size()-1;
		    	}
		    	if( m_currentContentOffset < 0 ) {
		    		m_currentContentOffset = 0;
		    	}
		    	// Plays the clamped index, then snaps the carousel offset to the manager's new
		    	// index so the centre image matches.
		    	AhaManager.getInstance().playContent(m_currentContentOffset);
		    	refreshAlbumOffset();
		    }
		});
		m_nextButton       = (ImageButton)findViewById(com.ralvivia.hondalink.R.id.nextButton);
		m_nextButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Next item: the manager's index plus one, clamped the same way. Example: with 3
		    	// items at index 2, 3 becomes 2, so the last item stays selected.
		    	m_currentContentOffset = AhaManager.getInstance().getCurrentContentIndex() + 1;
		    	if( m_currentContentOffset >= 0 
		    		&& m_currentContentOffset >= m_contentList.size() ) {
		    		m_currentContentOffset = m_contentList.size()-1;
		    	}
		    	if( m_currentContentOffset < 0 ) {
		    		m_currentContentOffset = 0;
		    	}
		    	AhaManager.getInstance().playContent(m_currentContentOffset);
		    	refreshAlbumOffset();
		    }
		});
		
		m_contentListView = (ListView)findViewById(R.id.contentListView);
		m_contentListContainer = (RelativeLayout)findViewById(com.ralvivia.hondalink.R.id.contentListContainer);
		m_playButton       = (ImageButton)findViewById(R.id.playButton);
		m_playButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Tracking is sent only when a press will pause, meaning it was playing before
		    	// playPause toggles the state.
		    	if( AhaManager.getInstance().isPlaying() ) {
		    		com.ralvivia.utils.HIRLog.debug(TAG, "playbackUpdate playbutton pressed!");
					TrackingManager.getInstance().setSectionLevel1("STATION PLAYING");					
					TrackingManager.getInstance().trackClick("PAUSE - "+ m_station.getStationDescription().getTitleName(), "AHA");
		    	}
		    	AhaManager.getInstance().playPause();
		    }
		});
		// An LBS station that is not in the PLAYING state gets a play button that ignores taps.
		// playbackUpdate makes it clickable again once the state reads PLAYING.
		if( m_station != null && m_station.getStationClass() == StationClass.LBS && !AhaManager.getInstance().getAhaPlaybackState().toString().equals("PLAYBACK_STATE_PLAYING") ) {
			m_playButton.setClickable(false);
		}
		m_playButtonFrame = (LinearLayout)findViewById(R.id.playButtonFrame);
		m_likeButtonFrame = (LinearLayout)findViewById(R.id.likeButtonFrame);
		m_likeButton = (ImageButton)findViewById(R.id.likeButton);
		m_likeButton.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        	  // Acts on the station player's current content, not on the selected row. Alpha
	        	  // 100 marks the request as pending, and the response callback calls
	        	  // refreshLikeDislike, which restores alpha 255 and swaps the icons.
	        	  Content curr = AhaManager.getInstance().getStationPlayer().getCurrentContent();
	 			  com.ralvivia.utils.HIRLog.debug(TAG, "m_likeButton pressed");
	        	  if( curr != null ) {
					  TrackingManager.getInstance().setSectionLevel1("STATION PLAYING");
					  TrackingManager.getInstance().trackClick("LIKE - "+ m_station.getStationDescription().getTitleName(), "AHA");
	        		  m_likeButton.setAlpha(100);
	        		  curr.requestContentLikeAction(new Content.CallbackContentLikeAction() {
		        		  public void onContentLikeActionResponse(Content content,
		        				  ResponseStatus responseStatus) {
		        			  refreshLikeDislike(content);
		        		  }
		        	  });
	        	  }
	          }
	      });
		// Dims on press and undims on cancel. Returning false lets the click listener still fire.
		// On ACTION_UP the alpha stays dimmed until refreshLikeDislike resets it after the server
		// answers.
		m_likeButton.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageButton view = (ImageButton) v;
			    switch(event.getAction())
			    {
			        case MotionEvent.ACTION_DOWN:
			        	view.setAlpha( 100 );
								v.invalidate();
			            break;
			        case MotionEvent.ACTION_CANCEL: 
			        	view.setAlpha( 255 );
							v.invalidate();
			            break;
			        case MotionEvent.ACTION_UP:
			            break;
			    }
				return false;
			}
		});

		m_dislikeButtonFrame = (LinearLayout)findViewById(R.id.dislikeButtonFrame);
		m_dislikeButton = (ImageButton)findViewById(R.id.dislikeButton);
		// Same flow as the like button, using the dislike request and callback.
		m_dislikeButton.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        	  Content curr = AhaManager.getInstance().getStationPlayer().getCurrentContent();
	  			  com.ralvivia.utils.HIRLog.debug(TAG, "m_dislikeButton pressed");
        	  	  if( curr != null ) {
        	  		  TrackingManager.getInstance().setSectionLevel1("STATION PLAYING");					
        	  		  TrackingManager.getInstance().trackClick("UNLIKE - "+ m_station.getStationDescription().getTitleName(), "AHA");
        	  		  m_dislikeButton.setAlpha(100);
        	  		  curr.requestContentDislikeAction(new Content.CallbackContentDislikeAction() {
        	  			  public void onContentDislikeActionResponse(
        	  					Content content, ResponseStatus responseStatus) {
        	  				  refreshLikeDislike(content);
        	  			  }
        	  		  });
        	  	  }
	          }
	      });

		// Same press feedback as the like button's touch listener, for the dislike button.
		m_dislikeButton.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageButton view = (ImageButton) v;
			    switch(event.getAction())
			    {
			        case MotionEvent.ACTION_DOWN:
			        	view.setAlpha( 100 );
								v.invalidate();
			            break;
			        case MotionEvent.ACTION_CANCEL: 
			        	view.setAlpha( 255 );
							v.invalidate();
			            break;
			        case MotionEvent.ACTION_UP:
			            break;
			    }
				return false;
			}
		});

		// The button set depends on station class. LBS shows prev/next (and filter only with a
		// config URL), hides like/dislike, and uses the POI adapter with a details screen. Any
		// other class does the opposite and uses the plain adapter. With no station, the adapter
		// stays null.
		if (m_station != null) {
			m_contentList = m_station.getContentList();
			m_contentListPartnerLogo = (ImageView) findViewById(R.id.contentListPartnerLogo);
			if( m_station.getStationClass() == StationClass.LBS ) {
				m_filterButtonFrame.setVisibility(View.VISIBLE);
				if( m_station.getConfigUrl() == null ) {
					m_filterButtonFrame.setVisibility(View.GONE);
				} else {
					m_filterButtonFrame.setVisibility(View.VISIBLE);
				}
				m_prevNextButtonFrame.setVisibility(View.VISIBLE);
				m_likeButtonFrame.setVisibility(View.GONE);
				m_dislikeButtonFrame.setVisibility(View.GONE);
				m_contentAdapter = new PoiContentListAdapter(getApplicationContext(), m_contentList);
				((PoiContentListAdapter)m_contentAdapter).setContentList(m_contentList);
				((PoiContentListAdapter)m_contentAdapter).setDetailsActivity(AhaPoiDetails.class);
			} else {
				m_filterButtonFrame.setVisibility(View.GONE);
				m_prevNextButtonFrame.setVisibility(View.GONE);
				m_likeButtonFrame.setVisibility(View.VISIBLE);
				m_dislikeButtonFrame.setVisibility(View.VISIBLE);
				m_contentAdapter = new ContentListAdapter(getApplicationContext(), m_contentList);
			}
		}
		m_contentListView.setAdapter(m_contentAdapter);
		m_contentListView.setOnItemClickListener(this);
		
		m_contentEmptyTextView = (TextView)findViewById(R.id.emptyContent);
		 // Only screens opened from "nearByActivity" get the default text colour on the
		 // empty-content label.
		 if ( ( callActivity != null ) && ( callActivity.equals("nearByActivity") ) ) {			 
			m_contentEmptyTextView.setTextColor(getResources().getColor(com.ralvivia.hondalink.R.color.default_text_color));			
		 }
		
		
		m_albumListViewFrame = (LinearLayout)findViewById(R.id.albumListButtonFrame);
		m_albumListViewFrame.setVisibility(View.VISIBLE);

		m_navHomeButton = (ImageButton)findViewById(R.id.navRightButton);
		m_navHomeButton.setImageResource(com.ralvivia.hondalink.R.drawable.main_menu_button);
		// Opens the menu activity and finishes this one, so back does not return here.
		m_navHomeButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        Intent intent = new Intent( AhaContentListView.this, HondaHomeActivity.class );
				startActivity( intent );
				finish();
		    }
		});
		
		m_navBackButton = (ImageButton)findViewById(R.id.navLeftButton);
		m_navBackButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	goBack();
		    }
		});
		
		m_navViewButton = (ImageButton)findViewById(com.ralvivia.hondalink.R.id.viewButton);
		m_navViewButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	String trackString = "";
		    	// The tracking text names the view being switched to: while the list is active,
		    	// the press leads to the album view.
		    	if( m_isListViewActive ) {
		    		trackString = "ALBUM VIEW CHANNEL ITEMS - "+m_station.getStationDescription().getTitleName();
		    	} else {
		    		trackString = "LIST CHANNEL ITEMS - "+m_station.getStationDescription().getTitleName();
		    	}
		    	TrackingManager.getInstance().setSectionLevel1("Station Playing");
		    	TrackingManager.getInstance().trackClick(trackString, "AHA");
		    	toggleViewMode();
		    }
		});
		
		// initAlbums must run before any toggleViewMode, because it looks up m_contentAlbumView,
		// which toggleViewMode shows and hides.
		initAlbums();
		// For LBS, the carousel is turned off and its toggle hidden. Because m_isListViewActive
		// starts false, this single toggle switches the screen to the list view.
		if( m_station != null && m_station.getStationClass().equals(StationClass.LBS) ) {
			m_isAlbumViewDisabled = true;
			findViewById(R.id.navRight).setVisibility(View.INVISIBLE);
			m_navViewButton.setVisibility(View.GONE);
			toggleViewMode();
		}
		if( m_station != null ) {
			// Sets the initial like/dislike icons from the content that is already playing.
			refreshLikeDislike(AhaManager.getInstance().getStationPlayer().getCurrentContent());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a station, asks the manager to play the last one and closes this screen rather
		// than showing an empty view.
		if (m_station == null) {
			HIRLog.debug(TAG, "Station is null, play last station");
			AhaManager.getInstance().playLastStation();
			finish();
		} else {
			if( m_station.getStationClass() == StationClass.LBS && !AhaManager.getInstance().getAhaPlaybackState().toString().equals("PLAYBACK_STATE_PLAYING") ) {
				// Repeats the onCreate rule because playback may have stopped while the screen was
				// hidden.
				m_playButton.setClickable(false);
			}
			// Paired with the removals in onPause, so the manager never calls back into a paused
			// instance.
			AhaManager.getInstance().addPlaybackUpdateListener(this);
			AhaManager.getInstance().addContentListListener(this);
			
			if (m_shouldRefreshAhaSession) {
				com.ralvivia.utils.HIRLog.debug(TAG, "onResume if (m_shouldRefreshAhaSession)");
				m_shouldRefreshAhaSession = false;
				// Any earlier progress dialog is dismissed before a new one is shown, so only one
				// is ever on screen.
				if( m_dialog != null ) {
					m_dialog.dismiss();
					m_dialog = null;
				}
				m_dialog = HIRProgressDialog.show(AhaContentListView.this, null, null);
				// After returning from the filter page, the session is refreshed. When the
				// response arrives, the dialog closes, the station reloads and, for LBS, the POI
				// adapter is rebuilt over the new list.
				AhaManager.getInstance().getAhaSession().requestSessionUpdate( new Session.CallbackSessionUpdate() {
					@Override
					public void onSessionUpdateResponse(Session session,
							ResponseStatus responseStatus) {
						if( m_dialog != null ) {
							m_dialog.dismiss();
							m_dialog = null;
						}
						AhaManager.getInstance().reloadStation();
						com.ralvivia.utils.HIRLog.debug(TAG, "onResume finished reloadStation call!");
						if (m_station.getStationClass() == StationClass.LBS) {
							m_contentList = m_station.getContentList();
							m_contentAdapter = new PoiContentListAdapter(getApplicationContext(), m_contentList);
							((PoiContentListAdapter) m_contentAdapter).setDetailsActivity(AhaPoiDetails.class);
							((PoiContentListAdapter) m_contentAdapter).setContentList(m_contentList);
							m_contentAdapter.notifyDataSetChanged();
							// setAdapter is posted with runOnUiThread so the list view is touched
							// on the UI thread, whichever thread delivers the session response.
							runOnUiThread(new Runnable() {
								public void run() {
									m_contentListView.setAdapter(m_contentAdapter);
								}
							});
							// After a reload, an LBS station that is not yet playing keeps the
							// play button non-clickable until playbackUpdate sees PLAYING.
							if( !AhaManager.getInstance().getAhaPlaybackState().toString().equals("PLAYBACK_STATE_PLAYING") ) {
								m_playButton.setClickable(false);
							} 
						}
					}
				});
			} else {// ! m_shouldRefreshAhaSession
				com.ralvivia.utils.HIRLog.debug(TAG, "onResume else");
				// Normal resume: the operation bar is refreshed, then either the play frame or the
				// empty label is shown, depending on whether the list has items.
				updateOperationBar();
				if (m_contentList != null && m_contentList.size() > 0) {
					m_contentEmptyTextView.setVisibility(View.GONE);
					m_playButtonFrame.setVisibility(View.VISIBLE);
				} else {
					m_contentEmptyTextView.setVisibility(View.VISIBLE);
					m_playButtonFrame.setVisibility(View.GONE);
				}

			}
			// While the Bluetooth service reports connected, the lock screen activity is started
			// on top, and the list refresh and network check below are skipped.
			if( BluetoothConnectionService.getInstance().getState() == BluetoothConnectionService.STATE_CONNECTED ) {
			 Intent startIntent = new Intent(getApplicationContext(), LockScreen.class);
			 startActivity(startIntent);
		 } 
			else if( false == m_shouldRefreshAhaSession ) {
				com.ralvivia.utils.HIRLog.debug(TAG, "onResume if( false == m_shouldRefreshAhaSession ) {");
				// Reloads the list first, then warns if no network is active. An empty list also
				// starts the poll below.
				contentListUpdate();			
				checkNetworkState();
				// An empty list starts a background poll, which calls contentListUpdate once the
				// current station has content. It runs on the pool, so it holds up no other task.
				if (m_station.getContentList().size() == 0) {
					com.ralvivia.utils.HIRLog.debug(TAG, "onResume if (m_station.getContentList().size() == 0)");
					m_contentListUpdateTask = new ContentListUpdate();
					m_contentListUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
			// Cleared on every path so a later resume takes the normal refresh route.
			m_shouldRefreshAhaSession = false;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		AhaManager.getInstance().removePlaybackUpdateListener(this);
		AhaManager.getInstance().removeContentListListener(this);
		// The poll for content stops with the screen. onResume starts it again while the list is empty.
		if( m_contentListUpdateTask != null ) {
			// cancel(true) interrupts the poll's sleep, and its loop checks isCancelled, so it
			// stops. AsyncTask does not call onPostExecute after a cancel, so contentListUpdate is
			// not run for a paused screen.
			m_contentListUpdateTask.cancel(true);
			m_contentListUpdateTask = null;
		}
		// The progress dialog is closed here so it is not left attached to a paused activity.
		if( m_dialog != null ) {
			m_dialog.dismiss();
			m_dialog = null;
		}
	}

	
	// ==========================================
	// [START] Activity-specific methods
	// ==========================================
  protected void toggleViewMode() {
  	// Switches between the two views. Going to the album view uses the flat-bottom background and
  	// hides the list and partner logo. Going to the list shows the logo only when the station has
  	// a provider image URL.
  	if( m_isListViewActive ) {
  		m_contentListContainer.setBackgroundResource(R.drawable.hl_aha_android_bkg_flatbottom);
  	  m_isListViewActive  = false;
      m_navViewButton.setImageResource(R.drawable.list_view_button);
      m_contentListView.setVisibility(View.GONE);
      m_contentListPartnerLogo.setVisibility(View.GONE);
      m_contentAlbumView.setVisibility(View.VISIBLE);
  	} else {
  	  m_contentListContainer.setBackgroundResource(com.ralvivia.hondalink.R.color.ui_background);
  	  m_isListViewActive  = true;
      m_navViewButton.setImageResource(R.drawable.album_view_button);
      m_contentListView.setVisibility(View.VISIBLE);
      m_contentAlbumView.setVisibility(View.GONE);
  			if( m_station.getStationProviderImageUrl() != null ) {
  				m_contentListPartnerLogo.setVisibility(View.VISIBLE);
  			}
  	}
  }

	/**
	 * Icons come from the station description. Each missing URL falls back to a fixed default
	 * address, and each failed download falls back to a bundled drawable. The like status picks
	 * the pair: DISLIKE means plain like plus pressed dislike, LIKE means pressed like plus plain
	 * dislike, and anything else means both plain. Null content changes nothing, so a dimmed
	 * button stays dimmed.
	 */
	protected void refreshLikeDislike(Content content) {
	  if( content != null ) {
	      final LikeStatus status = content.getLikeStatus();
	      // Fixed default icon addresses, used only when the station description returns null for
	      // the matching icon.
	      final String defaultLikeURL = "http://wss.ahanet.net/action/like_unpressed.png";
	      final String defaultLikePressedURL = "http://wss.ahanet.net/action/like_pressed.png";
	      final String defaultdisLikeURL = "http://wss.ahanet.net/action/dislike_unpressed.png"; 
	      final String defaultdisLikePressedURL = "http://wss.ahanet.net/action/dislike_pressed.png";
	      String likeURL = m_station.getStationDescription().getLikeIconURL(m_station);
	      String likePressedURL = m_station.getStationDescription().getLikeSelectedIconURL(m_station);
	      String dislikeURL = m_station.getStationDescription().getDislikeIconURL(m_station);
	      String dislikePressedURL = m_station.getStationDescription().getDislikeSelectedIconURL(m_station);
	      com.ralvivia.utils.HIRLog.debug(TAG, "likeURL ="+likeURL);
	      com.ralvivia.utils.HIRLog.debug(TAG, "likePressedURL ="+likePressedURL);
	      com.ralvivia.utils.HIRLog.debug(TAG, "dislikeURL ="+dislikeURL);
	      com.ralvivia.utils.HIRLog.debug(TAG, "dislikePressedURL ="+dislikePressedURL);
	      Bitmap tempLikeImage       = null;
	      Bitmap tempDislikeImage    = null;
	      
			if( likeURL == null ) {
				likeURL = defaultLikeURL;
				com.ralvivia.utils.HIRLog.debug(TAG, "likeURL CHANGED TO DEFAULT="+likeURL);
			}
			if( likePressedURL == null ) {
				likePressedURL = defaultLikePressedURL;
				com.ralvivia.utils.HIRLog.debug(TAG, "likePressedURL CHANGED TO DEFAULT="+likePressedURL);
			}
			if( dislikeURL == null ) {
				dislikeURL = defaultdisLikeURL;
				com.ralvivia.utils.HIRLog.debug(TAG, "dislikeURL CHANGED TO DEFAULT="+dislikeURL);
			}
			if( dislikePressedURL == null ) {
				dislikePressedURL = defaultdisLikePressedURL;
				com.ralvivia.utils.HIRLog.debug(TAG, "dislikePressedURL CHANGED TO DEFAULT="+dislikePressedURL);
			}
	      if( status.equals(LikeStatus.DISLIKE) ) {
	    	  // download(url) returns a Bitmap, or null on failure. The null checks below swap in
	    	  // the packaged thumbs-up/down images matching the same status.
	    	  tempLikeImage       = ImageDownloader.getInstance().download(likeURL);
	    	  tempDislikeImage    = ImageDownloader.getInstance().download(dislikePressedURL);
	          com.ralvivia.utils.HIRLog.debug(TAG, "DISLIKE pressed !!!");
	          if (tempLikeImage == null) {
        	    	 HIRLog.debug(TAG, "like image is null");
        	    	 tempLikeImage = BitmapFactory.decodeResource(getResources(), R.drawable.hl_aha_android_rating_icon_thumbsup);  
        	     }
	          if (tempDislikeImage == null) {
        	    	HIRLog.debug(TAG, "dislike image is null");
        	    	tempDislikeImage = BitmapFactory.decodeResource(getResources(), R.drawable.hl_aha_android_rating_icon_thumbsdown_selected);  
	          }
	      } else if( status.equals(LikeStatus.LIKE) ) {
	    	  tempLikeImage       = ImageDownloader.getInstance().download(likePressedURL);
	    	  tempDislikeImage    = ImageDownloader.getInstance().download(dislikeURL);
	          com.ralvivia.utils.HIRLog.debug(TAG, "LIKE pressed !!!");
	    	  if (tempLikeImage == null) {
        	    	 HIRLog.debug(TAG, "like image is null");
        	    	 tempLikeImage = BitmapFactory.decodeResource(getResources(), R.drawable.hl_aha_android_rating_icon_thumbsup_selected);  
        	     }
	          if (tempDislikeImage == null) {
        	    	HIRLog.debug(TAG, "dislike image is null");
        	    	tempDislikeImage = BitmapFactory.decodeResource(getResources(), R.drawable.hl_aha_android_rating_icon_thumbsdown);  
	          }
	      } else {
	    	  tempLikeImage       = ImageDownloader.getInstance().download(likeURL);
	    	  tempDislikeImage    = ImageDownloader.getInstance().download(dislikeURL);
	          com.ralvivia.utils.HIRLog.debug(TAG, "none pressed !!!");
	    	  if (tempLikeImage == null) {
  	    	 HIRLog.debug(TAG, "like image is null");
  	    	 tempLikeImage = BitmapFactory.decodeResource(getResources(), R.drawable.hl_aha_android_rating_icon_thumbsup);  
  	          }
	          if (tempDislikeImage == null) {
  	    	HIRLog.debug(TAG, "dislike image is null");
  	    	tempDislikeImage = BitmapFactory.decodeResource(getResources(), R.drawable.hl_aha_android_rating_icon_thumbsdown);  
	    	  }
	    	  
	      }
	      // Copied into finals so the UI-thread Runnable can capture them.
	      final Bitmap finalLikeImage = tempLikeImage;
	      final Bitmap finalDislikeImage = tempDislikeImage;
		  // This method is also reached from the like/dislike response callbacks, so the button
		  // changes are posted to the UI thread. Alpha goes back to 255, ending the dimmed
		  // "pending" look.
		  this.runOnUiThread(new Runnable() { 
		      public void run() {
		          m_likeButton.setAlpha(255);
		          m_dislikeButton.setAlpha(255);
		          if( null != finalLikeImage ) {
		        	  m_likeButton.setImageBitmap(finalLikeImage);
		          }
		          if( null != finalDislikeImage ) {
		        	  m_dislikeButton.setImageBitmap(finalDislikeImage);
		          }
		      }
		  });
	  }
	}

	/**
	 * Sets the play button image and the frame visibility from playing state and station class.
	 * For LBS, the playing state shows play_button_lbs and the paused state shows
	 * pause_button_lbs. Like/dislike frames are then decided again from the current content's
	 * action availability.
	 */
	protected void updateOperationBar() {
		Content theContent = AhaManager.getInstance().getCurrentContent();
		if (AhaManager.getInstance().isPlaying()) {
			if( m_station.getStationClass() == StationClass.LBS) {
				m_playButton.setImageResource(com.ralvivia.hondalink.R.drawable.play_button_lbs);
				m_prevNextButtonFrame.setVisibility(View.VISIBLE);
				m_likeButtonFrame.setVisibility(View.GONE);
				m_dislikeButtonFrame.setVisibility(View.GONE);
			} else {
				m_playButton.setImageResource(R.drawable.pause_button);
				m_prevNextButtonFrame.setVisibility(View.GONE);
				m_likeButtonFrame.setVisibility(View.VISIBLE);
				m_dislikeButtonFrame.setVisibility(View.VISIBLE);
			}
		} else {
			if( m_station.getStationClass() == StationClass.LBS) {
				m_playButton.setImageResource(com.ralvivia.hondalink.R.drawable.pause_button_lbs);
				m_prevNextButtonFrame.setVisibility(View.VISIBLE);
				m_likeButtonFrame.setVisibility(View.GONE);
				m_dislikeButtonFrame.setVisibility(View.GONE);
			} else {
				m_playButton.setImageResource(R.drawable.play_button);
				m_prevNextButtonFrame.setVisibility(View.GONE);
				m_likeButtonFrame.setVisibility(View.VISIBLE);
				m_dislikeButtonFrame.setVisibility(View.VISIBLE);
			}
		}
		// Icons are refreshed only when at least one of the two actions is available. The Runnable
		// is run directly on the calling thread, not posted.
		if (theContent != null && 
				(theContent.getActionDefinition(ContentAction.LIKE).getAvailability() != ActionAvailability.NA ||
						theContent.getActionDefinition(ContentAction.DISLIKE).getAvailability() != ActionAvailability.NA )) {
			final Content contentToRefresh = theContent;
			Runnable updateLikeDislike = new Runnable() {
				public void run() {
					refreshLikeDislike(contentToRefresh);
				}
			};
			updateLikeDislike.run();
		}
		// These checks override the class-based visibility above. Example: for an LBS station
		// whose content allows LIKE, the like frame becomes visible even though the lines above
		// hid it.
		if (theContent != null && theContent.getActionDefinition(ContentAction.LIKE).getAvailability() != ActionAvailability.NA) {
			m_likeButtonFrame.setVisibility(View.VISIBLE);
		} else {
			m_likeButtonFrame.setVisibility(View.GONE);
		}
		if (theContent != null && theContent.getActionDefinition(ContentAction.DISLIKE).getAvailability() != ActionAvailability.NA) {
			m_dislikeButtonFrame.setVisibility(View.VISIBLE);
		} else {
			m_dislikeButtonFrame.setVisibility(View.GONE);
		}
		if (m_station != null && m_station.getConfigUrl() != null) {
			
		}
		// The partner logo is downloaded into the list's logo view each time the bar is updated.
		if (m_station != null && m_station.getStationProviderImageUrl() != null) {
			ImageDownloader.getInstance().download(m_station.getStationProviderImageUrl().toString(), m_contentListPartnerLogo);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		com.ralvivia.utils.HIRLog.debug(TAG, "onItemClick called! m_station.getStationClass()="+m_station.getStationClass());
		m_contentAdapter.getItem(position);
		// The row position is used directly as the manager's content index, so it assumes the
		// adapter rows are in the same order as the station list.
		AhaManager.getInstance().playContent(position);
		refreshAlbumOffset();

		 // After a pick the view mode flips, except when the screen was opened with callFrom
		 // "nearByActivity" or the album view is disabled.
		 if ( !m_isAlbumViewDisabled && ( ( callActivity == null ) || ( ! callActivity.equals("nearByActivity") ) )  )		 
			toggleViewMode();
	}
	
	// ==========================================
	// [END] Activity-specific methods
	// ==========================================

	
	// ==========================================
	// [START] Interface implementation methods
	// ==========================================

	public void errorOccurred(AhaError error) {
		// Records an error page load with the error description and the upper-cased station title.
		TrackingManager.getInstance().setSectionLevel1("STATION PLAYING");					
		TrackingManager.getInstance().trackPageLoad("ERROR - "+ error.getDescription() +" - "+m_station.getStationDescription().getTitleName().toUpperCase(), "AHA", "CONTENT");
	}

	@Override
	public void playbackUpdate() {
		// Runs on the UI thread because it touches views.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				com.ralvivia.utils.HIRLog.debug(TAG, "playbackUpdate called, "+AhaManager.getInstance().getAhaPlaybackState());
				// Re-enables the play button that onCreate or onResume locked for idle LBS
				// stations.
				if( AhaManager.getInstance().getAhaPlaybackState().toString().equals("PLAYBACK_STATE_PLAYING") ) {
					m_playButton.setClickable(true);
				} 
				// If either the held station's list or the screen's list differs from the
				// manager's current station list, the whole list is rebuilt through
				// contentListUpdate.
				if( !m_station.getContentList().equals(AhaManager.getInstance().getCurrentStation().getContentList() ) ||
					!m_contentList.equals(AhaManager.getInstance().getCurrentStation().getContentList()) ) {
					contentListUpdate();
				}
				updateOperationBar();
				m_contentAdapter.notifyDataSetChanged();
				int currentContentIndex = AhaManager.getInstance().getCurrentContentIndex();
				if (!m_isAlbumViewDisabled) {
					// Animates to the manager's index when it differs from the carousel's index.
					// Example: carousel at 2, manager at 3 starts easing to 3 * m_pivot_range. It
					// is skipped for the pair index 0 / offset 1, and while an animation is
					// already running.
					if (currentContentIndex != m_currentContentOffset && !(currentContentIndex == 0 && m_currentContentOffset == 1) && !m_isAnimating)
						animateAlbumView(currentContentIndex);
					
						// Only the animateAlbumView call is under the if above. The lines below
						// run on every update while the carousel is enabled.
						Handler handler = new Handler();
						if( m_station.getStationClass() != StationClass.LBS ) {
							// Three seconds later, the centre image and text are reset from the
							// manager's current content, whatever the carousel settled on.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									changeToLatestPlay();
								}
							} 
							,3000
							);
						} else if( !AhaManager.getInstance().getContentList().equals( m_contentList ) ) {
							m_contentList = m_station.getContentList();
							m_contentAdapter = new PoiContentListAdapter(getApplicationContext(), m_contentList);
							((PoiContentListAdapter) m_contentAdapter).setDetailsActivity(AhaPoiDetails.class);
							((PoiContentListAdapter) m_contentAdapter).setContentList(m_contentList);
							m_contentAdapter.notifyDataSetChanged();
							m_contentListView.setAdapter(m_contentAdapter);
						}
				}
			}
		});
	}

	@Override
	public void contentListUpdate() {
		// Runs on the UI thread, since it replaces the adapter and changes visibility.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if( m_station == null )
					m_station = AhaManager.getInstance().getCurrentStation();
				// Takes the manager's current station when its list differs from the held
				// station's list, so the screen follows a station change made elsewhere.
				if( !m_station.getContentList().equals(AhaManager.getInstance().getCurrentStation().getContentList())) {
					m_station = AhaManager.getInstance().getCurrentStation();
					HIRLog.debug(TAG, "contentListUpdate updating station!"+m_station.getContentList().size());
				}
				// The old adapter is invalidated before the new list and adapter replace it.
				m_contentAdapter.notifyDataSetInvalidated();
				 m_contentList = m_station.getContentList();
				 // The carousel index is synced to the manager before the frames and carousel are
				 // redrawn.
				 m_currentContentOffset = AhaManager.getInstance().getCurrentContentIndex();

				 HIRLog.debug(TAG, "contentListUpdate getting contentlist");
				 // With items, the play frame (and, for LBS, prev/next) is shown. Without items,
				 // both are hidden.
				 if (m_contentList.size() > 0) {
					 m_playButtonFrame.setVisibility(View.VISIBLE);
					 	if (m_station.getStationClass() == StationClass.LBS) {
					 		m_prevNextButtonFrame.setVisibility(View.VISIBLE);
						}
				 } else {
							m_playButtonFrame.setVisibility(View.GONE);
							if (m_station.getStationClass() == StationClass.LBS) {
								m_prevNextButtonFrame.setVisibility(View.GONE);
							}
					 }
				 // A fresh adapter is built on every update, POI for LBS and plain otherwise,
				 // matching onCreate's choice.
				 if( m_station.getStationClass() == StationClass.LBS) {
					 m_contentAdapter = new PoiContentListAdapter(getApplicationContext(), m_contentList);
					 ((PoiContentListAdapter)m_contentAdapter).setDetailsActivity(AhaPoiDetails.class);
					 ((PoiContentListAdapter)m_contentAdapter).setContentList(m_contentList);
					 m_contentAdapter.notifyDataSetChanged();
				 } else {
					 m_contentAdapter = new ContentListAdapter(getApplicationContext(), m_contentList);
				 }
		        m_contentListView.setAdapter(m_contentAdapter);
		        m_contentAdapter.notifyDataSetChanged();
		        if (m_contentList.size() > 0) {
					 m_contentEmptyTextView.setVisibility(View.GONE);
				 } else {
					 m_contentEmptyTextView.setVisibility(View.VISIBLE);
				 }
		        // Snaps the carousel to the playing item, then refreshes the centre image and text
		        // from the current content.
		        refreshAlbumOffset();
		        changeToLatestPlay();
			}
		});
	}
	// ==========================================
	// [END] Interface implementation methods 
	// ==========================================
  // ALBUM VIEW LOGIC
  private static final int SWIPE_MIN_DISTANCE        = 60;
  /**
   * A fling faster than this (pixels per second) moves one item in the fling's direction. Slower
   * flings snap by drag direction instead.
   */
  private static final int SWIPE_THRESHOLD_VELOCITY  = 200;

  /**
   * Set by onScroll, and read on ACTION_UP to decide whether to snap to the nearest neighbour.
   */
  private boolean m_isScrolling                      = false;
  /**
   * True while the easing runnable runs. The touch listener swallows all events, and
   * playbackUpdate starts no new animation, until it clears.
   */
  private boolean m_isAnimating                      = false;

  private float m_screenWidth;
  private float m_screenDensity;
  /**
   * Receives the scroll and fling callbacks from m_albumTouchListener.
   */
  private GestureDetector gestureDetector            = new GestureDetector(new MyGestureDetector());

  /**
   * Starting values only. initAlbums replaces both from the screen width.
   */
  private float m_albumSize_small                    = 150.0f;
  private float m_albumSize_large                    = 200.0f;

  /**
   * Horizontal centres for the three images. m_pivot_range is the distance in offset pixels
   * between two adjacent items, so item i sits at offset i * m_pivot_range.
   */
  private int m_curr_pivot;
  private int m_prev_pivot;
  private int m_next_pivot;

  private int m_pivot_range;

  private Handler m_animationHandler                 = new Handler();
  /**
   * Each step moves 10% of the remaining gap plus one pixel toward the target. Example: from 0 to
   * 100 gives 0*0.9+10+1 = 11, then 11*0.9+10+1 = 20.9, and so on. Within 2 px it snaps, turns the
   * offset into an item index and plays that item. Otherwise it reposts itself every 20 ms.
   * Callers invoke run() directly for the first step.
   */
  private Runnable m_animationRunnable               = new Runnable() {
  	@Override
  	public void run() {
  		m_isAnimating = true;
  		int minStep = 1;
  		m_currentAlbumOffset = m_currentAlbumOffset*0.9f+m_targetAlbumOffset*0.1f;
  		m_currentAlbumOffset = m_currentAlbumOffset + ( m_targetAlbumOffset > m_currentAlbumOffset ? 1 : -1 )*minStep;

  		// check if we are done
  		if (Math.abs(m_targetAlbumOffset - m_currentAlbumOffset) < 2*minStep) {
  			m_currentAlbumOffset      = m_targetAlbumOffset;

  			float xcoord 			  = m_currentAlbumOffset + 0.5f*m_pivot_range;
  			// Rounds to the nearest item. Example: with m_pivot_range 728 and offset 1456,
  			// (1456+364)/728 = 2.5, which truncates to 2.
  			m_currentContentOffset 	  = (int) (xcoord / m_pivot_range);
  			m_isAnimating             = false;
  			refreshAlbums();
				// Every finished animation plays the item it landed on, including animations
				// started by playbackUpdate.
				AhaManager.getInstance().playContent(m_currentContentOffset);
  		} else {
  			refreshAlbums();
  			m_animationHandler.postDelayed(m_animationRunnable, 20);
  		}
  	}
  };

  /**
   * While animating, every event is consumed so no gesture can start. Otherwise events go to the
   * gesture detector. An ACTION_UP it does not consume, after a scroll, snaps through onTouchEnd.
   * After a fling the detector consumes the up, so only onFling acts.
   */
  private View.OnTouchListener m_albumTouchListener = new View.OnTouchListener() {
  	public boolean onTouch(View v, MotionEvent event) {
			if ( !m_isAnimating && !gestureDetector.onTouchEvent(event) ) {
				if ( event.getAction() == MotionEvent.ACTION_UP && m_isScrolling ) {
					m_isScrolling = false;
					onTouchEnd();
				}
				return false;
			}
			return true;
  	}
	};

  /**
   * m_currentAlbumOffset is the carousel position in pixels, m_targetAlbumOffset is where the
   * animation is heading, and m_currentContentOffset is the item index the carousel considers
   * current.
   */
  private float m_touchStartAlbumOffset = 0.0f;
  private float m_currentAlbumOffset    = 0.0f;
  private float m_targetAlbumOffset     = 0.0f;
  private int m_currentContentOffset    = 0;

  /**
   * Sizes the carousel from the screen width: the large image is 2/3 of the width and the small
   * one 75% of that. Example: a width of 1080 gives 719.28 and 539.46. The image zone's height is
   * set to the large size, with a 10 dp top margin.
   */
  private void initAlbums() {
	m_contentAlbumView      = (RelativeLayout)findViewById(R.id.contentAlbumView);
    m_albumImageLayout = (RelativeLayout)findViewById(R.id.albumView_imagezone);
    m_albumImageLayout.setOnTouchListener(m_albumTouchListener);
    m_screenDensity    = getResources().getDisplayMetrics().density;
  	m_screenWidth      = getWindowManager().getDefaultDisplay().getWidth();
  	m_albumSize_small  = 0.75f*(m_screenWidth * 0.666f);
  	m_albumSize_large  = m_screenWidth * 0.666f;

  	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_albumImageLayout.getLayoutParams();
  	params.height    = (int)m_albumSize_large;
  	params.topMargin = (int)(10.0f * m_screenDensity);
  	m_albumImageLayout.setLayoutParams(params);

    m_album_prev           = (ImageView)findViewById(R.id.albumView_image1);
    m_album_curr           = (ImageView)findViewById(R.id.albumView_image2);
    m_album_next           = (ImageView)findViewById(R.id.albumView_image3);
    m_albumView_description = (TextView)findViewById(R.id.albumView_description);
    m_albumView_title       = (TextView)findViewById(R.id.albumView_title);
    m_albumView_created     = (TextView)findViewById(R.id.albumView_created);
    m_albumView_partnerlogo = (ImageView)findViewById(R.id.albumView_partnerlogo);
    m_albumView_explicit   = (TextView)findViewById(R.id.albumView_explicit);

    // The text stays hidden until refreshAlbumText shows it for a settled item.
    m_albumView_title.setVisibility(View.INVISIBLE);
    m_albumView_description.setVisibility(View.INVISIBLE);
    m_albumView_created.setVisibility(View.INVISIBLE);
    m_albumView_partnerlogo.setVisibility(View.INVISIBLE);
    m_albumView_explicit.setVisibility(View.INVISIBLE);

    // Example for width 1080: centre pivot 540, side pivots -(539.46*0.35) = -188, so
    // m_pivot_range = 540 - (-188) = 728.
    m_curr_pivot = (int)(m_screenWidth / 2.0f);
    m_prev_pivot = (int)(0.0f - m_albumSize_small*0.35f);
    m_next_pivot = (int)(0.0f - m_albumSize_small*0.35f);
    m_pivot_range = m_curr_pivot-m_prev_pivot;

    // Lays out the carousel at offset 0. This does nothing when the list is null or the carousel
    // is disabled.
    refreshAlbumView(0.0f);
	}

  protected void onTouchEnd() {
  	// Measures how far the position is past the nearest item centre, in -half..+half. Example:
  	// range 728, offset 800 gives (1164 % 728) - 364 = 72. Passing -72 as the shift picks the next
  	// item.
  	float xcoord = m_currentAlbumOffset + 0.5f*m_pivot_range;
  	float half_pivot = (float)(0.5*m_pivot_range);
    float offset = (xcoord % m_pivot_range) - half_pivot;
    onTouchEnd(-offset, 0.0f);
  }
  protected void onTouchFling(
  				float xShift, float xVelocity
  			)
  {
  	// A positive velocity (finger moving right) targets the previous item, a negative one the
  	// next, counted from m_currentContentOffset. The result is clamped to 0..(size-1)*range.
  	// Example: with 4 items and range 728, the maximum is 2184.
  	m_targetAlbumOffset = ( ( xVelocity > 0.0f ? -1 : 1 ) + m_currentContentOffset )*m_pivot_range;
  	if (m_targetAlbumOffset < 0.0f ) {
  		m_targetAlbumOffset = 0.0f;
  	} else if (m_targetAlbumOffset > (m_contentList.size()-1)*m_pivot_range   ) {
  		m_targetAlbumOffset = (m_contentList.size()-1)*m_pivot_range;
  	}
  	m_animationRunnable.run();
  }
  protected void onTouchEnd(
  				float xShift, float xVelocity
  			)
  {
  	// A null list means there is nothing to snap to.
  	if (m_contentList == null) {
  		return;
  	}
  	// A positive shift targets the previous item, any other the next. Because
  	// m_currentContentOffset is not changed while dragging, the step is taken from the item shown
  	// before the drag.
  	m_targetAlbumOffset = ( ( xShift > 0.0f ? -1 : 1 ) + m_currentContentOffset )*m_pivot_range;
  	if (m_targetAlbumOffset < 0.0f ) {
  		m_targetAlbumOffset = 0.0f;
  	} else if (m_targetAlbumOffset > (m_contentList.size()-1)*m_pivot_range   ) {
  		m_targetAlbumOffset = (m_contentList.size()-1)*m_pivot_range;
  	}
  	m_animationRunnable.run();
  }
  protected void refreshAlbumView( float xShift )
  {
	  if (m_isAlbumViewDisabled || m_contentList == null) {
		  return;
	  }
    // Moves the carousel opposite to the finger at 75% of its travel. Example: a 100 px drag to
    // the right lowers the offset by 75. The result is clamped to the first and last items.
    m_currentAlbumOffset -= xShift * 0.75;
    if (m_currentAlbumOffset < 0.0f) {
      m_currentAlbumOffset = 0.0f;
    } else if (m_currentAlbumOffset > (m_contentList.size()-1)*m_pivot_range) {
      m_currentAlbumOffset = (m_contentList.size()-1)*m_pivot_range;
    }
    refreshAlbums();
  }
  protected void animateAlbumView( float targetOffset )
  {
	  if (m_isAlbumViewDisabled || m_contentList == null) {
		  return;
	  }
    // Converts an item index to pixels. Example: index 3 with range 728 targets 2184, clamped to
    // the last item.
    m_targetAlbumOffset = m_pivot_range*targetOffset;
    if (m_targetAlbumOffset < 0.0f) {
      m_targetAlbumOffset = 0.0f;
    } else if (m_targetAlbumOffset > (m_contentList.size()-1)*m_pivot_range) {
      m_targetAlbumOffset = (m_contentList.size()-1)*m_pivot_range;
    }
    m_animationRunnable.run();
  }

  protected void refreshAlbums()
  {
    if (m_isAlbumViewDisabled) {
		  return;
	  }
  	// offset is the distance from the nearest item centre. The side images grow up to 1.33x as the
  	// carousel moves toward them, while the centre stays at 1.33x. Example: offset -182 with half
  	// 364 gives a previous-image scale of 1 + 0.33*0.5 = 1.165.
  	float xcoord = m_currentAlbumOffset + 0.5f*m_pivot_range;
  	float half_pivot = (float)(0.5*m_pivot_range);
    float offset = (xcoord % m_pivot_range) - half_pivot;

    float prev_scale = 1.0f + Math.max(0, 0.33f * (-offset) / (half_pivot));
    float curr_scale = 1.33f;
    float next_scale = 1.0f + Math.max(0, 0.33f * (offset) / (half_pivot));

    int prev_x = (int)(m_prev_pivot - offset - m_albumSize_small*0.5*prev_scale);
    int curr_x = (int)(m_curr_pivot - offset - m_albumSize_small*0.5*curr_scale);
    // Left and right margins move in opposite directions by the same offset, so the centre image
    // shifts sideways without being stretched.
    int curr_x_rev = (int)(m_curr_pivot + offset - m_albumSize_small*0.5*curr_scale);
  	int next_x = (int)(m_next_pivot + offset - m_albumSize_small*0.5*next_scale);
  	RelativeLayout.LayoutParams currParams = (RelativeLayout.LayoutParams) m_album_curr.getLayoutParams();
  	currParams.rightMargin  = curr_x_rev;
  	currParams.leftMargin   = curr_x;
  	currParams.height       = (int)(m_albumSize_small*curr_scale);
  	currParams.width        = (int)(m_albumSize_small*curr_scale);
    m_album_curr.setLayoutParams(currParams);

  	RelativeLayout.LayoutParams prevParams = (RelativeLayout.LayoutParams) m_album_prev.getLayoutParams();
  	prevParams.leftMargin = prev_x;
  	prevParams.height     = (int)(m_albumSize_small*prev_scale);
  	prevParams.width      = (int)(m_albumSize_small*prev_scale);
    m_album_prev.setLayoutParams(prevParams);
  	RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) m_album_next.getLayoutParams();
  	nextParams.rightMargin = next_x;
  	nextParams.height     = (int)(m_albumSize_small*next_scale);
  	nextParams.width      = (int)(m_albumSize_small*next_scale);
    m_album_next.setLayoutParams(nextParams);

    refreshAlbumViews();
    // Within 5 px of an item centre, the carousel counts as settled: the text is filled, and for
    // non-LBS stations the centre is reset to the playing content.
    if (Math.abs(offset) < 5.0f) {
    	refreshAlbumText();
    	if( m_station.getStationClass() != StationClass.LBS ) {
    		changeToLatestPlay();
    	}
    }
  }
  /**
   * Moves the carousel straight to the manager's index, with no animation. A negative index
   * becomes 0. An index past the end leaves the offset unchanged but still redraws.
   */
  private void refreshAlbumOffset()
  {
	  if (m_isAlbumViewDisabled || m_contentList == null) {
		  return;
	  }
	  m_currentContentOffset = AhaManager.getInstance().getCurrentContentIndex();
	  if (m_currentContentOffset < 0) {
		  m_currentContentOffset = 0;
	  }
	  if (m_currentContentOffset >= 0  && m_currentContentOffset < m_contentList.size()) {
		  m_currentAlbumOffset = (float)(m_currentContentOffset*1.0f*m_pivot_range);
      }
      refreshAlbums();
  }
  /**
   * Scales by the larger view side over the larger image side, then shrinks the view along the
   * image's shorter side. Example: a 400x400 view with a 200x100 image gives scale 2 and half_diff
   * 100, so the height becomes 200. Tall images shrink the width instead and widen both side
   * margins to keep the image centred.
   */
  private void fitAspectRatio(ImageView view, Bitmap img)
  {
	  float view_width  =  view.getLayoutParams().width;
	  float view_height =  view.getLayoutParams().height;
	  int img_width  =  img.getWidth();
	  int img_height =  img.getHeight();
	  // 1. find constraining dimension
	  float scale = Math.max(view_width, view_height) / (float) Math.max(img_width, img_height);
	  // 2. shrink the view to the image's aspect ratio
	  if (img_width != img_height) {
		  if (img_width > img_height) {
              float half_diff  = ((img_width * scale) - (img_height * scale)) / 2.0f;
              RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
              params.height = (int)(params.height - 2.0f*half_diff);
              view.setLayoutParams(params);
          }
          else if (img_width < img_height) {
        	  float half_diff  = ((img_height * scale) - (img_width * scale)) / 2.0f;
        	  RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
              params.width = (int)(params.width - 2.0f*half_diff);
        	  params.leftMargin = (int)(params.leftMargin + half_diff);
        	  params.rightMargin = (int)(params.rightMargin + half_diff);
        	  view.setLayoutParams(params);
          }
	  }
	  view.setImageBitmap(img);
  }
  /**
   * Works out the centre item from the offset and loads the centre, previous and next images. Each
   * uses the content image URL when it is non-empty, otherwise the station icon. A slot outside
   * the list is cleared and hidden. Downloads are started on the calling thread.
   */
  private void refreshAlbumViews()
  {
	  if (m_isAlbumViewDisabled) {
		  return;
	  }
	  float xcoord = m_currentAlbumOffset + 0.5f*m_pivot_range;
	  int curr = (int)(xcoord/m_pivot_range);
	  int prev = curr - 1;
	  int next = curr + 1;

	  if (curr >= 0 && curr < m_contentList.size()) {
	    	final Content theContent = m_contentList.get(curr);
	    	m_album_curr.setVisibility(View.VISIBLE);
			// URL Validation
			String iconURL;
					if ( theContent.getContentImageURL() != null &&
							theContent.getContentImageURL().toString().length() > 0 ) {
						iconURL = theContent.getContentImageURL().toString();
					} else {
						iconURL = m_station.getStationDescription().getIconURL();
					}
			if (iconURL != null) {
				Log.w("ImageDownloader", "url is not null");

				final String url = iconURL;
				Runnable runnable = new Runnable() {
					public void run() {
						ImageDownloader.getInstance().downloadAndFit(url, m_album_curr);
					}
				};
				runnable.run();
			}
		} else {
			Log.w("ImageDownloader", "url is null");
			m_album_curr.setImageBitmap(null);
			m_album_curr.setVisibility(View.INVISIBLE);
		}
		if (prev >= 0 && prev < m_contentList.size()) {
			final Content theContent	 	 = m_contentList.get(prev);
			m_album_prev.setVisibility(View.VISIBLE);
			String prevIconURL;
			if ( theContent.getContentImageURL() != null &&
					theContent.getContentImageURL().toString().length() > 0 ) {
				prevIconURL = theContent.getContentImageURL().toString();
			} else {
				prevIconURL = m_station.getStationDescription().getIconURL();
			}
			if (prevIconURL != null) {
				final String url = prevIconURL;
				Runnable runnable = new Runnable() {
					public void run() {
						ImageDownloader.getInstance().downloadAndFit(url, m_album_prev);
					}
				};
				runnable.run();
			}
		} else {
			  m_album_prev.setImageBitmap(null);
			  m_album_prev.setVisibility(View.INVISIBLE);
		}
		  if (next >= 0 && next < m_contentList.size()) {
		    final Content theContent	 	 = m_contentList.get(next);
		    m_album_next.setVisibility(View.VISIBLE);
			// URL Validation
			String iconURL;
					if ( theContent.getContentImageURL() != null &&
							theContent.getContentImageURL().toString().length() > 0 ) {
						iconURL = theContent.getContentImageURL().toString();
					} else {
						iconURL = m_station.getStationDescription().getIconURL();
					}
			if (iconURL != null) {
				final String url = iconURL;
				Runnable runnable = new Runnable() {
					public void run() {
						ImageDownloader.getInstance().downloadAndFit(url, m_album_next);
					}
				};
				runnable.run();
			}
		  } else {
			  m_album_next.setImageBitmap(null);
			  m_album_next.setVisibility(View.INVISIBLE);
		  }
  }
  /**
   * Fills the text for m_currentContentOffset, not for the drag position. LBS items show the
   * content's relevance info. Other items show their published time, translated with the SDK's
   * locale. The explicit label follows the item's flag.
   */
  private void refreshAlbumText()
  {
	  if (m_isAlbumViewDisabled) {
			  return;
		  }
	    if (m_currentContentOffset >= 0 && m_currentContentOffset < m_contentList.size()) {
	    	final Content theContent	 	 = m_contentList.get(m_currentContentOffset);
	    	m_albumView_title.setVisibility(View.VISIBLE);
	    	m_albumView_description.setVisibility(View.VISIBLE);
	    	m_albumView_created.setVisibility(View.VISIBLE);
	    	m_albumView_partnerlogo.setVisibility(View.VISIBLE);
	    	m_albumView_title.setText(theContent.getTitle());
	    	m_albumView_description.setText(theContent.getDescription1());
	    	String relevanceInfo;
	    	if ( m_station.getStationClass() == StationClass.LBS) {
	    		relevanceInfo = theContent.getRelevanceInfo();
	    	} else {
	    		relevanceInfo = ContentImplHelper.getTranslatedTimeRelevanceInfo(com.tallatix.java.sdk.impl.ProtocolTransactionManager.getInstance().getLocale(), theContent.getPublishedTime());
	    	}
	    	m_albumView_created.setText(relevanceInfo);
	    	URL logoURL = m_station.getStationProviderImageUrl();
	    	if (logoURL != null)
	    		ImageDownloader.getInstance().download(logoURL.toString(), m_albumView_partnerlogo);
	    	if (theContent.getIsExplicit()) {
	    		m_albumView_explicit.setVisibility(View.VISIBLE);
	    	} else {
	    		m_albumView_explicit.setVisibility(View.INVISIBLE);
	    	}
	    } else {
	    	m_albumView_title.setVisibility(View.INVISIBLE);
	    	m_albumView_description.setVisibility(View.INVISIBLE);
	    	m_albumView_created.setVisibility(View.INVISIBLE);
	    	m_albumView_partnerlogo.setVisibility(View.INVISIBLE);
	    	m_albumView_explicit.setVisibility(View.INVISIBLE);
	    }
}
  /**
   * Uses the manager's current content instead of the carousel position, so it can put the playing
   * item's image and text back after a swipe. When no content is current, nothing changes.
   */
  private void changeToLatestPlay() {
	  com.ralvivia.utils.HIRLog.debug(TAG, "playbackUpdate changeToLatestPlay");
    Content currContent           = AhaManager.getInstance().getCurrentContent();
    if( currContent != null ) {
    	String iconURL = null;
			if (currContent != null && 
				currContent.getContentImageURL() != null && currContent.getContentImageURL().toString().length() > 0 )
				iconURL = currContent.getContentImageURL().toString();
			else
				iconURL = m_station.getStationDescription().getIconURL();
			
    	final String url = iconURL;
    	if( iconURL != null ) {
    		Runnable run = new Runnable() {
    			public void run() {
    				com.ralvivia.utils.HIRLog.debug(TAG, "playbackUpdate changeToLatestPlay about to call download");
    				ImageDownloader.getInstance().downloadAndFit(url,m_album_curr);
    			}
    		};
    		run.run();
    	}
    	m_albumView_title.setText(currContent.getTitle());
    	m_albumView_description.setText(currContent.getDescription1());
    	String relevanceInfo = ContentImplHelper.getTranslatedTimeRelevanceInfo(com.tallatix.java.sdk.impl.ProtocolTransactionManager.getInstance().getLocale(), currContent.getPublishedTime());
    	m_albumView_created.setText(relevanceInfo);
    }
  }

  /**
   * onScroll measures each move against its own stored previous event, not distanceX. The first
   * call of a gesture uses the down event e1. onFling clears the stored event so the next gesture
   * starts fresh.
   */
  class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
  	private MotionEvent m_prev_event = null;
      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
      {
      	if (m_prev_event == null) {
      		m_prev_event = MotionEvent.obtain(e1);
      	}
      	m_isScrolling = true;
      	// Passes the finger's travel since the last event. Example: from x=300 to x=320 passes 20,
      	// which lowers the offset by 15.
      	refreshAlbumView(e2.getX()-m_prev_event.getX());
      	m_prev_event = MotionEvent.obtain(e2);
      	return true;
      }
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
      {
      	m_prev_event = null;
          boolean result = false;
          try {
              // Fast flings step one item by velocity sign. Slower ones snap using the total drag
              // from down to up. Any exception leaves result false.
              if ( Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY ) {
                  onTouchFling(e2.getX() - e1.getX(), velocityX);
              } else {
              	onTouchEnd(e2.getX() - e1.getX(), velocityX);
              }
              result = true;
          } catch (Exception e) {
          }
          return result;
      }
  }

  /**
   * Returns to the station list with CLEAR_TOP, so activities above it are dropped, and closes
   * this screen.
   */
  public void goBack() {
    Intent intent = new Intent();
    intent.setClass(getApplicationContext(), MyStationsActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
    startActivity(intent);
      finish();
  }
	/**
	 * Polls every 600 ms until the manager's current station has at least one item or the task is
	 * cancelled. onPostExecute then runs on the UI thread and reloads the list.
	 */
	private class ContentListUpdate extends AsyncTask<String, Void, Boolean> {
		 
		protected Boolean doInBackground(String... args) {
			// wait until the current station has content
			while( !isCancelled() && AhaManager.getInstance().getCurrentStation().getContentList().size() <= 0 ) {
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					// The interrupt from cancel(true) lands here. The loop then sees isCancelled
					// and exits.
					e.printStackTrace();
				}
			}
			return true;
		}
		 
		@Override
		protected void onPostExecute(Boolean result)  {
			contentListUpdate();
		}
	}
	/**
	 * With no active connection, shows a one-button alert whose OK only dismisses it. Nothing
	 * retries afterwards.
	 */
	private void checkNetworkState() {
		if (!isNetworkAvailable()) {
	    	AlertDialog dialog = new AlertDialog.Builder(this)
	        	.setMessage(this.getString(R.string.error_no_network_message))
	  	        .setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
	  	    	          @Override
	  	    	          public void onClick(DialogInterface dialog, int which) {
	  	    	        	dialog.dismiss();
	  	    	          }
	  	          })
	  	        .create();
	        dialog.show();
		}
	}
    /**
     * Returns true only when an active network exists and is connected or connecting. No active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
