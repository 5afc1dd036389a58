/*
 * Singleton entry point that opens a session through AhaServiceSingleton, either by user name and
 * password or by partner token, and on success prepares local data and resumes playback. Each
 * request method declines to start while mIsCreatingSession is set or the service reports a
 * session in progress, and then returns null instead of a ResponseWaiter. The flag is set just
 * before the request and cleared in the callback's finally block, or when the request call throws.
 * The shared callback passes the session to the caller's listener and to SessionResponseProcessor.
 * It then searches for the last played station and content to decide whether to fetch more content
 * before starting Player, and ends by sending a beacon.
 */
package com.tallatix.protocol;

import android.content.Context;

import com.tallatix.android.controller.AutoResumeAudioStateController;
import com.tallatix.android.controller.Player;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.model.impl.ContentModelImpl;
import com.tallatix.java.sdk.model.impl.ContentUpdateModelImpl;
import com.tallatix.java.sdk.model.impl.StationModelImpl;
import com.tallatix.sdk.BuildConfig;

import java.util.List;
import java.util.Locale;

public final class Api
{
	private static final boolean DEBUG = BuildConfig.DEBUG;
	private static final String TAG = Api.class.getSimpleName();

	public static final Api Instance = new Api();
	
	/**
	 * Used whenever a caller passes a null applicationKey, and always by the private
	 * createSessionAsync overload.
	 */
	public static final String AHA_ANDROID_APP_KEY = "YOUR_APP_KEY";
	
	private Context mApplicationContext;
	
	/**
	 * Blocks overlapping session requests. It is true from just before requestCreateSession until
	 * the callback finishes or the request call throws.
	 */
	private boolean mIsCreatingSession;
	/**
	 * Set to true on each success path that calls maybeStartAudioPlayback; nothing in this class
	 * sets it back to false.
	 */
	public boolean isAutoResumeSuccess=false; 

	private static void log(String message)
	{
		if (DEBUG) ALog.d(TAG, message);
	}

	private Api()
	{
	}

	private void setApplicationContext(Context applicationContext)
	{
		mApplicationContext = applicationContext;
	}

