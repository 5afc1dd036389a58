package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class keeps track of what is the 'current' content
 * 
 *
 *TODO: synchronization and concurrent issues are probably a problem here
 *TODO: this class should be more intelligent so this can be more of an additive list
 *      where you can add/subscribe as well as list the players in a push manner
 */
public class CurrentContent {

	private static final String TAG = CurrentContent.class.getSimpleName();

	/**
	 * Copy-on-write lets listeners add or remove themselves while notifications run. Each loop
	 * iterates a snapshot.
	 */
	private CopyOnWriteArrayList<OnContentChangedListener> mListeners
		= new CopyOnWriteArrayList<OnContentChangedListener>();
	

	/**
	 * Keeps track of content
	 */
	private ContentImpl mContent;
	public ContentImpl getContent() {return mContent;}

	/**
	 * Singleton
	 */
	private CurrentContent() {}
	public final static CurrentContent Instance = new CurrentContent();
	
	/**
	 * Synchronized so calls run one at a time. Listeners are called while the lock is held.
	 */
	public synchronized void setContent(ContentImpl content) {
		//disable multiplesetContent calls in the same time w/ stationA, stationB, stationC;
		//{A,A,A,B,B,B,C,C,C} will become {A, B, C}
		if(content != mContent) {
			ALog.v(TAG, "Content changed to: "+(content!=null?content.getContentId():"null"));
            if( content != null)
            	ALog.i(TAG, "CurrentContent :: UniqueThirdPartyId is : " + content.getUniqueThirdPartyId());
			// Set before notifying, so getContent inside a listener already returns the new
			// content.
			mContent = content;
		
            for (OnContentChangedListener listener: mListeners) {
            	listener.onContentChanged(content);
            }
		}
	}
	
	/**
	 * The listener is notified at once with the current content, which may be null, before this
	 * method returns.
	 */
	public void add(OnContentChangedListener listener, boolean notifyOnAdd) {
		mListeners.add(listener);
		if(notifyOnAdd) {
			listener.onContentChanged(mContent);
		}
	}
	
	public void add(OnContentChangedListener listener) {
		add(listener, true);
	}
	
	public boolean remove(OnContentChangedListener listener) {
		return mListeners.remove(listener);
	}

	/**
	 * Common callers of this method will call it against the Current Station's Current Content.
	 */
	public static boolean isActionAvailable(Content content, ContentAction contentAction) {
		
		boolean result = false;
		if (content != null) {
			// Null content gives false. Otherwise the action definition must be non-null.
			result = !(content.getActionDefinition(contentAction).getAvailability() == ActionAvailability.NA);
		}
		
		return result;
	}

	/**
	 * Convenience function used by the resources in the SDK to only target current content in Java 
	 */
	public static boolean isActionAvailable(ContentAction action) {
		return isActionAvailable(CurrentContent.Instance.getContent(), action);
	}
	
	/**
	 * listener interface, Objects can register for this
	 */
	public interface OnContentChangedListener {
		public void onContentChanged(ContentImpl content);
	}

	/**
	 * Looks up the availability of an action for the content with the given id
	 * in the station's content list; null if the content is not found.
	 */
	public static synchronized ActionAvailability getActionFromCache(String contentDeletedId, StationImpl impl, ContentAction action) {

		ActionAvailability availability = null;

		// A null station leaves count at -1, so the loop is skipped and null is returned.
		int count = -1;
		if (impl != null)
			count = impl.getContentListCount();
		for (int i = 0; i < count; i++) {

			Content content = (Content) impl.getContentList().get(i);
			String conId = content.getContentId();
			// contentDeletedId must not be null. The first match wins.
			if (contentDeletedId.equals(conId)) {
				ALog.d(TAG, " getActionFromCache Finds content in stationimpl contentlist ");
				availability = content.getActionDefinition(action).getAvailability();
				return availability;
			}
		}
		return availability;

	}
}
