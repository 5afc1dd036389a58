/*
 * Lists the location-based (LBS) stations of the current AhaManager session, lets the user start
 * one and then opens its content list, and keeps a now-playing bar of station title, play icon and
 * content title in step with playback. onCreate closes the screen at once when there is no
 * session; otherwise it wires the buttons and the list. onResume registers for playback updates,
 * may first ask the session for an update behind a modal progress dialog, and then rebuilds the
 * list through updateStationLists. Several methods re-read m_station, m_stations and
 * m_faveStations from AhaManager, so these fields reflect the manager as of the last refresh. A
 * connected Bluetooth service sends the user on to LockScreen.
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
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.ralvivia.hir.bluetooth.BluetoothConnectionService;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hir.manager.TrackingManager;
import com.ralvivia.hir.view.HIRProgressDialog;
import com.ralvivia.hir.view.StationListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Serves as the Bluetooth connection listener, the adapter's list-change listener and a playback
 * listener. The playback registration is added in onResume and removed in onPause, and the
 * connection listener is only cleared in onDestroy.
 */
public class NearByActivity extends Activity implements BluetoothConnectionService.ConnectionListener, StationListAdapter.StationListChangeListener, AhaManager.PlaybackUpdateListener
{
	/**
	 * Message code for m_handler; sending it runs updateStationLists through the handler's looper
	 * rather than directly inside the session callback.
	 */
	private static final int REFRESH_STATIONS = 0;
	/**
	 * Compared case-insensitively against the names of bonded devices in onStart.
	 */
	private static final String AUTOPAIR_DEVICE_NAME = "HandsFreeLink";
	private BluetoothAdapter m_bluetoothAdapter = null;
	private StationListAdapter m_stationAdapter = null;
	/**
	 * Last text passed to filterStations; an empty string keeps every station that has a
	 * description.
	 */
	private String m_filterText = new String();
	private ArrayList<Station> m_filteredFaveStations = new ArrayList<Station>();
	/**
	 * Backing list for the adapter; the filter methods clear and refill it in place, so the
	 * adapter sees the new rows after notifyDataSetChanged.
	 */
	private ArrayList<Station> m_filteredStations = new ArrayList<Station>();
	private List<Station> m_faveStations;
	private List<Station> m_stations;
	private ListView m_stationsListView;
	private EditText m_searchBar;
	private ImageButton m_navRightButton;
	private ImageButton m_navBackButton;
	private ImageButton m_likeButton;
	private ImageButton m_dislikeButton;
	private ImageButton m_settingsButton;
	private ImageButton m_playButton;
	private ImageButton m_filterButton;
	private ImageButton m_gotoAlbumButton;
	private LinearLayout m_playButtonFrame;
	private LinearLayout m_settingsButtonFrame;
	private LinearLayout m_likeButtonFrame;
	private LinearLayout m_dislikeButtonFrame;
	private TextView m_stationTitle;
	private TextView m_contentTitle;
	private Station m_station = null;
	private Button m_editStationButton;
	private HIRProgressDialog m_dialog = null;
	/**
	 * Read and reset by onResume; when set, the next resume requests a session update before the
	 * list is rebuilt. Being static and public, it outlives this instance.
	 */
	public static boolean SHOULD_REFRESH_SESSION = false;
	/**
	 * Picks the branch in the session update callback: when true, the current station is started
	 * again unless it still needs external authorization. The flag is cleared after one use.
	 */
	private static boolean m_checkAuthState = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without a session there is nothing to list, so the activity finishes and all the view
		// lookups below are skipped.
		if(AhaManager.getInstance().getAhaSession() == null)
		{
			finish();
		}
		else
		{
			m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			try
			{
				// Only the version name for the title is wanted; if the lookup fails, the default
				// title stays.
				PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
				setTitle("HIR " + packageInfo.versionName);
			}
			catch(PackageManager.NameNotFoundException e)
			{
				//do nothing we just want the version name
			}
			setContentView(com.ralvivia.hondalink.R.layout.nearby);

			m_gotoAlbumButton = (ImageButton) findViewById(com.ralvivia.hondalink.R.id.gotoAlbumButton);
			m_gotoAlbumButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Re-reads the playing station instead of trusting m_station, then records
					// whether it came from the favorites or the full list.
					m_station = AhaManager.getInstance().getCurrentStation();
					if(m_station != null)
					{
						if(m_faveStations.contains(m_station))
							TrackingManager.getInstance().setInternalReferrer("STARRED STATIONS");
						else
							TrackingManager.getInstance().setInternalReferrer("STATION LIST");
						// The page name is the upper-cased title, or empty when the station has no
						// description; for example, a title of "City Traffic" gives "STATION -
						// CITY TRAFFIC".
						TrackingManager.getInstance().trackPageLoad("STATION - " + (m_station.getStationDescription() != null ? m_station.getStationDescription().getTitleName().toUpperCase() : ""), "AHA", "CONTENT");
						updateOperationBar();
						// LBS stations need an enabled location provider; when there is none,
						// checkLocationsEnabled shows its dialog and this tap ends here.
						if((m_station != null) && (m_station.getStationClass() == StationClass.LBS))
							if(!checkLocationsEnabled())
								return;

						int stationId = AhaManager.getInstance().getStationId(m_station);
						// On success the content list opens with the manager's id under
						// "stationIndex"; on failure the list and bar are only redrawn.
						if(AhaManager.getInstance().playStationForId(stationId))
						{
							Intent intent = new Intent(NearByActivity.this, AhaContentListView.class);
							Bundle b = new Bundle();
							b.putInt("stationIndex", stationId);
							intent.putExtras(b);
							startActivity(intent);
						}
						else
						{
							if(m_stationAdapter != null)
								m_stationAdapter.notifyDataSetChanged();
							updateOperationBar();
						}
					}
				}
			});
			m_filterButton = (ImageButton) findViewById(com.ralvivia.hondalink.R.id.filterButton);
			m_filterButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The config URL opens in WebViewActivity only while a station is known.
					if(m_station == null)
						return;
					Intent intent = new Intent(NearByActivity.this, WebViewActivity.class);
					Bundle b = new Bundle();
					b.putString("URL", m_station.getConfigUrl().toString());
					intent.putExtras(b);
					startActivity(intent);
				}
			});
			m_faveStations = AhaManager.getInstance().getFavoriteStations();
			m_stations = AhaManager.getInstance().getStations();

			m_stationsListView = (ListView) findViewById(R.id.ahaStationList);
			m_stationsListView.setOnItemClickListener(new ListView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Stays unclickable until onResume enables it again.
					m_playButton.setClickable(false);
					Station theStation = m_stationAdapter.getItem(position);
					// The adapter shows m_filteredStations, so the tapped row is mapped back to
					// its index in the full m_stations list, which is the index AhaManager works
					// with. A station missing from that list gives -1.
					int stationIndex = m_stations.indexOf(theStation);
					startPlayStation(stationIndex);
				}
			});
			m_stationsListView.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(AbsListView absListView, int scrollState)
				{
					// The scrolling flag is set on the adapter while the list moves; once the list
					// is idle, the flag is cleared and the rows are redrawn once.
					if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						m_stationAdapter.setIsScrolling(true);
					else
					{
						m_stationAdapter.setIsScrolling(false);
						m_stationAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{

				}
			});

			m_stationTitle = (TextView) findViewById(R.id.stationTitle);
			m_contentTitle = (TextView) findViewById(R.id.contentTitle);

			m_playButton = (ImageButton) findViewById(R.id.playButton);
			m_playButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The icon is not changed here; updateOperationBar redraws it on
					// playbackUpdate or on a refresh.
					AhaManager.getInstance().playPause();
				}
			});
			m_playButtonFrame = (LinearLayout) findViewById(R.id.playButtonFrame);

			m_navBackButton = (ImageButton) findViewById(R.id.navLeftButton);
			m_navBackButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					logout();
				}
			});

			m_navRightButton = (ImageButton) findViewById(R.id.navRightButton);
			// The right nav button gets the edit image but stays hidden.
			m_navRightButton.setImageResource(R.drawable.edit_button);
			m_navRightButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// getDefaultAdapter returns null on devices without Bluetooth, so this block is skipped
		// there.
		if(m_bluetoothAdapter != null)
		{
			Set<BluetoothDevice> bondDevices = m_bluetoothAdapter.getBondedDevices();
			for(Iterator<BluetoothDevice> deviceIter = bondDevices.iterator(); deviceIter.hasNext();)
			{
				BluetoothDevice device = deviceIter.next();
				if(AUTOPAIR_DEVICE_NAME.equalsIgnoreCase(device.getName()))
				{
				}
			}
			getSharedPreferences("HIR_PREFS", MODE_PRIVATE);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with addPlaybackUpdateListener in onResume, so a paused screen gets no playback
		// updates.
		AhaManager.getInstance().removePlaybackUpdateListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Undoes the disable done on a list tap, so returning from the content list restores the
		// button.
		m_playButton.setClickable(true);

		TrackingManager.getInstance().trackPageLoad("AHA HOME", "AHA", "CONTENT");

		AhaManager.getInstance().addPlaybackUpdateListener(this);

		m_station = AhaManager.getInstance().getCurrentStation();

		if(SHOULD_REFRESH_SESSION)
		{
			SHOULD_REFRESH_SESSION = false;
			// Any earlier dialog is closed before a new, non-cancelable one covers the screen
			// until the session responds.
			if(m_dialog != null)
			{
				m_dialog.dismiss();
			}

			m_dialog = HIRProgressDialog.show(NearByActivity.this, null, null);
			m_dialog.setCancelable(false);

			AhaManager.getInstance().getAhaSession().requestSessionUpdate(new Session.CallbackSessionUpdate()
			{

				@Override
				public void onSessionUpdateResponse(Session session, ResponseStatus status)
				{
					// The dialog is closed on every response, whatever the status.
					if(m_dialog != null)
					{
						m_dialog.dismiss();
						m_dialog = null;
					}

					if(m_checkAuthState)
					{
						m_checkAuthState = false;
						m_station = AhaManager.getInstance().getCurrentStation();
						// A station that still needs external authorization is left alone; any
						// other is handed back to playAhaStation after the manager's current
						// station is cleared.
						if((m_station != null) && (m_station.getExternalAppState() != StationAuthState.REQUIRED))
						{
							AhaManager.getInstance().setCurrentStation(null);
							AhaManager.getInstance().playAhaStation(m_station);
							updateOperationBar();
						}
					}
					else
					{
						// If playback was active, the last station resumes under the updated
						// session, and a list refresh is posted to m_handler.
						if(AhaManager.getInstance().isPlaying())
						{
							AhaManager.getInstance().playLastStation();
						}
						m_station = AhaManager.getInstance().getCurrentStation();
						m_handler.sendMessage(m_handler.obtainMessage(REFRESH_STATIONS));
					}
					updateStationLists();
				}
			});
		}
		else
		{
			updateOperationBar();
			updateStationLists();
		}
		// state 3: a Bluetooth connection is established
		if(BluetoothConnectionService.getInstance().getState() == BluetoothConnectionService.STATE_CONNECTED)
		{
			// While connected, LockScreen is started over this screen; the network check runs only
			// when there is no connection.
			Intent startIntent = new Intent(getApplicationContext(), LockScreen.class);
			startActivity(startIntent);
		}
		else
		{
			checkNetworkState();
		}
	}

	/**
	 * Rebuilds the now-playing bar from AhaManager. It also overwrites m_station with the current
	 * station, so a caller that had set m_station to another station finds it replaced afterwards.
	 */
	protected void updateOperationBar()
	{
		m_station = AhaManager.getInstance().getCurrentStation();

		if(m_station != null)
		{
			// For LBS stations the album button is hidden; this method has no branch that shows it
			// again.
			if(m_station.getStationClass() == StationClass.LBS)
				m_gotoAlbumButton.setVisibility(View.GONE);
			String title = "";
			StationDescription stationDescription = m_station.getStationDescription();
			if(stationDescription != null)
			{
				title = stationDescription.getTitleName();
			}
			m_stationTitle.setText(title);
			m_playButtonFrame.setVisibility(View.VISIBLE);
			PlaybackState playbackState = AhaManager.getInstance().getAhaPlaybackState();
			// Buffering counts as playing when the icon is chosen, and LBS stations use their own
			// pair of drawables.
			if(	(playbackState == PlaybackState.PLAYBACK_STATE_BUFFERING) || (playbackState == PlaybackState.PLAYBACK_STATE_PLAYING))
			{
				m_playButton.setImageResource((m_station.getStationClass() == StationClass.LBS) ? com.ralvivia.hondalink.R.drawable.play_button_lbs : R.drawable.pause_button);
			}
			else
			{
				m_playButton.setImageResource((m_station.getStationClass() == StationClass.LBS) ? com.ralvivia.hondalink.R.drawable.pause_button_lbs : R.drawable.play_button);
			}
		}
		else
		{
			m_stationTitle.setText("");
			m_playButtonFrame.setVisibility(View.GONE);
		}

		// The content title is set apart from the station, so it can show even when no station is
		// current.
		Content theContent = AhaManager.getInstance().getCurrentContent();
		if(theContent != null)
		{
			m_contentTitle.setText(theContent.getTitle());
		}
		else
		{
			m_contentTitle.setText("");
		}
	}

	/**
	 * Reloads both lists and the current station, redraws the bar, and sets a new adapter on
	 * m_filteredStations. filterLbsStations runs twice here: the first call may notify the old
	 * adapter, and the second, through refreshStations, notifies the new one. Each call also
	 * registers this activity as the connection listener again.
	 */
	protected void updateStationLists()
	{
		m_stations = AhaManager.getInstance().getStations();
		m_faveStations = AhaManager.getInstance().getFavoriteStations();
		m_station = AhaManager.getInstance().getCurrentStation();

		updateOperationBar();
		filterLbsStations();

		m_stationAdapter = new StationListAdapter(this, m_filteredStations);
		m_stationsListView.setAdapter(m_stationAdapter);
		m_stationAdapter.setListListener(this);

		refreshStations();

		BluetoothConnectionService.getInstance().setConnectionListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The listener is cleared only if it still points here, so one registered by another
		// screen is left in place.
		if(BluetoothConnectionService.getInstance().getConnectionListener() == this)
		{
			BluetoothConnectionService.getInstance().setConnectionListener(null);
		}
		if(m_dialog != null)
		{
			m_dialog.dismiss();
			m_dialog = null;
		}
	}

	@Override
	public void connected()
	{
		// Once a Bluetooth connection is reported, the lock screen is opened just as onResume does
		// in the connected state.
		Intent startIntent = new Intent(getApplicationContext(), LockScreen.class);
		startActivity(startIntent);
	}

	@Override
	public void disconnected()
	{
	}

	@Override
	public void onStationListChange()
	{
		// Reloads the lists from AhaManager and refilters them into the same backing list; the
		// adapter is kept, unlike in updateStationLists.
		m_faveStations = AhaManager.getInstance().getFavoriteStations();
		m_stations = AhaManager.getInstance().getStations();
		refreshStations();
		m_stationsListView.invalidate();
	}

	/**
	 * Created with the activity, so it handles messages on the looper of the thread that built the
	 * activity.
	 */
	private Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case REFRESH_STATIONS:
				{
					updateStationLists();
					break;
				}
			}
		}
	};

	/**
	 * Asks LocationManager for the best provider that is currently enabled and meets a coarse,
	 * low-demand criteria; getBestProvider returns null when none fits. On false, a dialog offers
	 * the location settings or cancel, and the caller does not start playback, so the user has to
	 * tap again after enabling.
	 */
	private boolean checkLocationsEnabled()
	{
		boolean retval = false;
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Define the criteria how to select the location provider
		Criteria locationCritera = new Criteria();
		locationCritera.setAccuracy(Criteria.ACCURACY_COARSE);
		locationCritera.setAltitudeRequired(false);
		locationCritera.setBearingRequired(false);
		locationCritera.setCostAllowed(true);
		locationCritera.setPowerRequirement(Criteria.NO_REQUIREMENT);

		//Finds the best provider based on the criteria
		String providerName = locationManager.getBestProvider(locationCritera, true);

		if((providerName == null) || (!locationManager.isProviderEnabled(providerName)))
		{
			AlertDialog d = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.error_no_location)).setNeutralButton(R.string.Settings, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(myIntent);
				}
			}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).create();
			d.show();
			retval = false;
		}
		else
		{
			retval = true;
		}
		return retval;
	}

	/**
	 * Refreshing means LBS-only filtering; the text in m_filterText is not applied here.
	 */
	private void refreshStations()
	{
		filterLbsStations();
	}

	private void clearStationFilter()
	{
		filterStations(new String());
	}

	private void applyFilterStations(String value)
	{
		filterStations(value);
	}

	/**
	 * Stores the text and refills m_filteredStations from all stations by title, then redraws the
	 * list.
	 */
	private void filterStations(String filterText)
	{
		m_filterText = filterText;
		filterStationList(m_filteredStations, m_stations, m_filterText);
		if(m_stationAdapter != null)
			m_stationAdapter.notifyDataSetChanged();
	}

	/**
	 * Case-insensitive substring match on the title; stations without a description are dropped
	 * even with an empty filter. For example, "jazz" keeps "Smooth Jazz" and drops "Talk".
	 */
	private void filterStationList(ArrayList<Station> filtered, List<Station> source, String filterText)
	{
		filtered.clear();
		if(source != null)
		{
			for(Station station : source)
			{
				if(station.getStationDescription() != null)
				{
					if(filterText.equals("") || (station.getStationDescription().getTitleName().toLowerCase().contains(filterText.toLowerCase())))
					{
						filtered.add(station);
					}
				}
			}
		}
	}

	/**
	 * Keeps only non-null LBS stations, in the order of m_stations, so other classes of station
	 * never reach the list.
	 */
	private void filterLbsStations()
	{
		m_filteredStations.clear();
		if(m_stations != null)
		{
			for(Station station : m_stations)
			{
				if((station != null) && (station.getStationClass() == StationClass.LBS))
				{
					m_filteredStations.add(station);
				}
			}
		}
		if(m_stationAdapter != null)
			m_stationAdapter.notifyDataSetChanged();
	}

	/**
	 * Ends the session in AhaManager, then leaves as if back had been pressed.
	 */
	protected void logout()
	{
		AhaManager.getInstance().ahaLogout();
		onBackPressed();
	}

	/**
	 * Starts the station at stationIndex in AhaManager's list and, on success, opens
	 * AhaContentListView with the "stationIndex" and "callFrom" extras; a failed start only
	 * redraws. A null station does nothing.
	 */
	private void startPlayStation(int stationIndex)
	{
		// updateOperationBar below moves m_station to the station that plays now; the location
		// check is for the tapped one.
		Station station = AhaManager.getInstance().getStationForIndex(stationIndex);
		m_station = station;
		if(m_station != null)
		{
			if(m_faveStations.contains(m_station))
			{
				TrackingManager.getInstance().setInternalReferrer("STARRED STATIONS");
			}
			else
			{
				TrackingManager.getInstance().setInternalReferrer("STATION LIST");
			}
			TrackingManager.getInstance().trackPageLoad("STATION - " + ((m_station.getStationDescription() != null) ? m_station.getStationDescription().getTitleName().toUpperCase() : ""), "AHA", "CONTENT");

			updateOperationBar();

			// Non-LBS stations play at once; an LBS station plays only when a location provider is
			// enabled, otherwise the location dialog stays up and nothing plays.
			if((station ==  null) || (station.getStationClass() != StationClass.LBS) || checkLocationsEnabled())
			{
				if(AhaManager.getInstance().playStation(stationIndex))
				{
					Intent intent = new Intent(this, AhaContentListView.class);
					Bundle b = new Bundle();
					b.putInt("stationIndex", stationIndex);
					b.putString("callFrom", "nearByActivity");
					intent.putExtras(b);
					startActivity(intent);
				}
				else
				{
					if(m_stationAdapter != null)
						m_stationAdapter.notifyDataSetChanged();
					updateOperationBar();
				}
			}
		}
	}

	@Override
	public void playbackUpdate()
	{
		// Playback updates may arrive off the UI thread, so the bar is redrawn through
		// runOnUiThread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				updateOperationBar();
			}
		});
	}

	/**
	 * Only informs the user; the screen stays usable, and the alert's single button just closes
	 * it.
	 */
	private void checkNetworkState()
	{
		if(!isNetworkAvailable())
		{
			AlertDialog dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.error_no_network_message)).setNeutralButton(R.string.OK, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialogInterface, int which)
				{
					dialogInterface.dismiss();
				}
			}).create();

			dialog.show();
		}
	}

	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// The active network counts as available while it is connecting; getActiveNetworkInfo
		// returns null when there is no default network.
		return ((activeNetworkInfo != null) && ((activeNetworkInfo.isConnectedOrConnecting())));
	}

}
