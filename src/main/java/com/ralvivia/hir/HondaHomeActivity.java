/*
 * Home screen for the audio service. On creation it checks the stored token, the logged-in user
 * name and whether a session exists, and either sends the user to the setup (sign-in) screen or
 * the session screen and finishes, or builds the home UI and wires its buttons. Between onResume
 * and onPause the activity is registered as a playback listener, and each update redraws the
 * operation bar on the UI thread. onResume either refreshes the session behind a progress dialog,
 * when the static SHOULD_REFRESH_SESSION flag was set by the add-station button or the Back key,
 * or redraws directly. A Bluetooth connection sends the user to the lock screen.
 */
package com.ralvivia.hir;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.ralvivia.hir.bluetooth.BluetoothConnectionService;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hir.manager.TrackingManager;
import com.ralvivia.hir.view.HIRProgressDialog;
import com.ralvivia.hir.view.StationListAdapter;
import com.ralvivia.utils.HIRLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class HondaHomeActivity extends Activity implements BluetoothConnectionService.ConnectionListener,
	StationListAdapter.StationListChangeListener, AhaManager.PlaybackUpdateListener {
	/**
	 * Message code for m_handler, posted from the session-update callback so the station lists are
	 * reloaded through the handler.
	 */
	private static final int REFRESH_STATIONS = 0;
	/**
	 * Static, so it outlives this activity instance; it is set before opening the add-station
	 * screen and on Back, and the next onResume reads and clears it.
	 */
	public static boolean SHOULD_REFRESH_SESSION = false;
	/**
	 * Compared case-insensitively with the name of each bonded device in onStart.
	 */
	private static final String AUTOPAIR_DEVICE_NAME = "HandsFreeLink";
	private BluetoothAdapter m_bluetoothAdapter = null;
	private StationListAdapter m_stationAdapter = null;
	private ListView m_stationsListView; 
	/**
	 * Filter last applied by filterStations; refreshStations reapplies it. An empty filter passes
	 * every station that has a description.
	 */
	private String m_filterText = new String();
	private Button m_addStationButton;
	private Button m_myStationButton;
	private Button m_NearByButton;
	/**
	 * Snapshots of the manager's lists, re-read by updateStationLists and onStationListChange;
	 * m_faveStations decides which referrer tag is tracked when a station is played.
	 */
	private List<Station> m_faveStations;
	private List<Station> m_stations;
	/**
	 * Output buffers for filterStationList, cleared and refilled on every pass.
	 */
	private ArrayList<Station> m_filteredFaveStations = new ArrayList<Station>();
	private ArrayList<Station> m_filteredStations = new ArrayList<Station>();
	private ImageButton m_navLeftButton;
	private LinearLayout m_navRightContainer;
	private LinearLayout m_navLeftContainer;
	private TextView m_stationTitle;
	private TextView m_contentTitle;
	private ImageButton m_playButton;
	private LinearLayout m_playButtonFrame;
	private ImageButton m_dislikeButton;
	private LinearLayout m_dislikeButtonFrame;
	private ImageButton m_likeButton;
	private LinearLayout m_likeButtonFrame;
	private ImageButton m_gotoAlbumButton;
	private ImageButton m_settingsButton;
	private LinearLayout m_settingsButtonFrame;
	private ImageButton m_navBackButton;
	/**
	 * Most paths re-read this from the manager before using it.
	 */
	private Station m_station = null;
	/**
	 * Static; when true, the session-update callback restarts the current station instead of
	 * resuming playback, and then resets the flag.
	 */
	private static boolean m_checkAuthState = false;
	/**
	 * Non-cancelable progress dialog shown while a session update runs; the update callback or
	 * onDestroy dismisses it.
	 */
	private HIRProgressDialog m_dialog = null;
	
    /**
     * Routes the user to the right screen first and only builds the home UI when a session exists,
     * a token is stored and no logout is pending. Each redirect path calls finish so that this
     * screen is not left under the new one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// The layout is set before any early finish, and set again before the views are looked up.
		setContentView(com.ralvivia.hondalink.R.layout.honda_home);
		
		// Without a session the block below finishes this activity and returns after starting an
		// activity, so the session check that follows does not start a second one.
		if (BluetoothConnectionService.getInstance().getState() == BluetoothConnectionService.STATE_CONNECTED)
		{
			// Bluetooth path: with no stored token the setup screen opens with the sign-in URL,
			// and if the token was saved for a user other than the one logged in, the setup screen
			// opens again; otherwise the session screen opens.
			SharedPreferences settings = getSharedPreferences("HIR_PREFS", MODE_PRIVATE);
			String ahaToken = settings.getString("keyAhaToken", null);
			String loginUsername = settings.getString("keyUsername", null);
			String tokenSavedForUser = settings.getString("keyTokenUsername", null);
			HIRLog.debug("HondaHomeActivity", "bluetooth ahatoken, loginusername, tokensavedname ::" + (ahaToken == null ? "null" : "***") + " " + loginUsername +" "+tokenSavedForUser);
			Intent i = null;
			if (ahaToken == null){
				i = new Intent(this, AhaSetupActivity.class);
				// addLocaleToURLString appends a locale parameter, so the sign-in page matches the
				// device language and the stored country.
				i.putExtra("URL", addLocaleToURLString("https://authl1.ahanet.net/OauthService/authenticate_dialog?redirect_uri=com.ralvivia.hondalink.hir://authenticationSuccess&partner_id=YOUR_PARTNER_ID"));
			}
			else if (tokenSavedForUser != null && !tokenSavedForUser.equals(loginUsername)){
				//account is different, token needs to be refreshed.
				i = new Intent(this, AhaSetupActivity.class);
				i.putExtra("URL", addLocaleToURLString("https://authl1.ahanet.net/OauthService/authenticate_dialog?redirect_uri=com.ralvivia.hondalink.hir://authenticationSuccess&partner_id=YOUR_PARTNER_ID"));
			}
			else{
				i = new Intent(this, AhaSessionActivity.class);
			}
			// The screen is started on every branch here; this activity stays alive only if a
			// session already exists, and then falls through to the checks below.
			startActivity(i);
			if (AhaManager.getInstance().getAhaSession() == null) {
				finish();
				return;
			}
			
		}
		
		// No session yet: a stored token leads to the session screen, a missing token leads to the
		// setup screen with the localized sign-in URL.
		if (AhaManager.getInstance().getAhaSession() == null)
		{
			SharedPreferences settings = getSharedPreferences("HIR_PREFS", MODE_PRIVATE);
			String ahaToken = settings.getString("keyAhaToken", null);
			String loginUsername = settings.getString("keyUsername", null);
			String tokenSavedForUser = settings.getString("keyTokenUsername", null);
			HIRLog.debug("HondaHomeActivity", "ahamanager ahatoken, loginusername, tokensavedname ::" + (ahaToken == null ? "null" : "***") + " " + loginUsername +" "+tokenSavedForUser);
			Intent i = null;
			if (ahaToken == null){
				i = new Intent(this, AhaSetupActivity.class);
				Bundle b = new Bundle();
		    	String url = "https://authl1.ahanet.net/OauthService/authenticate_dialog?redirect_uri=com.ralvivia.hondalink.hir://authenticationSuccess&partner_id=YOUR_PARTNER_ID";
		    	url = addLocaleToURLString(url);
		    	b.putString("URL", url);
		    	i.putExtras(b);
			}
			else{
				i = new Intent(this, AhaSessionActivity.class);
			}
			// The logout flag is cleared before leaving. commit writes synchronously, so the next
			// screen cannot read a stale flag.
			settings.edit().remove("keyLoggedOut").commit();
			
			startActivity(i);
			finish();
		}
		
		else{
			HIRLog.debug("HondaHomeActivity", "ahamanager was not null");
			// reLoginAha means leave for another screen instead of building the UI.
			// ahaTokenWasNull keeps keyLoggedOut in place when the redirect is caused by a missing
			// token rather than by a logout.
			boolean reLoginAha=false;
			SharedPreferences settings = getSharedPreferences("HIR_PREFS", MODE_PRIVATE);
			String ahaToken = settings.getString("keyAhaToken", null);
			String loginUsername = settings.getString("keyUsername", null);
			String tokenSavedForUser = settings.getString("keyTokenUsername", null);
			boolean ahaTokenWasNull=false;
			HIRLog.debug("HondaHomeActivity", "ahamanager ahatoken, loginusername, tokensavedname ::" + (ahaToken == null ? "null" : "***") + " " + loginUsername +" "+tokenSavedForUser);
			Intent i = null;
			if (ahaToken == null){
				HIRLog.debug("HondaHomeActivity", "ahamanager 1");
				i = new Intent(this, AhaSetupActivity.class);
				Bundle b = new Bundle();
		    	String url = "https://authl1.ahanet.net/OauthService/authenticate_dialog?redirect_uri=com.ralvivia.hondalink.hir://authenticationSuccess&partner_id=YOUR_PARTNER_ID";
		    	url = addLocaleToURLString(url);
		    	b.putString("URL", url);
		    	i.putExtras(b);
		    	reLoginAha = true;
		    	ahaTokenWasNull = true;
			}
			else{
				HIRLog.debug("HondaHomeActivity", "ahamanager 2");
				i = new Intent(this, AhaSessionActivity.class);
				// A logout recorded in preferences while a session is still live ends that
				// session, and the user then goes to the session screen.
				boolean loggedOut = settings.getBoolean("keyLoggedOut", false);
				if(loggedOut){
					HIRLog.debug("HondaHomeActivity", "ahamanager 3");
					AhaManager.getInstance().ahaLogout();
					reLoginAha=true;
				}
			}
			if(reLoginAha){
				HIRLog.debug("HondaHomeActivity", "ahamanager 4");
				if(!ahaTokenWasNull)
					settings.edit().remove("keyLoggedOut").commit();
				startActivity(i);
				finish();
			}
			else{
		
		
				// This is null on devices without Bluetooth; onStart checks for that before using
				// it.
				m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();			
				try
				{
					// The window title becomes "HIR " plus the package version name; if the
					// package lookup fails, the default title stays.
					PackageInfo pack = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
					String ver = pack.versionName;
					this.setTitle("HIR "+ver);
				}
				catch (PackageManager.NameNotFoundException e)
				{
				}
				
				 setContentView(com.ralvivia.hondalink.R.layout.honda_home);
				
				
			     // These are read before any list refresh so the click handlers below can check
			     // favorites.
			     m_faveStations = AhaManager.getInstance().getFavoriteStations();
			     m_stations = AhaManager.getInstance().getStations();
			     
			    m_addStationButton = (Button) findViewById(R.id.addStationButton);
			    m_addStationButton.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{	
						TrackingManager.getInstance().trackPageLoad("ADD STATIONS LIST", "AHA", "CONTENT");
						
						// Makes the onResume that follows the return from the add-station screen
						// request a session update, so newly added stations show up.
						SHOULD_REFRESH_SESSION = true;
						
						// Assumes a session exists, which onCreate has ensured on this path.
						String url = AhaManager.getInstance().getAhaSession().getSettings().getStationManagerUrl();
						Intent intent = new Intent(HondaHomeActivity.this, AddStationActivity.class);
				    	Bundle b = new Bundle();
				    	b.putString("URL", url);
				    	intent.putExtra("disable_horizontal", true);
				    	intent.putExtra("title_text", HondaHomeActivity.this.getResources().getString(com.ralvivia.hondalink.R.string.stations_add_station_button));
				    	intent.putExtras(b);
				    	HondaHomeActivity.this.startActivity(intent);
					}
				});
				
				m_stationTitle = (TextView) findViewById(R.id.stationTitle);
				m_contentTitle = (TextView) findViewById(R.id.contentTitle);
	
				m_playButton = (ImageButton) findViewById(R.id.playButton);
				// The button only asks the manager to toggle playback; its image changes later
				// through playbackUpdate, not here.
				m_playButton.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							HIRLog.debug("HondHomeActivity", "onclick called for playbutton! playstatus=" +  AhaManager.getInstance().getAhaPlaybackState());
							//start playing
							AhaManager.getInstance().playPause();
							HIRLog.debug("HondHomeActivity", "onclick called for playbutton!, playPause called! " +  AhaManager.getInstance().getAhaPlaybackState());
							
				
							
						}
				});
				m_playButtonFrame = (LinearLayout) findViewById(R.id.playButtonFrame);
				
				m_navRightContainer = (LinearLayout) findViewById(R.id.navRight);
				// The right navigation area is hidden, and the left one becomes the settings
				// button.
				m_navRightContainer.setVisibility(View.GONE);
	
				m_navLeftButton = (ImageButton) findViewById(R.id.navLeftButton);
				m_navLeftContainer = (LinearLayout) findViewById(R.id.navLeft);
				m_navLeftContainer.setVisibility(View.VISIBLE);
				
				m_navLeftButton.setImageResource(R.drawable.settings_button);
				m_navLeftButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
					{
						Intent intent = new Intent(HondaHomeActivity.this, AhaSettings.class);
						HondaHomeActivity.this.startActivity(intent);
					}
				});
				m_myStationButton = (Button)findViewById(com.ralvivia.hondalink.R.id.buttonMyStations);
				m_myStationButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
					{
						Intent intent = new Intent(HondaHomeActivity.this, MyStationsActivity.class);
						HondaHomeActivity.this.startActivity(intent);
					}
				});
				// Plays the manager's current station and opens its content list. With no current
				// station nothing happens. For a location-based (LBS) station with location off, a
				// dialog appears and nothing plays. If playStationForId fails, the list and the
				// bar are refreshed instead.
				m_gotoAlbumButton = (ImageButton)findViewById(com.ralvivia.hondalink.R.id.gotoAlbumButton);
				m_gotoAlbumButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
					{
						m_station = AhaManager.getInstance().getCurrentStation();
						if (m_station != null) 
						{
							if (m_faveStations.contains(m_station)) {
								TrackingManager.getInstance().setInternalReferrer("STARRED STATIONS");
							}
							else {
								TrackingManager.getInstance().setInternalReferrer("STATION LIST");
							}
							// The tracked page name is the upper-cased title, or just "STATION - "
							// when the station has no description.
							TrackingManager.getInstance().trackPageLoad("STATION - " + (m_station.getStationDescription() != null ? m_station.getStationDescription().getTitleName().toUpperCase() : ""), "AHA", "CONTENT");
							updateOperationBar();
							if ((m_station != null) && (m_station.getStationClass() == StationClass.LBS) && !checkLocationsEnabled())
							{
								return;
							}
							// The id from the manager is passed to the content list under the key
							// "stationIndex".
							int stationId = AhaManager.getInstance().getStationId(m_station);
							if (AhaManager.getInstance().playStationForId(stationId))
							{
								 Intent intent = new Intent(HondaHomeActivity.this, AhaContentListView.class);
								 Bundle b = new Bundle();
								 b.putInt("stationIndex", stationId);
								 intent.putExtras(b);
				        
								 HondaHomeActivity.this.startActivity(intent);
							}
							else
							{
								if (m_stationAdapter != null)
								{
									m_stationAdapter.notifyDataSetChanged();
								}
								updateOperationBar();
							}
						}
					}
				});
				m_NearByButton = (Button)findViewById(com.ralvivia.hondalink.R.id.buttonNearBy);
				m_NearByButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
					{
						Intent intent = new Intent(HondaHomeActivity.this, NearByActivity.class);
						HondaHomeActivity.this.startActivity(intent);
					}
				});
			}
		}
    }
    
    /**
     * If nothing is playing, a background thread calls playPause, then calls it again up to 5 more
     * times, one second apart, while the state stays STOPPED. For example, if the first call
     * reaches PLAYING, the loop never runs; if the state stays STOPPED, the thread gives up after
     * about five seconds. Running off the UI thread keeps these sleeps from freezing the screen.
     */
    @Override
    public void onStart()
    {
    	super.onStart();
    	if (m_bluetoothAdapter != null)
    	{
    		Set<BluetoothDevice> bondDevices = m_bluetoothAdapter.getBondedDevices();
    		Iterator<BluetoothDevice> deviceIter = bondDevices.iterator();
    		while (deviceIter.hasNext())
    		{
    			BluetoothDevice device = deviceIter.next();
    			if (AUTOPAIR_DEVICE_NAME.equalsIgnoreCase(device.getName()))
    			{
    			}
    		}
    		SharedPreferences settings = getSharedPreferences("HIR_PREFS", MODE_PRIVATE);
    	}
    	Thread thread = new Thread() {
    		public void run() {
    			if (!AhaManager.getInstance().isPlaying())
				{
					//start playing
					AhaManager.getInstance().playPause();
					int counter = 0;
					while ((counter < 5) && (AhaManager.getInstance().getAhaPlaybackState() == PlaybackState.PLAYBACK_STATE_STOPPED))
					{
						AhaManager.getInstance().playPause();
						counter++;
						try {
							sleep(1000);
						}
						catch (InterruptedException e) {
						}
					}
				}
    		}
    	};
    	thread.start();
    }
    
    /**
     * Paired with the registration in onResume, so playback updates are not delivered while this
     * screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AhaManager.getInstance().removePlaybackUpdateListener(this);
    }
    
   
	@Override
    protected void onResume() {
        super.onResume();
    	 
    	TrackingManager.getInstance().trackPageLoad("AHA HOME", "AHA", "CONTENT");
		AhaManager.getInstance().addPlaybackUpdateListener(this);
		
		// The station is read before the refresh decision, so both branches start from the
		// manager's current state.
		m_station = AhaManager.getInstance().getCurrentStation();
		if (SHOULD_REFRESH_SESSION) {
			SHOULD_REFRESH_SESSION = false;
			// Any earlier dialog is dismissed first, so only one progress dialog is ever visible.
			if (m_dialog != null) {
    			m_dialog.dismiss();
    		}
    		m_dialog = HIRProgressDialog.show(this, null, null);
    		m_dialog.setCancelable(false);
    		// When the session update answers, the dialog is closed. Then either the current
    		// station is restarted (in the auth-check case), or the last station is replayed if
    		// something is playing, or playback is toggled. A REFRESH_STATIONS message then
    		// reloads the lists through m_handler, which was created with the activity and runs on
    		// the main thread.
    		AhaManager.getInstance().getAhaSession().requestSessionUpdate(new Session.CallbackSessionUpdate() {
				public void onSessionUpdateResponse(final Session session, final ResponseStatus status) {
					if (HondaHomeActivity.this.m_dialog != null) {
		    			HondaHomeActivity.this.m_dialog.dismiss();
		    			HondaHomeActivity.this.m_dialog = null;
		    		}
					if (m_checkAuthState) {
						m_checkAuthState = false;
						m_station = AhaManager.getInstance().getCurrentStation();
						if ((m_station != null) && (m_station.getExternalAppState() != StationAuthState.REQUIRED)) {
							// The current station is cleared and then the same station is played
							// again, but only when its external auth state is not REQUIRED.
							AhaManager.getInstance().setCurrentStation(null);
							AhaManager.getInstance().playAhaStation(m_station);
							updateOperationBar();
						}
					}
					else {
						if (AhaManager.getInstance().isPlaying()) {
							AhaManager.getInstance().playLastStation();
						}
						else {
							AhaManager.getInstance().playPause();
						}
						m_station = AhaManager.getInstance().getCurrentStation();
						m_handler.sendMessage(m_handler.obtainMessage(REFRESH_STATIONS));
					}
				}
			});
		}
		else {
			updateOperationBar();
			updateStationLists();	
		}
    
		// When Bluetooth is connected, every resume brings up the lock screen; otherwise the user
		// is only warned if there is no network.
		if (BluetoothConnectionService.getInstance().getState() == BluetoothConnectionService.STATE_CONNECTED)
		{
			Intent intent = new Intent(getApplicationContext(), LockScreen.class);
			startActivity(intent);
		}
		else {
			checkNetworkState();
		}
		
    }

    /**
     * Redraws the operation bar. With a current station, it shows the title (empty if there is no
     * description) and the play frame; the pause image shows while buffering or playing, and the
     * play image otherwise. Without a station, the title is cleared and the frame hidden. The
     * content title comes from the manager's current content, or is empty if there is none.
     */
    protected void updateOperationBar()
	{	
    	m_station = AhaManager.getInstance().getCurrentStation();
		if (m_station != null)
		{
			String title = "";
			StationDescription stationDescription = m_station.getStationDescription();
			if (stationDescription != null)
			{
				title = stationDescription.getTitleName();
			}
			m_stationTitle.setText(title);
			m_playButtonFrame.setVisibility(View.VISIBLE);
			PlaybackState playbackState = AhaManager.getInstance().getAhaPlaybackState();	
			if ((playbackState == PlaybackState.PLAYBACK_STATE_BUFFERING) || (playbackState == PlaybackState.PLAYBACK_STATE_PLAYING) )
			{
				m_playButton.setImageResource(R.drawable.pause_button);
			}
			else
			{
				m_playButton.setImageResource(R.drawable.play_button);					
			}
		}
		else
		{
			m_stationTitle.setText("");
			m_playButtonFrame.setVisibility(View.GONE);
		}
		Content theContent = AhaManager.getInstance().getCurrentContent();
		if (theContent != null)
		{
			m_contentTitle.setText(theContent.getTitle());
		}
		else
		{
			m_contentTitle.setText("");
		}
	}

    
    /**
     * Reloads both lists and the station from the manager and redraws the bar. It also registers
     * this activity as the Bluetooth connection listener, so a later connect opens the lock
     * screen.
     */
    protected void updateStationLists()
    {
	    m_stations = AhaManager.getInstance().getStations();
	    m_faveStations = AhaManager.getInstance().getFavoriteStations();
	    m_station = AhaManager.getInstance().getCurrentStation();
	    updateOperationBar();	    
	    BluetoothConnectionService.getInstance().setConnectionListener(this);
    }
    
    @Override
    protected void onDestroy()
    {
		super.onDestroy();
    	
		    	// The listener is cleared only if it is still this instance, so one registered by
		    	// another screen is left alone.
		    	if(BluetoothConnectionService.getInstance().getConnectionListener() == this)
		    		BluetoothConnectionService.getInstance().setConnectionListener(null);
		    	
    	if(m_dialog != null){
			m_dialog.dismiss();
			m_dialog=null;
		}
    	
    }
    
    /**
     * Called by the Bluetooth service on connect; the lock screen is started through the
     * application context.
     */
    @Override
    public void connected()
    {
    	Intent intent = new Intent(getApplicationContext(), LockScreen.class);
		startActivity(intent);
    }
    
    @Override
    public void disconnected()
    {
    
    }

	/**
	 * Re-reads both lists and reapplies the current filter text to the station list.
	 */
	public void onStationListChange() {
		m_faveStations = AhaManager.getInstance().getFavoriteStations();
	    m_stations = AhaManager.getInstance().getStations();
	    refreshStations();
	}
	
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_STATIONS:
					updateStationLists();
					break;
			}
		}};
		
	/**
	 * Asks for the best enabled provider with coarse accuracy, no altitude or bearing, cost
	 * allowed and no power limit. If there is none, or it is disabled, it shows a dialog whose
	 * Settings button opens the location settings and returns false at once; the dialog does not
	 * block. Callers then return without playing.
	 */
	private boolean checkLocationsEnabled()
	{
		boolean locationsEnabled = true;
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria locationCritera = new Criteria();
		locationCritera.setAccuracy(Criteria.ACCURACY_COARSE);
		locationCritera.setAltitudeRequired(false);
		locationCritera.setBearingRequired(false);
		locationCritera.setCostAllowed(true);
		locationCritera.setPowerRequirement(Criteria.NO_REQUIREMENT);
		String providerName = locationManager.getBestProvider(locationCritera, true);
		if ((providerName == null) || !locationManager.isProviderEnabled(providerName))
		{
			locationsEnabled = false;
			 AlertDialog noGpsDialog = new AlertDialog.Builder(HondaHomeActivity.this)
				.setMessage(getResources().getString(R.string.error_no_location))
	        	.setNeutralButton(R.string.Settings, new DialogInterface.OnClickListener() {
	    		    public void onClick(DialogInterface dialog, int which) { 
	    		        Intent myIntent = new Intent( "android.settings.LOCATION_SOURCE_SETTINGS"); 
	    		        startActivity(myIntent);
	    		    }
		        })
		        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	            		dialog.dismiss();
	        		}
		        })
	        .create();
			noGpsDialog.show();
		}
		return locationsEnabled;
	}
	
	/**
	 * Reapplies the stored filter text, for example after the lists were reloaded.
	 */
	private void refreshStations()
	{
		filterStations(m_filterText);
	}
	
	private void clearStationFilter()
	{
		filterStations(new String());
	}
	
	private void applyFilterStations(String filter)
	{
		filterStations(filter);
	}
	
	/**
	 * Stores the filter so later refreshes reuse it; only the full station list is filtered into
	 * m_filteredStations.
	 */
	private void filterStations(String filter)
	{
		m_filterText = filter;
		filterStationList(m_filteredStations, m_stations, m_filterText);
	}
	
	/**
	 * Keeps the stations whose title contains the filter, ignoring case. A station with no
	 * description is dropped even when the filter is empty, and a null list gives an empty result.
	 * For example, the filter "rock" keeps "Classic ROCK" but drops a station with no description.
	 */
	private void filterStationList(ArrayList<Station> filteredStations, List<Station> stations, String filter)
	{
		filteredStations.clear();
		if (stations != null)
		{
			Iterator<Station> stationIterator = stations.iterator();
			while (stationIterator.hasNext())
			{
				Station station = stationIterator.next();
				if (station.getStationDescription() != null) 
				{
					if (filter.equals("") || (station.getStationDescription().getTitleName().toLowerCase().contains(filter.toLowerCase())))
					{
						filteredStations.add(station);
					}
				}
			}		
		}
	}
	
	/**
	 * The first Back press (repeat count 0) pauses playback if something is playing, sets the
	 * session-refresh flag and moves the task to the back instead of finishing, so the next
	 * onResume refreshes the session. Repeats while Back is held are consumed with no action;
	 * other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)  {
			if (AhaManager.getInstance().isPlaying())
				AhaManager.getInstance().playPause();
			SHOULD_REFRESH_SESSION = true;
			moveTaskToBack(true);
		}
		else
        {
            result = super.onKeyDown(keyCode, event);
        }
		return result;
	}

	/**
	 * Ends the session, then leaves the screen through the normal back navigation.
	 */
	protected void logout()
	{
		AhaManager.getInstance().ahaLogout();
		this.onBackPressed();
	}
	
	/**
	 * Like the album button, but the station is picked by list index and started with playStation.
	 * This path expects the station to have a description, because its title is upper-cased
	 * without a null check.
	 */
	private void startPlayStation(int stationIndex)
	{
		m_station = AhaManager.getInstance().getStationForIndex(stationIndex);
		if (m_station != null) 
		{
			if (m_faveStations.contains(m_station)) {
				TrackingManager.getInstance().setInternalReferrer("STARRED STATIONS");
			}
			else {
				TrackingManager.getInstance().setInternalReferrer("STATION LIST");
			}
			TrackingManager.getInstance().trackPageLoad("STATION - " + m_station.getStationDescription().getTitleName().toUpperCase(), "AHA", "CONTENT");
			updateOperationBar();
			if ((m_station != null) && (m_station.getStationClass() == StationClass.LBS) && !checkLocationsEnabled())
			{
				return;
			}
			if (AhaManager.getInstance().playStation(stationIndex))
			{
				Intent intent = new Intent(this, AhaContentListView.class);
				Bundle b = new Bundle();
				b.putInt("stationIndex", stationIndex);
				intent.putExtras(b);
				startActivity(intent);
			}
			else
			{
				updateOperationBar();
			}
		}
	}
	
	 /**
	  * runOnUiThread makes sure the view changes in updateOperationBar run on the UI thread,
	  * whatever thread the manager calls this from.
	  */
	 @Override
	 public void playbackUpdate() {
	 	this.runOnUiThread(new Runnable() {
	 		@Override
			public void run() {
	 			updateOperationBar();
	 		}
	 	});
	 }
	 
	 /**
	  * Shows a warning only; the screen stays usable when there is no network.
	  */
	 private void checkNetworkState() {
     	if (!isNetworkAvailable()) {
 			AlertDialog noNetworkDialog = new AlertDialog.Builder(HondaHomeActivity.this)
 	        .setMessage(getString(R.string.error_no_network_message))
 	        .setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
 	    		    public void onClick(DialogInterface dialog, int which) { 
 	    		        dialog.dismiss();
 	    		    }
 		    })
 	        .create();
 			noNetworkDialog.show();
 		 }
     }
 	
     /**
      * A network that is still connecting counts as available; with no active network the result
      * is false.
      */
     private boolean isNetworkAvailable() {
         ConnectivityManager connectivityManager 
               = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
         return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
     }
     
     /**
      * Uses the language of the default locale, and the country from the "countryCode" preference,
      * falling back to the locale's country. For Canada the locale becomes fr_CA if the language
      * contains "fr", and en otherwise. For example, French with "ca" stored gives
      * "&locale=fr_CA", and German with DE gives "&locale=de". The value is joined with "&", so
      * the URL must already have a query string.
      */
     private String addLocaleToURLString(String url)
     {
		String sLocale = Locale.getDefault().getLanguage();
		SharedPreferences settings = getSharedPreferences("HIR_PREFS", MODE_PRIVATE);
		String countryCode = settings.getString("countryCode", Locale.getDefault().getCountry());
		if (countryCode.equalsIgnoreCase("CA")) {
			if (!sLocale.contains("fr")) {
				sLocale = "en";
			}
			else {
				sLocale = "fr_CA";
			}
		}
		url += "&locale=" + sLocale;
		
    	return url;
    }

}