	/**
	 * Builds the callback that every request method here hands to the service, capturing the two
	 * listeners; either listener may be null.
	 */
	private AhaService.CallbackCreateSession newCallbackCreateSession(
			final ICreateSessionResponseListener responseListener,
			final ICreateSessionResponseErrorListener responseErrorListener)
	{
		return new AhaService.CallbackCreateSession()
		{
			@Override
			public void onCreateSessionResponse(AhaService provider,
					ResponseStatus responseStatus, Session session)
			{
				try
				{
					if (DEBUG) log("onCreateSessionResponse isSuccessful = "
						+ responseStatus.isSuccess() + ", sessionId = "
						+ ((session != null) ? session.getSessionId() : "null"));

					// On failure only responseErrorListener is told. SessionResponseProcessor,
					// playback and the beacon run only on success.
					if (responseStatus.isSuccess())
					{
						if (responseListener != null)
						{
							// The caller's listener receives the session before
							// SessionResponseProcessor handles it.
							responseListener.onResponse(session);

						}
						
						SessionResponseProcessor.Instance
								.onCreateSessionResponse((SessionImpl) session);

						if (DEBUG) ALog.i(TAG, "Searching in Session Response about last content in the content List");
						// blnLastPlayedContentIDMoreContentLoaded becomes true only when the last
						// played station is in the session and its content update list already
						// holds the last played content id.
						boolean blnLastStationFound = false;
						boolean blnLastPlayedContentIDMoreContentLoaded = false;
						String lastPlayedContentID = null;
						StationImpl LastPlayedStationMoreContentStation = null;
						try {
							SessionImpl sess = (SessionImpl) session;
							List<StationModelImpl> listStations=sess.getStations();
							for(int i=0;i<listStations.size();i++)
							{
								StationModelImpl sm=listStations.get(i);

								// Stations are matched on usrStationId against the session's last
								// played station. A null usrStationId throws here and falls into
								// the catch below.
								if(sm.getUsrStationId().equals(sess.getLastPlayedStation()))
								{
									blnLastStationFound=true;
									// The station is requested by its mangled id, so the raw
									// usrStationId goes through KlugeUtil.mangleStationId first.
									String StationIDmangle=KlugeUtil.mangleStationId(sm.getUsrStationId());
									StationDescriptionImpl stationToFind = new StationDescriptionImpl(StationIDmangle);
									LastPlayedStationMoreContentStation=StationManagerImpl.Instance.requestStation(stationToFind);
									ContentUpdateModelImpl cuModel = sm.getContentUpdate();
									lastPlayedContentID = sm.getLastPlayedContent();
									if(cuModel!=null)
									{
										List<ContentModelImpl> cl = cuModel.getContentUpdateList();
										boolean blnLastPlayedContentPresent=false;
										for(int contentno=0;contentno<cl.size();contentno++)
										{
											ContentModelImpl	 cm=cl.get(contentno);
											if(cm.getContentId().equals(lastPlayedContentID))
													{
												blnLastPlayedContentPresent=true;
												break;
													}
											
											
										}
										// If the station has no content update, the flag stays
										// false, and the more-content branch below may still run.
										blnLastPlayedContentIDMoreContentLoaded=blnLastPlayedContentPresent;
									}

								}
								if(blnLastStationFound) break;

							}
						} catch (Exception e) {

							if (DEBUG) ALog.i(TAG, "Exception in Searching last Played Content - "+e.getMessage());
							// Any failure during the search counts as content found, so playback
							// starts at once and no more content is requested.
							blnLastPlayedContentIDMoreContentLoaded=true;
						}
						if (DEBUG) ALog.i(TAG, "Searching in Session Response Finished contentFound - "+blnLastPlayedContentIDMoreContentLoaded);

						if(blnLastPlayedContentIDMoreContentLoaded)
						{
							if (DEBUG) ALog.i(TAG, "Searching in Session Response Content Found  - Starting the Player");
							Player.initialize();
							AutoResumeAudioStateController.maybeStartAudioPlayback(true);
							isAutoResumeSuccess=true;

						}
						else
						{
							// Content already stored in ContentModelDao counts as present even
							// when the session's update list lacked it, and that prevents the
							// more-content request.
							boolean bolContentPreset = false;
							if(lastPlayedContentID!=null){
							if(ContentModelDao.Instance.getByContentId(lastPlayedContentID)!=null) bolContentPreset=true;
							}
							// More content is fetched only when all three hold: the station was
							// resolved, it reports more next content, and the last played id is
							// not in the database. Otherwise the player starts immediately. For
							// example, if the id is missing from both the list and the database
							// and more content is available, the player starts only in the
							// response callback.
							if ((LastPlayedStationMoreContentStation != null)&&(LastPlayedStationMoreContentStation.isMoreNextContentAvailable())&&(bolContentPreset==false))
							{
								if (DEBUG) ALog.i(TAG, "Searching in Session Response Last Played Content not Found , Requesting for Morecontent");
								
								LastPlayedStationMoreContentStation
										.requestMoreNextContent(new Station.CallbackMoreContent() {

											@Override
											public void onMoreContentResponse(
													Station station,
													ResponseStatus responseStatus) {
												if (DEBUG) ALog.i(TAG, "Got Response to For More Content - Starting the Player");
												// Playback starts in this callback whatever
												// responseStatus reports, so a failed fetch still
												// resumes audio.
												Player.initialize();
												AutoResumeAudioStateController.maybeStartAudioPlayback(true);
												isAutoResumeSuccess=true;
											}
										});
								
								
							}
							else
							{
								if (DEBUG) ALog.i(TAG, "RequestMoreContent is NOT DONE - Starting the Player");
								Player.initialize();
								AutoResumeAudioStateController.maybeStartAudioPlayback(true);
								isAutoResumeSuccess=true;
								
								
							}



						}

						// Sent on every successful session, whichever playback branch ran.
						BeaconManager.getInstance().sendBeaconImmediately(10);

					}
					else
					{
						if (responseErrorListener != null)
						{
							responseErrorListener.onErrorResponse(responseStatus);
						}
					}
				}

				finally
				{
					// Cleared in finally so that an exception from a listener or from processing
					// still allows new session requests.
					mIsCreatingSession = false;
				}
			}
		};
	}

