/*
 * Applies beacon responses from BeaconManager and policy changes from CurrentPolicy to local
 * station data. While the user is logged in, a beacon response's station list goes to
 * processStationList with no last played station. A policy is turned into include ids, exclude ids
 * and excluded providers for StationModelManager. A null policy resets exclusions and undoes the
 * most recently recorded inclusions.
 */
package com.tallatix.protocol;

import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.BeaconResponseImpl;
import com.tallatix.java.sdk.impl.CurrentPolicy;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.manager.StationModelManager;
import com.tallatix.sdk.BuildConfig;

import java.util.ArrayList;
import java.util.List;

public class BeaconResponseProcessor extends ServerResponseProcessorBase
		implements BeaconManager.IOnBeaconResponseListener, CurrentPolicy.OnPolicyChangedListener
{
	private static final boolean DEBUG = BuildConfig.DEBUG;
	private static final String TAG = BeaconResponseProcessor.class
			.getSimpleName();

	public static final BeaconResponseProcessor Instance = new BeaconResponseProcessor();
    /**
     * Holds the include list of the latest policy that had one, so a later null policy can unmark
     * exactly those stations. A policy without includes leaves the previous list in place.
     */
    List<String> list = null;

	private static void log(final String message)
	{
		if (DEBUG)
		{
			ALog.d(TAG, message);
		}
	}

	/**
	 * Registering in the constructor subscribes Instance to CurrentPolicy as soon as this class
	 * initializes.
	 */
	private BeaconResponseProcessor()
	{
		/**
		 * Register for policy update notifications
		 */
		CurrentPolicy.Instance.add(this);
	}

	@Override
	public void onBeaconResponse(BeaconResponseImpl beaconResponseImpl,boolean isRenewing)
	{
		if (DEBUG) {log("onBeaconResponse");}
		verify();
		if (AhaServiceSingleton.getInstance().isLoggedIn() && beaconResponseImpl != null
				&& beaconResponseImpl.getStations() != null)
		{       
			// A beacon supplies no last played station or date, so null and 0 are passed on.
			String lastPlayedStation = null;
			long lastPlayedStationDate = 0;
			processStationList(beaconResponseImpl.getStations(),
					lastPlayedStation, lastPlayedStationDate, isRenewing);
		}
		else
		{
			log("onBeaconResponse beaconResponse is null or station list is null--->"+AhaServiceSingleton.getInstance().isLoggedIn());
		}
	}

	@Override
	public void onPolicyChanged(final Policy policyImpl)
	{
		// Inclusions are applied first, then excluded ids, then excluded providers. A zero count
		// skips its step without touching the database.
		if(policyImpl != null)
		{
			if(DEBUG)
			{
				log("Received policy update. Updating policy for policybased stations.");
			}
			// included station Ids
			int priorityStationIdsCount = policyImpl.getIncludeStationCount();
			if(priorityStationIdsCount > 0)
			{
				list = new ArrayList<String>(priorityStationIdsCount);
				for (int i = 0; i < priorityStationIdsCount; i++) {
					String priorityId = policyImpl.getIncludeStationId(i);
					list.add(priorityId);
				}
				StationModelManager.Instance.markStationAsIncluded(list);
			}
			//Excluded station Ids
			int excludedStationIdsCount = policyImpl.getExcludeStationCount();
			if (excludedStationIdsCount > 0) {
				final List<String> notIncludedStationIds = new ArrayList<String>(excludedStationIdsCount);
				for (int i = 0; i < excludedStationIdsCount; i++) {
					String stationId = policyImpl.getExcludeStationId(i);
					notIncludedStationIds.add(stationId);
				}
				StationModelManager.Instance.markStationsAsExcluded(notIncludedStationIds);
			}

			//Excluded Providers
			int providersToExcludeCount = policyImpl.getExcludeProviderCount();
			if (providersToExcludeCount > 0) {
				final List<String> providersToExclude = new ArrayList<String>(providersToExcludeCount);
				for (int i = 0; i < providersToExcludeCount; i++) {
					String policyExcludedProviders = policyImpl.getExcludeProvider(i);
					providersToExclude.add(policyExcludedProviders);
				}
				StationModelManager.Instance.markStationsAsExcludedForProviders(providersToExclude);
			}

		}
		else
		{
			/**
			 * No policy: clear the exclusions and undo the inclusions
			 * set by the last policy.
			 */
			StationModelManager.Instance.unmarkStationsAsExcluded();

            // Skipped when no earlier policy carried inclusions.
            if(list!= null)
			StationModelManager.Instance.unmarkStationAsIncluded(list);

		}
	}
}
