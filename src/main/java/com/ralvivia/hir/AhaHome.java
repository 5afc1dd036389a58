/*
 * Shows the signed-in station screen: a searchable station list, a bar with the current station
 * and track and play/pause, like and dislike controls, and buttons that open web pages for
 * managing stations and presets. onCreate wires every view and listener once. onResume registers
 * for playback updates and either refreshes the screen directly or first requests a session update
 * behind a modal progress dialog; onPause unregisters. Station data is pulled from the AhaManager
 * singleton into m_stations, filtered by the search text into m_filteredStations, and that
 * filtered list backs the StationListAdapter. A tapped row is mapped back to its index in the
 * unfiltered list before playback starts, and a Bluetooth connection opens LockScreen.
 */
package com.ralvivia.hir;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.ralvivia.hir.bluetooth.BluetoothConnectionService;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hir.manager.TrackingManager;
import com.ralvivia.hir.view.HIRProgressDialog;
import com.ralvivia.hir.view.StationListAdapter;
import com.ralvivia.utils.ImageDownloader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Listens to three sources: BluetoothConnectionService calls connected/disconnected, the station
 * adapter calls onStationListChange, and AhaManager calls playbackUpdate, which moves to the UI
 * thread before touching views.
 */
public class AhaHome extends Activity implements BluetoothConnectionService.ConnectionListener,
		StationListAdapter.StationListChangeListener, AhaManager.PlaybackUpdateListener {
	/**
	 * The only message code m_handler handles; posting it rebuilds the station lists on the
	 * handler's thread.
	 */
	private static final int	 	REFRESH_STATIONS	 	= 0;
	private static final String 	AUTOPAIR_DEVICE_NAME 	= "HandsFreeLink";
	private BluetoothAdapter 		m_bluetoothAdapter 		= null;
	private StationListAdapter 		m_stationAdapter		= null;
	private ImageButton		   		m_playButton		  	= null;
	private LinearLayout			m_playButtonFrame		= null;
	private LinearLayout			m_likeButtonFrame       = null;
	private ImageButton		   		m_likeButton            = null;
	private LinearLayout			m_dislikeButtonFrame	= null;
	private ImageButton		   		m_dislikeButton         = null;
	private TextView				m_contentTitle			= null;
	private TextView			    m_stationTitle          = null;
	private ListView				m_stationsListView		= null;
	private Button 					m_addStationButton		= null;
	private Button 					m_editStationButton		= null;
	private LinearLayout			m_settingsButtonFrame	= null;
	private ImageButton		    	m_settingsButton        = null;
	private ImageButton 		    m_navBackButton         = null;
	private ImageButton				m_navRightButton        = null;
	private EditText				m_searchBar             = null;
	/**
	 * Last search text applied; refreshStations reuses it so that reloading the source lists keeps
	 * the current filter.
	 */
	private String 					m_filterText         	= new String();
	/**
	 * Rows shown by the list view. The adapter holds this same instance, so filterStationList
	 * clears and refills it in place; assigning a new list here would not reach the adapter.
	 */
	private ArrayList<Station> 		m_filteredStations  	= new ArrayList<Station>();
	private ArrayList<Station> 		m_filteredFaveStations 	= new ArrayList<Station>();		
	/**
	 * Unfiltered stations from AhaManager. Row clicks map back to an index in this list, which is
	 * the index that getStationForIndex and playStation take.
	 */
	private List<Station> 			m_stations 				= null;
	private List<Station> 			m_faveStations 			= null;		
	/**
	 * Station the bar refers to; reloaded from AhaManager in onResume, updateOperationBar and
	 * updateStationLists, and set to the tapped station in startPlayStation.
	 */
	private Station					m_station 				= null;		
	/**
	 * Set before opening the station or preset manager pages so the next onResume requests a
	 * session update; being static, it is not tied to one instance of the screen.
	 */
	public static boolean 			SHOULD_REFRESH_SESSION 	= false;
	/**
	 * When true as a session update finishes, the current station is restarted instead of the
	 * usual list refresh, and the flag is cleared.
	 */
	private static boolean 			m_checkAuthState 		= false;
	private HIRProgressDialog	   	m_dialog 				= null;
	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, so session
	 * callbacks that post REFRESH_STATIONS get updateStationLists run on that thread.
	 */
	private Handler 				m_handler               = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_STATIONS:
				updateStationLists();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a session the screen has nothing to show, so it closes before any view is set
		// up.
		if (AhaManager.getInstance().getAhaSession() == null) {
			finish();
		} else {
			m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// The title shows the app's version name; if the package lookup fails, the default
			// title stays.
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				setTitle("HIR " +packageInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
			}
			setContentView(com.ralvivia.hondalink.R.layout.my_stations);
			m_searchBar = (EditText) findViewById(R.id.searchBar_editText);
			// Every keystroke refilters the list, reading the text from the field rather than from
			// s.
			m_searchBar.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					applyFilterStations(m_searchBar.getText().toString());
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			m_searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// Search, Go and Done only hide the keyboard and log the search, because
					// filtering already happened while typing; other actions return false and keep
					// their default handling.
					if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE){
						InputMethodManager imm = (InputMethodManager)getSystemService(
							      Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(m_searchBar.getWindowToken(), 0);
							handled = true;
							TrackingManager.getInstance().trackClick("SEARCH STATIONS ON AHA HOME", "AHA");
					}
					return handled;
				}
			});
			
			
			
			m_faveStations = AhaManager.getInstance().getFavoriteStations();
			m_stations = AhaManager.getInstance().getStations();
			m_stationsListView = (ListView)findViewById(R.id.ahaStationList);
			m_stationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a_parent, View a_view, int a_position, long a_id) {
					// The position is within the filtered list, so the station is taken from the
					// adapter and its index in the full list is what playback uses; with a filter,
					// the second row might be index 7 of m_stations. indexOf gives -1 if the
					// station is not in m_stations.
					Station theStation = m_stationAdapter.getItem(a_position);
					int stationIndex = m_stations.indexOf(theStation);
					startPlayStation(stationIndex);
				}
			});
			m_stationsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// While the list moves, the adapter is told it is scrolling; once idle the
					// flag clears and notifyDataSetChanged rebinds the rows drawn while it was
					// set.
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						m_stationAdapter.setIsScrolling(true);
					} else {
						m_stationAdapter.setIsScrolling(false);
						m_stationAdapter.notifyDataSetChanged();
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
			m_editStationButton = (Button)findViewById(R.id.editStationButton);
			m_editStationButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
				TrackingManager.getInstance().trackPageLoad("EDIT STATIONS LIST", "AHA", "CONTENT");
					// The flag makes onResume fetch a session update on return, so whatever
					// changed in the page shows in the rebuilt lists.
					SHOULD_REFRESH_SESSION = true;
				final String managerUrl = AhaManager.getInstance().getAhaSession().getSettings().getPresetsManagerUrl();
				
				Intent intent = new Intent(AhaHome.this,WebViewActivity.class);		
				Bundle b = new Bundle();
				b.putString("URL", managerUrl);
				// The presets page also gets disable_back, which the add-station page below does
				// not.
				intent.putExtra("disable_back", true);
				intent.putExtra("disable_horizontal", true);
				intent.putExtras(b);
				startActivity(intent);
				}
				});
			m_addStationButton = (Button)findViewById(R.id.addStationButton);
			m_addStationButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
				TrackingManager.getInstance().trackPageLoad("ADD STATIONS LIST", "AHA", "CONTENT");
				SHOULD_REFRESH_SESSION = true;
				final String managerUrl = AhaManager.getInstance().getAhaSession().getSettings().getStationManagerUrl();		
				Intent intent = new Intent(AhaHome.this,WebViewActivity.class);		
				Bundle b = new Bundle();
				b.putString("URL", managerUrl);
				intent.putExtra("disable_horizontal", true);
				intent.putExtras(b);
				startActivity(intent);
				}
				});
				
			m_stationTitle = (TextView)findViewById(R.id.stationTitle);
			m_contentTitle = (TextView)findViewById(R.id.contentTitle);
			m_playButton = (ImageButton)findViewById(R.id.playButton);
			m_playButton.setOnClickListener(new ImageButton.OnClickListener() {
				public void onClick(View v) {
					// The icon is not changed here; updateOperationBar picks play or pause from
					// the playback state.
					AhaManager.getInstance().playPause();
				}
			});
				
			m_playButtonFrame = (LinearLayout)findViewById(R.id.playButtonFrame);
			m_likeButtonFrame = (LinearLayout)findViewById(R.id.likeButtonFrame);
			m_likeButton = (ImageButton)findViewById(R.id.likeButton);
			m_likeButton.setOnClickListener(new ImageButton.OnClickListener() {
				public void onClick(View v) {
					final Content curr = AhaManager.getInstance().getCurrentContent();
					if (curr != null) {
						// Dims the button as pressed feedback; refreshLikeDislike restores alpha
						// 255 when the request answers, whatever the response status.
						m_likeButton.setAlpha(100);
						curr.requestContentLikeAction(new Content.CallbackContentLikeAction() {
						
							@Override
							public void onContentLikeActionResponse(Content content, ResponseStatus status) {
								refreshLikeDislike(content);
							}
					});
					}
				}
			});
			
			
			m_dislikeButtonFrame = (LinearLayout)findViewById(R.id.dislikeButtonFrame);
			m_dislikeButton = (ImageButton)findViewById(R.id.dislikeButton);
			m_dislikeButton.setOnClickListener(new ImageButton.OnClickListener() {
				public void onClick(View v) {
					final Content curr = AhaManager.getInstance().getCurrentContent();
					if (curr != null) {
						// Same dimming as for like; the response also ends in refreshLikeDislike,
						// which redraws both icons.
						m_dislikeButton.setAlpha(100);
						curr.requestContentDislikeAction( new Content.CallbackContentDislikeAction() {
						
							@Override
							public void onContentDislikeActionResponse(Content content, ResponseStatus status) {
								refreshLikeDislike(content);
							}
					});
					}
				}
			});
			
			
			// Dims on press and restores only on cancel; ACTION_UP is left alone so the button
			// stays dimmed until the rating request returns. Returning false lets the click
			// listener still fire.
			m_likeButton.setOnTouchListener(new ImageButton.OnTouchListener() {  
			    public boolean onTouch(View v, MotionEvent event) {  
			        ImageButton button = (ImageButton)v;
			        switch(event.getAction())  
			        {
			            case MotionEvent.ACTION_DOWN:  
			                button.setAlpha(100);
			                v.invalidate();  
			                break;  
			            case MotionEvent.ACTION_CANCEL:  
			                button.setAlpha(255);
			                v.invalidate();  
			                break;  
			        }  
			        return false;  
			    }  
			});
			
			m_dislikeButton.setOnTouchListener(new ImageButton.OnTouchListener() {  
			    public boolean onTouch(View v, MotionEvent event) {  
			        ImageButton button = (ImageButton)v;
			        switch(event.getAction())  
			        {
			            case MotionEvent.ACTION_DOWN:  
			                button.setAlpha(100);
			                v.invalidate();  
			                break;  
			            case MotionEvent.ACTION_CANCEL:  
			                button.setAlpha(255);
			                v.invalidate();  
			                break;  
			        }  
			        return false;  
			    }  
			});
			// This frame is hidden on every updateOperationBar call, so the settings button below
			// is normally not reachable.
			m_settingsButtonFrame = (LinearLayout)findViewById(R.id.albumListButtonFrame);
			m_settingsButton = (ImageButton)findViewById(R.id.settingsButton);
			m_settingsButton.setOnClickListener(new ImageButton.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AhaHome.this,WebViewActivity.class);		
					Bundle b = new Bundle();
					b.putString("URL", m_station.getConfigUrl().toString());
					intent.putExtras(b);
					startActivity(intent);
				}
			});
			
			m_navBackButton = (ImageButton)findViewById(R.id.navLeftButton);
			// The back arrow logs out, the same as the hardware back key in onKeyDown.
			m_navBackButton.setOnClickListener(new ImageButton.OnClickListener() {
				public void onClick(View v) {
					logout();
				}
			});
			
			m_navRightButton = (ImageButton)findViewById(R.id.navRightButton);
			m_navRightButton.setImageResource(R.drawable.settings_button);
			m_navRightButton.setOnClickListener(new ImageButton.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AhaHome.this,AhaSettings.class);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (m_bluetoothAdapter != null) {
			Set<BluetoothDevice> bondDevices = m_bluetoothAdapter.getBondedDevices();
			Iterator<BluetoothDevice> deviceIter = bondDevices.iterator();
			while (deviceIter.hasNext()) {
				BluetoothDevice device = deviceIter.next();
				if (AUTOPAIR_DEVICE_NAME.equalsIgnoreCase(device.getName())) {
				}
			}
			getSharedPreferences("HIR_PREFS", MODE_PRIVATE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with addPlaybackUpdateListener in onResume, so playback updates only reach this
		// screen while it is in front.
		AhaManager.getInstance().removePlaybackUpdateListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TrackingManager.getInstance().trackPageLoad("AHA HOME", "AHA", "CONTENT");
		AhaManager.getInstance().addPlaybackUpdateListener(this);
		m_station = AhaManager.getInstance().getCurrentStation();
		// The flag is cleared at once, so only the first resume after visiting a manager page
		// triggers the update.
		if (SHOULD_REFRESH_SESSION){
			SHOULD_REFRESH_SESSION = false;
			// Any dialog left from an earlier refresh is dismissed before a new one replaces it,
			// so at most one shows; it cannot be cancelled, and the user waits for the session
			// callback.
			if (m_dialog != null){
				m_dialog.dismiss();
			}
			m_dialog = HIRProgressDialog.show(this, null,null);
			m_dialog.setCancelable(false);
			AhaManager.getInstance().getAhaSession().requestSessionUpdate(new Session.CallbackSessionUpdate() {
			
				@Override
				public void onSessionUpdateResponse(Session session, ResponseStatus responseStatus) {
					if(m_dialog != null) {
						m_dialog.dismiss();
						m_dialog = null;
					}
					// In this branch the current station is played again from a cleared state
					// unless it still requires external authorization; the bar is refreshed but
					// the lists are not.
					if(m_checkAuthState){
						m_checkAuthState = false;
						m_station = AhaManager.getInstance().getCurrentStation();
						if(m_station != null && m_station.getExternalAppState() != StationAuthState.REQUIRED){
							AhaManager.getInstance().setCurrentStation(null);
							AhaManager.getInstance().playAhaStation(m_station);
							updateOperationBar();
						}
					}
					else{
						// If playback was running, the last station is started again against the
						// updated session. The list rebuild is posted through m_handler rather
						// than called here, so it runs on the handler's thread.
						if (AhaManager.getInstance().isPlaying()) {
							AhaManager.getInstance().playLastStation();
						}
						m_station = AhaManager.getInstance().getCurrentStation();
						m_handler.sendMessage(m_handler.obtainMessage(REFRESH_STATIONS));
					}
				}
			});

		}else {
			// No session update is needed, so the bar and lists are refreshed straight away from
			// AhaManager's current data.
			updateOperationBar();
			updateStationLists();
		}
		
		// state 3: device connected to the car
		if (BluetoothConnectionService.getInstance().getState() == BluetoothConnectionService.STATE_CONNECTED){
			// While connected, the lock screen is opened on every resume; otherwise a dialog warns
			// when there is no network.
			Intent startIntent = new Intent(getApplicationContext(), LockScreen.class);
			startActivity(startIntent); 
		} else {
			checkNetworkState();
		}
	}

/**
 * Picks the like and dislike icons for the content's rating: the selected variant for the side
 * matching LIKE or DISLIKE, unselected otherwise. Icon URLs come from the station description,
 * each falling back to a fixed default, and a failed download falls back to a bundled drawable.
 * Downloads are called on the caller's thread; only the view update is posted to the UI thread,
 * which also restores full alpha after the press dimming. Does nothing without a station or
 * content.
 */
protected void refreshLikeDislike(Content content) {
		if(m_station!=null && content != null){
			LikeStatus status = content.getLikeStatus(); 
			String defaultLikeURL  =  "http://wss.ahanet.net/action/like_unpressed.png";
			String defaultLikePressedURL  =  "http://wss.ahanet.net/action/like_pressed.png";
			String defaultdisLikeURL  =  "http://wss.ahanet.net/action/dislike_unpressed.png";
			String defaultdisLikePressedURL  =  "http://wss.ahanet.net/action/dislike_pressed.png";
			String likeURL         = null;
			String likePressedURL  = null;
			String dislikeURL      = null;
			String dislikePressedURL = null;
			// Without a description all four URLs stay null and the defaults below are used.
			StationDescription stationDescription = m_station.getStationDescription();
			if(stationDescription != null){
				likeURL         = m_station.getStationDescription().getLikeIconURL(m_station);  
				likePressedURL  = m_station.getStationDescription().getLikeSelectedIconURL(m_station); 
				dislikeURL      = m_station.getStationDescription().getDislikeIconURL(m_station);
				dislikePressedURL      = m_station.getStationDescription().getDislikeSelectedIconURL(m_station);   
			}
			likeURL         = likeURL!=null ? likeURL : defaultLikeURL;  
			likePressedURL  = likePressedURL!=null ? likePressedURL : defaultLikePressedURL; 
			dislikeURL      = dislikeURL!=null ? dislikeURL : defaultdisLikeURL;
			dislikePressedURL      = dislikePressedURL!=null ? dislikePressedURL :  defaultdisLikePressedURL; 
			final Bitmap fLikeImage;
			final Bitmap fDislikeImage;
			Bitmap likeImage = null;
			Bitmap dislikeImage = null;
			// For example, LIKE shows the selected thumbs-up with the plain thumbs-down; any
			// status other than LIKE or DISLIKE shows both plain.
			if(status.equals(LikeStatus.DISLIKE)){
				likeImage = ImageDownloader.getInstance().download(likeURL);
				dislikeImage = ImageDownloader.getInstance().download(dislikePressedURL);
				if(likeImage  == null) likeImage = BitmapFactory.decodeResource(getResources(),
	                     R.drawable.hl_aha_android_rating_icon_thumbsup);
				if(dislikeImage  == null) dislikeImage = BitmapFactory.decodeResource(getResources(),
	                     R.drawable.hl_aha_android_rating_icon_thumbsdown_selected);
			}
			else if(status.equals(LikeStatus.LIKE)){
				likeImage = ImageDownloader.getInstance().download(likePressedURL);
				dislikeImage = ImageDownloader.getInstance().download(dislikeURL);
				if(likeImage  == null) likeImage = BitmapFactory.decodeResource(getResources(),
	                     R.drawable.hl_aha_android_rating_icon_thumbsup_selected);
				if(dislikeImage  == null) dislikeImage = BitmapFactory.decodeResource(getResources(),
	                     R.drawable.hl_aha_android_rating_icon_thumbsdown);
			}
			else{	
				likeImage = ImageDownloader.getInstance().download(likeURL);
				dislikeImage = ImageDownloader.getInstance().download(dislikeURL);
				if(likeImage  == null) likeImage = BitmapFactory.decodeResource(getResources(),
	                     R.drawable.hl_aha_android_rating_icon_thumbsup);
				if(dislikeImage  == null) dislikeImage = BitmapFactory.decodeResource(getResources(),
	                     R.drawable.hl_aha_android_rating_icon_thumbsdown);
			}
			// Final copies are needed so the anonymous Runnable can read the chosen bitmaps.
			fLikeImage = likeImage;
			fDislikeImage = dislikeImage;
			this.runOnUiThread(new Runnable() {
			
				@Override
				public void run() {
				m_likeButton.setAlpha(255);
				m_dislikeButton.setAlpha(255);
				if (fLikeImage != null) {
					m_likeButton.setImageBitmap(fLikeImage);
				}
				if (fDislikeImage != null) {
					m_dislikeButton.setImageBitmap(fDislikeImage);
				}
            }}); 	
		}
	}
	/**
	 * Rebuilds the now-playing bar from AhaManager's current station, playback state and content,
	 * and resets m_station on the way. The play frame only shows with a current station; pause is
	 * shown while buffering or playing, play in every other state. The like and dislike frames
	 * each show only when the content offers that action (availability other than NA), and the
	 * icons are refreshed when either is offered.
	 */
	protected void updateOperationBar() {
		m_station = AhaManager.getInstance().getCurrentStation();
		if (m_station != null) {
			String title = "";
			StationDescription stationDescription = m_station.getStationDescription();
			if (stationDescription != null) {
					title = stationDescription.getTitleName();	
				}	
				m_stationTitle.setText(title);
				m_playButtonFrame.setVisibility(View.VISIBLE);
			
				PlaybackState playbackState = AhaManager.getInstance().getAhaPlaybackState();
				if ((playbackState != PlaybackState.PLAYBACK_STATE_BUFFERING) &&
						(playbackState != PlaybackState.PLAYBACK_STATE_PLAYING)) {
					m_playButton.setImageResource(R.drawable.play_button);
				} else {
					m_playButton.setImageResource(R.drawable.pause_button);
				}
		       } else {
			m_stationTitle.setText("");
			m_playButtonFrame.setVisibility(View.GONE);		
		}
		final Content theContent = AhaManager.getInstance().getCurrentContent();
		if (theContent != null) {
			m_contentTitle.setText(theContent.getTitle());
		} else {
			m_contentTitle.setText("");
		}
		if((theContent != null) && (theContent.getActionDefinition(ContentAction.LIKE).getAvailability() != ActionAvailability.NA || theContent.getActionDefinition(ContentAction.DISLIKE).getAvailability() != ActionAvailability.NA) ){
			
			// The Runnable is invoked directly, not posted, so refreshLikeDislike, including its
			// downloads, runs on this thread before the frames below are shown.
			Runnable runner = new Runnable () 
			{

				@Override
				public void run() {
					refreshLikeDislike(theContent);
				}
				
			};
			runner.run();
		}
		if((theContent != null) && (theContent.getActionDefinition(ContentAction.LIKE).getAvailability() != ActionAvailability.NA)){
			m_likeButtonFrame.setVisibility(View.VISIBLE);
		}else{
			m_likeButtonFrame.setVisibility(View.GONE);
		}
		if((theContent != null) && (theContent.getActionDefinition(ContentAction.DISLIKE).getAvailability() != ActionAvailability.NA)){
			m_dislikeButtonFrame.setVisibility(View.VISIBLE);
		}else{
			m_dislikeButtonFrame.setVisibility(View.GONE);
		}
		// The settings frame is hidden whatever the station.
		m_settingsButtonFrame.setVisibility(View.GONE);
	}

	/**
	 * Reloads both lists and the current station, refreshes the bar, then builds a new adapter
	 * over m_filteredStations. On the first call the filter runs before any adapter exists, so
	 * filterStations skips the notify; refreshStations then refilters with the same text and
	 * notifies the new adapter. Also registers this activity as the Bluetooth connection listener.
	 */
	protected void updateStationLists() {
		m_stations = AhaManager.getInstance().getStations();
		m_faveStations = AhaManager.getInstance().getFavoriteStations();
		m_station = AhaManager.getInstance().getCurrentStation();
		updateOperationBar();
		applyFilterStations(m_searchBar.getText().toString());
		m_stationAdapter = new StationListAdapter(this, m_filteredStations);
		m_stationsListView.setAdapter(m_stationAdapter);
		m_stationAdapter.setListListener(this);
		refreshStations();
		BluetoothConnectionService.getInstance().setConnectionListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is cleared only if it is still this activity, so a listener set later by
		// another object is left in place.
		if (BluetoothConnectionService.getInstance().getConnectionListener() == this) {
			BluetoothConnectionService.getInstance().setConnectionListener(null);
		}
		if (m_dialog != null){
			m_dialog.dismiss();
			m_dialog = null;			
		}
	}

	@Override
	public void connected() {
		// A car connection while this screen is registered opens the lock screen, as onResume does
		// for an existing connection.
		Intent startIntent = new Intent(getApplicationContext(), LockScreen.class);
		startActivity(startIntent); 	
	}

	@Override
	public void disconnected() {
	}

	@Override
	public void onStationListChange() {
		// Reloads both lists from AhaManager and refilters with the current text; the adapter
		// itself is kept.
		m_faveStations = AhaManager.getInstance().getFavoriteStations();
		m_stations = AhaManager.getInstance().getStations();
		refreshStations();
	}

	/**
	 * Asks for the best enabled provider for coarse accuracy with no altitude, bearing or power
	 * needs. If none is found or it is disabled, a dialog offers the location settings and false
	 * is returned at once, without waiting for the user's choice.
	 */
	private boolean checkLocationsEnabled() {
	    boolean enabled = true;
	    LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		Criteria locationCritera = new Criteria();
		locationCritera.setAccuracy(Criteria.ACCURACY_COARSE);
		locationCritera.setAltitudeRequired(false);
		locationCritera.setBearingRequired(false);
		locationCritera.setCostAllowed(true);
		locationCritera.setPowerRequirement(Criteria.NO_REQUIREMENT);
		String providerName = locationManager.getBestProvider(locationCritera, true);
		if (providerName == null ||  !locationManager.isProviderEnabled(providerName)) {
				AlertDialog d = new AlertDialog.Builder(this)
			      .setMessage(getResources().getString(R.string.error_no_location))
			      .setNeutralButton(R.string.Settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					    startActivity(myIntent);						
					}
				  }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					  
				  }).create();
			        d.show();  
			        enabled = false;
			}
		return enabled;
	}
	
	private void refreshStations() {
		// Reuses the stored text, so reloading the lists keeps what the user typed.
		filterStations(m_filterText);
	}

	private void clearStationFilter() {
	    filterStations(new String());
	}

	private void applyFilterStations(String filterText) {
	    filterStations(filterText);
	}

	private void filterStations(String filterText) {
	    // The text is stored before filtering so later refreshStations calls apply the same
	    // filter.
	    m_filterText = filterText;
	    filterStationList(m_filteredStations, m_stations, m_filterText);
	    if (m_stationAdapter != null) {
	        m_stationAdapter.notifyDataSetChanged();
	    }
	}

	/**
	 * Case-insensitive substring match on each station's title, where an empty filter keeps all.
	 * Stations without a description are dropped even with an empty filter, and a null source
	 * leaves the list empty. For example, filter "Jazz" keeps "Smooth jazz FM" but not "Rock 101".
	 */
	private void filterStationList(ArrayList<Station> filtered, List<Station> source, String filterText) {
        filtered.clear();
	    if (source != null) {
		    for (Station station : source) {
	            if (station.getStationDescription() != null) {
			        if (filterText.equals("") || station.getStationDescription().getTitleName().toLowerCase().contains(filterText.toLowerCase())) {
			            filtered.add(station);
			         }
	            }
	        }
	    }
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean retval;
	// Back is consumed (true) and turned into a logout, so the key never reaches the default
	// handling.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		retval = true;
		logout();
	} else {
		retval = super.onKeyDown(keyCode, event);
	}
	return retval;
    }
    protected void logout() {
    // The session is logged out before onBackPressed closes this screen.
    AhaManager.getInstance().ahaLogout();
    onBackPressed();
    }
	
	private void startPlayStation(int stationIndex) {
		// updateOperationBar below moves m_station to the station that plays now; the location
		// check is for the tapped one.
		Station station = AhaManager.getInstance().getStationForIndex(stationIndex);
		m_station = station;
		if(m_station != null){
			
			
			// The tracking referrer depends on whether the tapped station is also among the
			// favorites.
			if(m_faveStations.contains(m_station))
				
			TrackingManager.getInstance().setInternalReferrer("STARRED STATIONS");
			else
			TrackingManager.getInstance().setInternalReferrer("STATION LIST");
			
			TrackingManager.getInstance().trackPageLoad("STATION - "+ m_station.getStationDescription().getTitleName().toUpperCase(), "AHA", "CONTENT");
			updateOperationBar();
			// Location-based (LBS) stations need a location provider; if checkLocationsEnabled
			// fails, its dialog is showing and nothing plays.
			if (station == null || (station.getStationClass() != StationClass.LBS || checkLocationsEnabled())) {
				// On success the content list opens with the same full-list index; on failure the
				// rows and bar are redrawn to match whatever AhaManager now reports.
				if (AhaManager.getInstance().playStation(stationIndex)) {
					Intent intent = new Intent(AhaHome.this, AhaContentListView.class);
					Bundle b = new Bundle();
					b.putInt("stationIndex", stationIndex);
					intent.putExtras(b);
					startActivity(intent);
				} else {
					if (m_stationAdapter != null) {
						m_stationAdapter.notifyDataSetChanged();
					}
					updateOperationBar();
				}

			}
		}
			
	}
	@Override
	public void playbackUpdate() {
		// Called by AhaManager; the bar update is posted to the UI thread because it touches
		// views.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateOperationBar();
				        }}); 	
	}
	
	private void checkNetworkState() {
		// Only warns; nothing is blocked or retried when the network is missing.
		if (!isNetworkAvailable()) {
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setMessage(getString(R.string.error_no_network_message))
			.setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			dialog.show();
		}
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // A connecting network counts as available, so the warning shows only when there is no
	    // active network or it is neither connected nor connecting.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
}
