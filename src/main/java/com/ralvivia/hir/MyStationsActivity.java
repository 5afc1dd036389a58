/*
 * Lists the stations of the current AhaManager session and lets the user start one, edit the list
 * on a web page or log out, with a bar showing the current station, content title and a play/pause
 * button. onCreate wires the views and finishes at once when there is no session; onResume
 * registers for playback updates and rebuilds the list, first requesting a session update when
 * returning from the edit page. onPause unregisters the playback listener, so updates arrive only
 * while the screen is in front. Station lists and the current station are re-read from AhaManager
 * on each refresh, so m_station is a cache of the manager's state. When the Bluetooth service
 * reports a connection, the screen hands over to LockScreen.
 */
package com.ralvivia.hir;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import android.view.View;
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

public class MyStationsActivity extends Activity
      implements BluetoothConnectionService.ConnectionListener, StationListAdapter.StationListChangeListener, 
      				AhaManager.PlaybackUpdateListener
{   
    /**
     * Message code handled by m_handler; it makes the handler rebuild the station lists on the
     * thread that owns the handler.
     */
    private static final int REFRESH_STATIONS = 0;
    private static boolean m_checkAuthState = false;
    /**
     * Set by the edit-stations button before it opens the web page, and read and cleared by the
     * next onResume. It is static so that onResume still sees it after the page is left, even if
     * this activity was recreated in between.
     */
    public static boolean SHOULD_REFRESH_SESSION = false;
    private static final String AUTOPAIR_DEVICE_NAME = "HandsFreeLink";
    
    private BluetoothAdapter m_bluetoothAdapter = null;
    private ListView m_stationsListView;
    private StationListAdapter m_stationAdapter = null;
    private EditText m_searchBar;
    private String m_filterText = new String();
    /**
     * Full station list from AhaManager, including LBS stations; list clicks map back into it with
     * indexOf.
     */
    private List<Station> m_stations;
    private List<Station> m_faveStations;
    private ArrayList<Station> m_filteredFaveStations = new ArrayList<Station>();
    /**
     * Backing list of the current adapter. It is cleared and refilled in place, so the adapter
     * only needs notifyDataSetChanged and not a new instance.
     */
    private ArrayList<Station> m_filteredStations = new ArrayList<Station>();
    private LinearLayout m_likeButtonFrame;
    private LinearLayout m_dislikeButtonFrame;
    private LinearLayout m_playButtonFrame;
    private ImageButton m_likeButton;
    private ImageButton m_dislikeButton;
    private ImageButton m_playButton;
    private ImageButton m_navBackButton;
    private ImageButton m_navRightButton;
    private ImageButton m_settingsButton;
    private LinearLayout m_settingsButtonFrame;
    private Button m_editStationButton;
    /**
     * Mostly holds the manager's current station, because updateOperationBar overwrites it on
     * every call.
     */
    private Station m_station = null;
    private TextView m_stationTitle;
    private TextView m_contentTitle;
    private ImageButton m_gotoAlbumButton;
    /**
     * Progress dialog shown during a session update. It is non-null only while an update is
     * pending; onResume and onDestroy dismiss it.
     */
    private HIRProgressDialog m_dialog = null;
    
    /**
     * A Handler made with no Looper argument is bound to the thread that builds the activity, so
     * REFRESH_STATIONS messages run updateStationLists there.
     */
    private Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            switch( msg.what ) {
                case REFRESH_STATIONS:
                {
                	updateStationLists();
                }
                break;
            }
        }
    };
   
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Without a session none of the station lists or settings below can be read, so the
        // activity ends before any view is set up.
        if (AhaManager.getInstance().getAhaSession() == null) {
            finish();
        }
        else {
            m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            
            // The title becomes "HIR " plus the version name; if the package cannot be looked up,
            // the default title stays.
            try {
            	PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                setTitle("HIR " + packageInfo.versionName);
            }
            catch (PackageManager.NameNotFoundException e) {
            	// do nothing
            }
            
            setContentView(com.ralvivia.hondalink.R.layout.my_stations);
    
            m_faveStations = AhaManager.getInstance().getFavoriteStations();
    
            m_stations = AhaManager.getInstance().getStations();
            m_stationsListView = (ListView)findViewById(R.id.ahaStationList);
            m_stationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	// The adapter shows only the filtered list, so a row position is not a station
                	// index; the station is looked up again in the full list to get the index that
                	// AhaManager expects.
                	Station theStation = m_stationAdapter.getItem(position);
                	int stationIndex = m_stations.indexOf(theStation);
                    startPlayStation(stationIndex);
                  }
            });
            
            m_stationsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    
                    // While the list is moving, the adapter is told it is scrolling; once the list
                    // is idle, a redraw lets rows that were drawn during the scroll be drawn in
                    // full.
                    if(scrollState != SCROLL_STATE_IDLE) {
                         m_stationAdapter.setIsScrolling(true);
                    }else{
                        m_stationAdapter.setIsScrolling(false);
                        m_stationAdapter.notifyDataSetChanged();
                    }
                }
                
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    
                }
            });
            
            m_stationTitle = (TextView) findViewById(R.id.stationTitle);
    
            m_contentTitle = (TextView) findViewById(R.id.contentTitle);
    
    
            m_playButton = (ImageButton) findViewById(R.id.playButton);
            m_playButton.setOnClickListener(new View.OnClickListener() {
    
    			@Override
    			public void onClick(View v) {
    				AhaManager.getInstance().playPause();
    			}
                
            });
    
            m_playButtonFrame = (LinearLayout)findViewById(R.id.playButtonFrame);
            
            m_navBackButton = (ImageButton)findViewById(R.id.navLeftButton);
            m_navBackButton.setOnClickListener(new View.OnClickListener() {
    
    			@Override
    			public void onClick(View v) {
    				logout();
    			}
                
            });
            
            // initialize the edit stations button
            m_navRightButton = (ImageButton) findViewById(R.id.navRightButton);
            m_navRightButton.setImageResource(R.drawable.edit_button);
            m_navRightButton.setOnClickListener(new View.OnClickListener() {
    
    			@Override
    			public void onClick(View v) {
    				// The flag makes onResume request a fresh session when the user comes back, so
    				// changes made on the presets page appear in the list.
    				TrackingManager.getInstance().trackPageLoad("EDIT STATIONS LIST", "AHA", "CONTENT");
    				SHOULD_REFRESH_SESSION = true;
                    String managerUrl = AhaManager.getInstance().getAhaSession().getSettings().getPresetsManagerUrl();
                    Intent intent = new Intent(MyStationsActivity.this, WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", managerUrl);
                    // The extras set the URL, turn off back and horizontal navigation and give the
                    // page the Aha title; the URL goes in through a Bundle merged by putExtras.
                    intent.putExtra("disable_back", true);
                    intent.putExtra("disable_horizontal", true);
                    intent.putExtra("title_text", getResources().getString(com.ralvivia.hondalink.R.string.aha));
                    intent.putExtras(bundle);
                    startActivity(intent);
    			}
                
            });
    
            m_gotoAlbumButton = (ImageButton)findViewById(com.ralvivia.hondalink.R.id.gotoAlbumButton);
            m_gotoAlbumButton.setOnClickListener(new View.OnClickListener() {
    
    			@Override
    			public void onClick(View v) {
    				// Opens the content list of the station that is playing now, with the same
    				// referrer, tracking and location check as a tap on a list row.
    				m_station = AhaManager.getInstance().getCurrentStation();
    				if (m_station != null) {
    					if (m_faveStations.contains(m_station)) {
    						TrackingManager.getInstance().setInternalReferrer("STARRED STATIONS");
    					} else {
    						TrackingManager.getInstance().setInternalReferrer("STATION LIST");
    					}
    					
    					TrackingManager.getInstance().trackPageLoad("STATION - " + (m_station.getStationDescription() != null ? m_station.getStationDescription().getTitleName().toUpperCase() : ""), "AHA", "CONTENT");
    					updateOperationBar();
    			    	// LBS stations need a location provider; any other class passes without
    			    	// the check. If location is off, a dialog is shown and nothing is played.
    			    	if (m_station == null || m_station.getStationClass() != StationClass.LBS || 
    			    			checkLocationsEnabled()) {
    						// Here the bundle key "stationIndex" carries the id from getStationId,
    						// whereas startPlayStation puts the list index under the same key.
    						int stationId = AhaManager.getInstance().getStationId(m_station);
    						if (AhaManager.getInstance().playStationForId(stationId)) {
    							Intent intent = new Intent(MyStationsActivity.this, AhaContentListView.class);
    							Bundle bundle = new Bundle();
    							bundle.putInt("stationIndex", stationId);
    							intent.putExtras(bundle);
    							startActivity(intent);
    						} else {
    							// When playback cannot start, the list and bar are redrawn to show
    							// the manager's actual state instead of opening the content
    							// screen.
    							if (m_stationAdapter != null) {
    								m_stationAdapter.notifyDataSetChanged();
    							}
    							updateOperationBar();
    						}
    			    	}
    				}        
    			}
                
            });
        }
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        
    	// getDefaultAdapter returns null on devices without Bluetooth, and the field also stays
    	// null when onCreate finished early for lack of a session.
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
    	
    	// Paired with the add in onResume, so the manager does not call updateOperationBar on a
    	// screen that is not in front.
    	AhaManager.getInstance().removePlaybackUpdateListener(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
        TrackingManager.getInstance().trackPageLoad("AHA HOME", "AHA", "CONTENT");

        AhaManager.getInstance().addPlaybackUpdateListener(this);
        
        m_station = AhaManager.getInstance().getCurrentStation();
    	
    	if (SHOULD_REFRESH_SESSION) {
            SHOULD_REFRESH_SESSION = false;
    
            // Any dialog still open from an earlier request is dismissed before a new one is
            // shown, so only one is ever referenced.
            if (m_dialog != null) {
                m_dialog.dismiss();
            }
            m_dialog = HIRProgressDialog.show(this, null, null);
            // The dialog cannot be cancelled, so the user waits until the session update callback
            // dismisses it.
            m_dialog.setCancelable(false);
            AhaManager.getInstance().getAhaSession().requestSessionUpdate(new Session.CallbackSessionUpdate() {
    
                @Override
                public void onSessionUpdateResponse(Session session,
                        ResponseStatus responseStatus) {
                    if (m_dialog != null) {
                        m_dialog.dismiss();
                        m_dialog = null;
                    }
                    if (m_checkAuthState) {
                        m_checkAuthState = false;
                        m_station = AhaManager.getInstance().getCurrentStation();
                        
                        if (m_station != null) {
                        	// A station whose external app authorisation is still REQUIRED is left
                        	// alone; any other is cleared as current and then played again, so
                        	// playback restarts under the updated session.
                        	if (m_station.getExternalAppState() != StationAuthState.REQUIRED) {
		                        AhaManager.getInstance().setCurrentStation(null);
		                        AhaManager.getInstance().playAhaStation(m_station);
		                        updateOperationBar();    
                        	}
                        }
                    } else {
                        // If something was playing before the update, the last station is started
                        // again so it continues under the refreshed session.
                        if (AhaManager.getInstance().isPlaying()) {
                            AhaManager.getInstance().playLastStation();
                        }
                        
                        m_station = AhaManager.getInstance().getCurrentStation();
                        
                        // Besides the direct updateStationLists call below, a message asks for a
                        // second rebuild on the handler's thread.
                        m_handler.sendMessage(m_handler.obtainMessage(REFRESH_STATIONS));
                    }
                    updateStationLists();
                }
            });
        } else {
        	updateOperationBar();
        	updateStationLists();
        } 
    	
    	// state 3: head unit connected
    	if (BluetoothConnectionService.getInstance().getState() == BluetoothConnectionService.STATE_CONNECTED) {
            Intent startIntent = new Intent(getApplicationContext(), LockScreen.class);
            startActivity(startIntent);
        } else {
        	checkNetworkState();
        }
    }
    
	/**
	 * Does nothing unless there is both a current station and content. The icon URLs come from the
	 * station description and stay null when it is missing.
	 */
	protected void refreshLikeDislike(Content content) {
		if (m_station != null) {
			if (content != null) {
				LikeStatus status = content.getLikeStatus();
				
            	String likeURL = null;
            	String likePressedURL = null;
            	String dislikeURL = null;
            	String dislikePressedURL = null;
            	
            	StationDescription stationDescription = m_station.getStationDescription();
            	if (stationDescription != null) {
                	likeURL = m_station.getStationDescription().getLikeIconURL(m_station);
                	likePressedURL = m_station.getStationDescription().getLikeSelectedIconURL(m_station);
                	dislikeURL = m_station.getStationDescription().getDislikeIconURL(m_station);
                	dislikePressedURL = m_station.getStationDescription().getDislikeSelectedIconURL(m_station);
            	} 
				
				Bitmap likeImage;
				Bitmap dislikeImage;
				
				// DISLIKE shows the normal like icon and the selected dislike icon, LIKE shows the
				// reverse, and any other status shows both normal icons. For example, for LIKE the
				// pair is (likePressedURL, dislikeURL).
				if (status.equals(LikeStatus.DISLIKE)) {
	    			likeImage = ImageDownloader.getInstance().download(likeURL);
	    			dislikeImage = ImageDownloader.getInstance().download(dislikePressedURL);
	    			// When a download gives no bitmap, a bundled drawable that matches the same
	    			// selected state takes its place.
	    			if (likeImage == null) {
	    				likeImage = BitmapFactory.decodeResource(getResources(), R.drawable.hl_aha_android_rating_icon_thumbsup);
	    			}
	    			
	    			if (dislikeImage == null) {
	    				dislikeImage = BitmapFactory.decodeResource(getResources(), R.drawable.hl_aha_android_rating_icon_thumbsdown_selected);
	    			}
				} else if (status.equals(LikeStatus.LIKE)) {
	    			likeImage = ImageDownloader.getInstance().download(likePressedURL);
	    			dislikeImage = ImageDownloader.getInstance().download(dislikeURL);
	    			if (likeImage == null) {
	    				likeImage = BitmapFactory.decodeResource(getResources(), R.drawable.hl_aha_android_rating_icon_thumbsup_selected);
	    			}
	    			
	    			if (dislikeImage == null) {
	    				dislikeImage = BitmapFactory.decodeResource(getResources(), R.drawable.hl_aha_android_rating_icon_thumbsdown);
	    			}
				} else {
	    			likeImage = ImageDownloader.getInstance().download(likeURL);
	    			dislikeImage = ImageDownloader.getInstance().download(dislikeURL);
	    			if (likeImage == null) {
	    				likeImage = BitmapFactory.decodeResource(getResources(), R.drawable.hl_aha_android_rating_icon_thumbsup);
	    			}
	    			
	    			if (dislikeImage == null) {
	    				dislikeImage = BitmapFactory.decodeResource(getResources(), R.drawable.hl_aha_android_rating_icon_thumbsdown);
	    			}
				}
				final Bitmap fLikeImage = likeImage;
				final Bitmap fDislikeImage = dislikeImage;
				
				// The downloads run on the calling thread; only the view changes are posted to the
				// UI thread, so this method can be called from a background thread.
				runOnUiThread(new Runnable() {
					public void run() {
		            	m_likeButton.setAlpha(255);
		            	m_dislikeButton.setAlpha(255);
						if (fLikeImage != null) {
		            		m_likeButton.setImageBitmap(fLikeImage);
		            	}
						if (fDislikeImage != null) {
		            		m_dislikeButton.setImageBitmap(fDislikeImage);
		            	}
					}
				});
			}
		}
	}
	

    /**
     * Re-reads the current station from AhaManager and updates m_station. A pause icon is shown
     * while buffering or playing and a play icon otherwise; the play frame is hidden when there is
     * no station.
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
            
        	PlaybackState playbackState =  AhaManager.getInstance().getAhaPlaybackState();
        	if (playbackState == PlaybackState.PLAYBACK_STATE_BUFFERING 
        			|| playbackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
        		m_playButton.setImageResource(R.drawable.pause_button);
        	} else {
        		m_playButton.setImageResource(R.drawable.play_button);
        	}
        } else {
            m_stationTitle.setText("");
            m_playButtonFrame.setVisibility(View.GONE);
        }
        
    	// The content title is updated whether or not there is a station, and is blank when there
    	// is no current content.
    	Content theContent = AhaManager.getInstance().getCurrentContent();
    	if (theContent != null) {
    		m_contentTitle.setText(theContent.getTitle());
    	} else {
    		m_contentTitle.setText("");
    	}
    }

    /**
     * Rebuilds the screen from AhaManager: the lists, the current station, the bar and a new
     * adapter over m_filteredStations. It also registers this activity as the Bluetooth connection
     * listener, so connected() runs while the screen is shown.
     */
    protected void updateStationLists() {
        m_stations = AhaManager.getInstance().getStations();
        m_faveStations = AhaManager.getInstance().getFavoriteStations();
        m_station = AhaManager.getInstance().getCurrentStation();
        
        updateOperationBar();
    
        filterNonLbsStations();
        
        m_stationAdapter = new StationListAdapter(this, m_filteredStations);
        m_stationsListView.setAdapter(m_stationAdapter);
        m_stationAdapter.setListListener(this);

        // refreshStations filters again and notifies the new adapter, which now exists, unlike
        // during the filter call above.
        refreshStations();

        BluetoothConnectionService.getInstance().setConnectionListener(this);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // The listener is cleared only if it is still this activity, so a listener registered
        // elsewhere in the meantime stays in place.
        if (BluetoothConnectionService.getInstance().getConnectionListener() == this) {
            BluetoothConnectionService.getInstance().setConnectionListener(null);
        }
        
        if (m_dialog != null) {
        	m_dialog.dismiss();
        	m_dialog = null;
        }
    }

    @Override
    public void connected() {
    	// A head unit connection moves the user to the lock screen, just as onResume does when the
    	// connection already exists.
    	Intent startIntent = new Intent(getApplicationContext(), LockScreen.class);
        startActivity(startIntent);
    }
    
    @Override
    public void disconnected() {
    	// do nothing
    }

    @Override
    public void onStationListChange() {
        // Reloads both lists and refilters when the adapter reports a change, then asks the list
        // view to redraw.
        m_faveStations = AhaManager.getInstance().getFavoriteStations();
        m_stations = AhaManager.getInstance().getStations();
        refreshStations();

        m_stationsListView.invalidate();
    }
    
    /**
     * Returns true when an enabled provider meets coarse accuracy with no altitude, bearing or
     * power demands. Otherwise it shows a dialog offering the location settings and returns false
     * at once, without waiting for the user, so the caller skips playback and the user has to tap
     * again after enabling location.
     */
    private boolean checkLocationsEnabled() {
    	boolean result = true;
    	
    	LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    	
    	Criteria locationCritera = new Criteria();
    	locationCritera.setAccuracy(Criteria.ACCURACY_COARSE);
    	locationCritera.setAltitudeRequired(false);
    	locationCritera.setBearingRequired(false);
    	locationCritera.setCostAllowed(true);
    	locationCritera.setPowerRequirement(Criteria.NO_REQUIREMENT);
    	
    	// getBestProvider is asked for enabled providers only, and isProviderEnabled checks the
    	// chosen one again.
    	String providerName = locationManager.getBestProvider(locationCritera, true);
    	if(providerName == null || !locationManager.isProviderEnabled(providerName)){
    		AlertDialog alertDialog  = new AlertDialog.Builder(this)
    		.setMessage(getResources().getString(R.string.error_no_location))
    		.setNeutralButton(R.string.Settings, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    						startActivity(myIntent);
    					}
    				})
    		.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss();
    					}
    				})
    		.create();
    		alertDialog.show();

    		result = false;
    	}
    	
    	return result;
    }

    /**
     * The list view shows only non-LBS stations; a refresh always applies that filter and not the
     * text filter.
     */
    private void refreshStations() {
        filterNonLbsStations();
    }

    private void clearStationFilter() {
        filterStations(new String());
    }

    private void applyFilterStations(String filterText) {
        filterStations(filterText);
    }

    /**
     * The text is stored and applied to m_stations. Unlike filterNonLbsStations, this keeps LBS
     * stations.
     */
    private void filterStations(String filterText) {
    	m_filterText = filterText;
        filterStationList(m_filteredStations, m_stations, m_filterText);
        if (m_stationAdapter != null) {
            m_stationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps each station that has a description and whose title contains the filter, ignoring
     * case. For example, a filter of "rock" keeps "Classic ROCK"; an empty filter keeps every
     * described station; a null source leaves the list empty.
     */
    private void filterStationList(ArrayList<Station> filtered, List<Station> source, String filterText) {
    	filtered.clear();
    	
    	if (source != null) {
	    	for (Station station : source) {
		        if (station.getStationDescription() != null &&
		        		(filterText.equals("") || 
		        				station.getStationDescription().getTitleName().toLowerCase().contains(filterText.toLowerCase()))) {
		            filtered.add(station);
		        }
	    	}
    	}
    }
    
    /**
     * Refills the adapter's list in place, skipping null entries and LBS stations. For example,
     * [music A, LBS B, null] becomes [A].
     */
    private void filterNonLbsStations() {
    	m_filteredStations.clear();
    	
        if (m_stations != null) {
        	for (Station station : m_stations) {
        		if (station != null && station.getStationClass() != StationClass.LBS) {
        			m_filteredStations.add(station);
        		}
        	}
        }
        
        if (m_stationAdapter != null) {
        	m_stationAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Ends the Aha session in the manager, then leaves this screen through the normal back action.
     */
    protected void logout() {
		AhaManager.getInstance().ahaLogout();
		onBackPressed();
	}
    
    private void startPlayStation(int stationIndex) {
        // updateOperationBar below moves m_station to the station that plays now; the location
        // check is for the tapped one.
        Station station = AhaManager.getInstance().getStationForIndex(stationIndex);
        m_station = station;
        // A null station stops the method here, so no tracking, bar update or playback happens.
        if (m_station != null) {
        	if (m_faveStations.contains(m_station)) {
        		TrackingManager.getInstance().setInternalReferrer("STARRED STATIONS");
        	} else {
        		TrackingManager.getInstance().setInternalReferrer("STATION LIST");
        	}
        	
        	TrackingManager.getInstance().trackPageLoad("STATION - " + (m_station.getStationDescription() != null ? m_station.getStationDescription().getTitleName().toUpperCase() : ""), "AHA", "CONTENT");
        	updateOperationBar();
        	
        	if (station == null || station.getStationClass() != StationClass.LBS || 
    			checkLocationsEnabled()) {
				// playStation takes the full-list index, and the same index is passed to the
				// content screen. When playback fails, the list and bar are refreshed instead.
				if (AhaManager.getInstance().playStation(stationIndex)) {
					Intent intent = new Intent(MyStationsActivity.this, AhaContentListView.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("stationIndex", stationIndex);
					intent.putExtras(bundle);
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
		// The manager may call this from any thread, so the bar update is posted to the UI thread,
		// where views may be changed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateOperationBar();
			}
		});
	}
	
    /**
     * Only tells the user with an OK dialog; nothing else waits for a network.
     */
    private void checkNetworkState() {
    	if (!isNetworkAvailable()) {
    		AlertDialog dialog = new AlertDialog.Builder(this)
			.setMessage(getString(R.string.error_no_network_message))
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
    
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Counts a network that is still connecting as available; with no active network the
	    // result is false.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
}