	/**
	 * Success listener; receives the session before local processing.
	 */
	public interface ICreateSessionResponseListener
	{
		public void onResponse(Session session);
	}

	/**
	 * Failure listener; receives the status of an unsuccessful session response.
	 */
	public interface ICreateSessionResponseErrorListener
	{
		public void onErrorResponse(ResponseStatus responseStatus);
	}

	/**
	 * Password login with fixed settings: Locale.US, locale marked usable, a built-in app version,
	 * a new DeviceInformation and AHA_ANDROID_APP_KEY.
	 */
	private ResponseWaiter createSessionAsync(final String userName,
			final String password,
			final ICreateSessionResponseListener responseListener,
			final ICreateSessionResponseErrorListener responseErrorListener)
	{
		if (DEBUG) log("createSession(final String userName, final String password)");
		
		ResponseWaiter resp = null;
		
		// Returns null without calling the service when a request is already running, whether this
		// class's flag or the service's own state says so.
		if (!mIsCreatingSession && !AhaServiceSingleton.getInstance().isCreatingSession())
		{
            try
            {
                mIsCreatingSession = true;
                
                resp = 
				AhaServiceSingleton.getInstance().requestCreateSession(
						userName,
						password,
						Locale.US,
                        true,
						"1.2.1",
						new DeviceInformation(),
						AHA_ANDROID_APP_KEY,
						newCallbackCreateSession(responseListener, responseErrorListener));
            }
            catch (Throwable t)
            {
                // unlock
                mIsCreatingSession = false;
                // The flag is reset before rethrowing so that a failed request does not block
                // later ones; the Throwable is wrapped unchecked.
                throw new RuntimeException(t);
            }
		}
		
		return resp;
    }

	/**
	 * Password login where the caller supplies locale, version, device data and key; a null
	 * applicationKey falls back to AHA_ANDROID_APP_KEY.
	 */
	public ResponseWaiter createSessionAsync(final String userName, final String password,
        Locale locale, boolean isLocaleUsable, String appVersion, DeviceInformation deviceInformation, String applicationKey,
        final ICreateSessionResponseListener responseListener,
        final ICreateSessionResponseErrorListener responseErrorListener)
    {
		if (DEBUG) log("createSession(final String userName, final String password)");
		
		ResponseWaiter resp = null;
		
		String realApplicationKey = 
		    (applicationKey == null) ? AHA_ANDROID_APP_KEY : applicationKey;
		
		if (!mIsCreatingSession && !AhaServiceSingleton.getInstance().isCreatingSession())
		{
            try
            {
                mIsCreatingSession = true;
                
                resp = 
				AhaServiceSingleton.getInstance().requestCreateSession(
						userName,
						password,
						locale,
                        isLocaleUsable,
						appVersion,
						deviceInformation,
						realApplicationKey,
						newCallbackCreateSession(responseListener, responseErrorListener));
            }
            catch (Throwable t)
            {
                // unlock
                mIsCreatingSession = false;
                throw new RuntimeException(t);
            }
		}

		return resp;
    }

    /**
     * Token login for a partner id. It uses the same guard, key fallback and callback as the
     * password methods, and returns null when a request is already running.
     */
    public ResponseWaiter requestCreateSessionByToken(String partnerId, String token, Locale locale, boolean isLocaleUsable,
            String appVersion, DeviceInformation deviceInformation, String applicationKey,
            final ICreateSessionResponseListener responseListener,
            final ICreateSessionResponseErrorListener responseErrorListener)
    {
        ResponseWaiter rw = null;
        
        String realApplicationKey = 
            (applicationKey == null) ? AHA_ANDROID_APP_KEY : applicationKey;
        
        if (!mIsCreatingSession && !AhaServiceSingleton.getInstance().isCreatingSession())
        {
            try
            {
                mIsCreatingSession = true;
                
                rw = AhaServiceSingleton.getInstance().requestCreateSessionByToken(partnerId, token, locale, isLocaleUsable,
                        appVersion, deviceInformation, realApplicationKey,
                        newCallbackCreateSession(responseListener,
                        responseErrorListener));                
            }
            catch (Throwable t)
            {
                // unlock
                mIsCreatingSession = false;
                throw new RuntimeException(t);
            }
        }
            
        return rw;
    }

  

}
