/*
 * Routes per-station events to Station.StationListener objects registered under a station manager
 * id. Registering and removing are synchronized on the manager. Each notify method copies that
 * id's listener list under the same lock and then calls the listeners from the copy, so a listener
 * may register or unregister during a callback without changing the current round. The notify
 * methods differ in the key they read (a given id or the station description's smId) and in which
 * listener method they call. A ConcurrentModificationException is caught and logged instead of
 * propagating.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StationNotificationManager
{

    private static final boolean DEBUG = false;

    private static final String TAG = "StationNotificationManager";

    private static void log(String message)
    {
    }
    
    /**
     * Maps smId to an ArrayList of listeners. Lists are never removed from the map, even when they
     * become empty.
     */
    private final Map mStationListeners = new HashMap();

    /**
     * Creates the list for an unseen smId. A listener already present by equals is not added
     * again, so adding L twice for "s1" leaves one entry.
     */
    public synchronized void addListener(String smId, Station.StationListener listener)
    {
        ALog.i(TAG, new StringBuffer().append("adding the StationListener for smId = ").append(smId).toString());

        List stationListeners = (List) mStationListeners.get(smId);

        if (stationListeners == null)
        {
            stationListeners = new ArrayList();
            mStationListeners.put(smId, stationListeners);
        }

        if (!stationListeners.contains(listener))
        {
            stationListeners.add(listener);
        }

    }

    /**
     * An unknown smId only logs an error. An emptied list stays in the map, so later notifies for
     * that id find an empty list and notify no one instead of logging.
     */
    public synchronized void removeListener(String smId, Station.StationListener listener)
    {
        ALog.i(TAG, new StringBuffer().append("remove StationListener smId = ").append(smId).toString());

        List stationListeners = (List) mStationListeners.get(smId);

        if (stationListeners != null)
        {
            stationListeners.remove(listener);
        } else
            ALog.e(TAG, "removeListener trying to remove a listener we don't know about");

    }

    public static final StationNotificationManager Instance = new StationNotificationManager();

    /**
     * An unknown smId logs an error and an empty list notifies no one. Listeners are notified from
     * a copy of the list taken under the manager lock, so a change to the list during notification
     * does not affect the current notification.
     */
    public void notifyContentDetailsChangedListeners(String aSmId, ContentImpl aContent)
    {
        try
        {
            List stationListeners;
            synchronized (this)
            {
                stationListeners = (List) mStationListeners.get(aSmId);
                if (stationListeners != null)
                    stationListeners = new ArrayList(stationListeners);
            }

            if (stationListeners != null)
            {
                synchronized (stationListeners)
                {
                    int numListeners = stationListeners.size();
                    if (numListeners > 0)
                    {
                        Iterator iter = stationListeners.iterator();
                        while (iter.hasNext())
                        {
                            Station.StationListener listener = (Station.StationListener) iter.next();
                            listener.onContentDetailsChanged(aContent);
                        }
                    }
                }
            } else
                ALog.e(TAG, "notifyContentDetailsChangedListeners trying to notify for a station we don't know about");

        } catch (ConcurrentModificationException e)
        {
            ALog.i(TAG, new StringBuffer().append("notifyContentDetailsChangedListeners::ConcurrentModificationException occured-->").append(e).toString());
        }
    }
    
    /**
     * aStation and aContent must be non-null, because both are dereferenced for logging before the
     * lookup.
     */
    public void notifyContentDeletedListeners(Station aStation, ContentImpl aContent)
    {
        try
        {
            ALog.i(TAG, new StringBuffer().append("notifyContentDeletedListeners for content--->").append(aContent.getUniqueThirdPartyId()).append("   Station-->").append(aStation.getStationDescription().getName()).toString());
            List stationListeners;
            synchronized (this)
            {
                stationListeners = (List) mStationListeners.get(aStation.getStationDescription().getSmId());
                if (stationListeners != null)
                    stationListeners = new ArrayList(stationListeners);
            }

            if (stationListeners != null)
            {
                synchronized (stationListeners)
                {
                    int numListeners = stationListeners.size();
                    ALog.i(TAG, new StringBuffer().append("Total No of StationListener for Content Delete-->").append(numListeners).toString());
                    if (numListeners > 0)
                    {
                        Iterator iter = stationListeners.iterator();
                        while (iter.hasNext())
                        {
                            Station.StationListener listener = (Station.StationListener) iter.next();
                            // Listeners receive the content's id and third-party id rather than
                            // the content object.
                            listener.onContentDeleted(aStation, aContent.getContentId(), aContent.getUniqueThirdPartyId());
                        }
                    }
                }
            } else
                ALog.e(TAG, "notifyContentDeletedListeners trying to notify for a station we don't know about");
        } catch (ConcurrentModificationException e)
        {
            ALog.i(TAG, new StringBuffer().append("notifyContentDeletedListeners::ConcurrentModificationException occured-->").append(e).toString());
        }
    }
    
    /**
     * <code>notifyContentListChange</code> Calls back all the Listeners that
     * are listening on a specific Station to notify them that there is a
     * change in the Content List.
     * 
     * @param currentStation
     * @param theChange -
     *            this is the error describe what the change is.
     * 
     */
    
    public void notifyContentListChange(Station currentStation, ErrorImpl theChange)
    {
        // Unlike the two methods above, an unknown smId is ignored without logging. The station
        // must be non-null, because its description is read to find the key.
        try
        {
            List stationListeners;
            synchronized (this)
            {
                stationListeners = (List) mStationListeners.get(currentStation.getStationDescription().getSmId());
                if (stationListeners != null)
                    stationListeners = new ArrayList(stationListeners);
            }
            if (stationListeners != null)
            {
                synchronized (stationListeners)
                {
                    int numListeners = stationListeners.size();
                    ALog.i(TAG, new StringBuffer().append("Total No of StationListener for Content List Change-->").append(numListeners).toString());
                    if (numListeners > 0)
                    {
                        Iterator iter = stationListeners.iterator();
                        while (iter.hasNext())
                        {
                            Station.StationListener listener = (Station.StationListener) iter.next();
                            listener.onContentListChange(currentStation, theChange);
                        }
                    }
                }
            }
        } catch (ConcurrentModificationException e)
        {
            ALog.i(TAG, new StringBuffer().append("notifyContentListChange::ConcurrentModificationException occured-->").append(e).toString());
        }
    }

    /**
     * <code>notifyOnStationChanged</code> Calls back all the Listeners that are listening on a specific Station to
     * notify them that there is a change in the Station.
     * 
     * @param aStation
     * @param theChange -
     *            this is the error describing what the change is.
     * 
     */
    public void notifyOnStationChanged(Station aStation, ErrorImpl theChange)
    {
        // The station must be non-null.
        try
        {
            List stationListeners;
            synchronized (this)
            {
                stationListeners = (List) mStationListeners.get(aStation.getStationDescription().getSmId());
                if (stationListeners != null)
                    stationListeners = new ArrayList(stationListeners);
            }
            if (stationListeners != null)
            {
                synchronized (stationListeners)
                {
                    int numListeners = stationListeners.size();
                    if (numListeners > 0)
                    {
                        Iterator iter = stationListeners.iterator();
                        while (iter.hasNext())
                        {
                            Station.StationListener listener = (Station.StationListener) iter.next();
                            // Each listener receives the station itself along with the change
                            // description.
                            listener.onStationChange(aStation, theChange);

                        }
                    }
                }
            }
        } catch (ConcurrentModificationException e)
        {
            ALog.i(TAG, new StringBuffer().append("notifyOnStationChanged::ConcurrentModificationException occured-->").append(e).toString());
        }
    }


}
