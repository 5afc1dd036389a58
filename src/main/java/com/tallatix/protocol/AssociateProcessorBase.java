/*
 * Marks all stored content of one station as deleted and, only when rows actually changed,
 * notifies observers of ContentModelCpHelper.CONTENT_URI. initialize must first supply the Context
 * whose ContentResolver sends the notification.
 */
package com.tallatix.protocol;

import android.content.Context;
import android.net.Uri;

import com.tallatix.android.content.ContentModelCpHelper;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.IDbConstants;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.sdk.BuildConfig;

public class AssociateProcessorBase implements IDbConstants
{
	private final static boolean DEBUG = BuildConfig.DEBUG;
	private final static String TAG = AssociateProcessorBase.class
			.getSimpleName();

	protected Context mContext;

	public static final AssociateProcessorBase Instance = new AssociateProcessorBase();

	private static void log(String message)
	{
		if (DEBUG)
		{
			ALog.d(TAG, message);
		}
	}

	public void initialize(Context c)
	{
		mContext = c;
	}

	/**
	 * Returns 0 for a null station or when the DAO reports nothing marked, and 2 when
	 * markAsDeletedContentsByUsrStationId changed rows.
	 */
	public int contentUpdateInstructionDeleteAll(final StationImpl stationToDelete)
	{
		// 0: no change
		int updateStatus = 0;

		if (DEBUG)
		{
			log("contentUpdateInstructionDeleteAll usrStationId = "
					+ ((stationToDelete != null) ? stationToDelete
							.getStationId() : "station is null"));
		}

		if (stationToDelete != null)
		{
			boolean isDataChanged = ContentModelDao.Instance
					.markAsDeletedContentsByUsrStationId(stationToDelete
							.getStationId());

			if (isDataChanged)
			{
				// 2: partial table changed
				updateStatus = 2;
			}
		}

		return updateStatus;
	}

	public void deleteCurrentStationContents(
			final StationImpl currentStationToDelete)
	{
		int updateStatus = contentUpdateInstructionDeleteAll(currentStationToDelete);

		Uri notifyUri = null;
		// Only code 2 leads to a notification; any other value, including 0, leaves notifyUri
		// null.
		switch (updateStatus)
		{
		case 2:
			if (DEBUG)
			{
				log("processStationModelContentUpdate updateStatus = PROCESS_MODEL_NOTIFY_PARTIAL_TABLE_CHANGED");
			}

			notifyUri = ContentModelCpHelper.CONTENT_URI;
			break;

		case 0:
			if (DEBUG)
			{
				log("processStationModelContentUpdate updateStatus = PROCESS_MODEL_NO_CHANGE");
			}
			break;
		}

		if (notifyUri != null)
		{
			if (DEBUG)
			{
				log("processStationModelContentUpdate notifyChange uri = "
						+ notifyUri.getEncodedPath());
			}

			mContext.getContentResolver().notifyChange(notifyUri, null);
		}
	}

}
