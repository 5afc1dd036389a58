package com.tallatix.android.app;

import com.tallatix.java.sdk.Session;

/**
 * What the sync side needs from the application: AhaSyncAdapterService casts getApplication() to
 * this, and RestProcessor and the *SaHelper classes ask it for the session and the account name.
 */
public interface IAhaApplication {

    /**
     * The current radio session, or null while there is none.
     */
    Session getAhaSession();

    /**
     * Whether station-manager pages are synced at all.
     */
    boolean isRsmEnabled();

    /**
     * The account name the sync account is created under, or null when nobody is signed in.
     */
    String getUserName();
}
