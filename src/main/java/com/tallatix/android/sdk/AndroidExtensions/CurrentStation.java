package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.android.database.StationModelDao;
import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.sdk.BuildConfig;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton class that handles the single 'current'station as seen in the Android UI.
 *  - Listeners can subscribe for station changes (implement OnStationChangedListener)
 *
 * TODO: should be able to subscribe to content and station changes simultaneously
 */
public class CurrentStation implements Station.StationListener {

	private final static String TAG = CurrentStation.class.getSimpleName();
    private final static boolean DEBUG = BuildConfig.DEBUG;

	private CopyOnWriteArrayList<OnStationChangedListener> mListeners
		= new CopyOnWriteArrayList<OnStationChangedListener>();
	
	/**
	 * Keeps references of Current Station
	 */
	private StationImpl mStation;
	public StationImpl getStation() {return mStation;}

	/**
	 * Singleton
	 */
	private CurrentStation() {}
	public final static CurrentStation Instance = new CurrentStation();
	
	/**
	 * Only a station whose description has an smId is saved. A null station writes nothing.
	 */
	private void saveCurrentStation(final StationImpl station)
	{
		String smId = null;
		if(station!=null)
		{
			if(station.getStationDescription()!=null && station.getStationDescription().getSmId()!=null)
				smId=station.getStationDescription().getSmId();
		}

		if(smId!=null)
		{
			if(DEBUG)ALog.d(TAG, "saveCurrentStation smId = "+smId);
			StationModelDao.Instance.setCurrentStationBySmId(smId);

			// Policy-based, signature and featured stations become current but are never set for
			// auto-resume.
			if(!station.isPolicyBased() && !station.isSignatureStation() && !station.isFeatured())
			{
				StationModelDao.Instance.setAutoResumePlaybackStationBySmId(smId);
			}
		}
	}
	
	/**
	 * Synchronized like setContent. Reference comparison means an equal but distinct object still
	 * counts as a change.
	 */
	public synchronized void setStation(StationImpl station) {
		//disable multiplesetStation calls in the same time w/ stationA, stationB, stationC;
		//{A,A,A,B,B,B,C,C,C} will become {A, B, C}

		if(station != mStation) {
			// Persisted before the listener is moved and before anyone is notified.
			saveCurrentStation(station);

			// Moves this StationListener from the old station to the new one, so callbacks come
			// only from the current station.
			if(mStation != null) {
				mStation.removeListener(this);
			}
			
			if(station != null) {
				ALog.i(TAG, "Adding Stationlistener in Current Station");
				station.addListener(this);
			}

			if(DEBUG)ALog.d(TAG, "Station changed to: "+(station!=null?station.getStationManagerId():"null"));
            if( station != null)
            	ALog.i(TAG, "CurrentStation :: UniqueThirdPartyId is : " + station.getUniqueThirdPartyId() 
            			+"::Name-->"+station.getStationDescription().getName());
			
			// Set before notifying, so getStation inside a listener returns the new station.
			mStation = station;
			
			for (OnStationChangedListener listener: mListeners) {
				listener.onStationChanged(station);
			}    	
		}
	}
	
	/**
	 * Add listener to this object
	 */
	public void add(OnStationChangedListener listener, final boolean notifyOnAdd) {
		// The listener is notified at once with the current station, which may be null, before
		// this method returns.
		mListeners.add(listener);
		
		if(notifyOnAdd) {
			listener.onStationChanged(mStation);
		}
	}
	
	public void add(OnStationChangedListener listener) {
		add(listener, true);
	}
	
	/**
	 * Remove listener from this object
	 */
	public boolean remove(OnStationChangedListener listener) {
		return mListeners.remove(listener);
	}

	//Clients that use this interface will receive callbacks immediately when it is invoked
	//and before the interface ref has a value returned from the call. In this case,
	//it is bad practice to rely on the instance data value to be correctly initialized
    public interface OnStationChangedListener {
        void onStationChanged(final StationImpl station);
	}

	@Override
	public void onStationChange(Station station, AhaError error) {
		// Not used
	}
	
	@Override
	public void onContentListChange(Station station, AhaError error) {
		// The station and its description must not be null here.
		ALog.v(TAG, "Current Station::StationListener onContentListChange for station: " + 
				station.getStationDescription().getName());
	}
	
	
	//===============
	//STATIONLISTENER
	//===============
	@Override
	public void onContentDeleted(final Station station, final String contentId, final long thirdPartyId) {
		// Not used
	}
	
	@Override
	public void onContentDetailsChanged(final Content content) {
		// Not used
	}
}
