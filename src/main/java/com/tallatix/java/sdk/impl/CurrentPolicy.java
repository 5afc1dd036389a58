/*
 * Holds the one current Policy for the process and tells registered listeners when it is replaced.
 * A listener added with add is called at once with the current policy, which stays null until
 * setPolicy first runs. setPolicy compares by reference, so passing the same object again notifies
 * nobody. Listeners are called on the caller's thread while the lock is held.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;

/**
 * Global policy manager
 */
public class CurrentPolicy
{
   private static final String TAG = "CurrentPolicy";

   private Policy mPolicy;

   public static final CurrentPolicy Instance = new CurrentPolicy();

   private ArrayList mListeners = new ArrayList();

   private CurrentPolicy()
   {
   }

   public synchronized void add(OnPolicyChangedListener listener)
   {
      mListeners.add(listener);
      listener.onPolicyChanged(mPolicy);
   }

   public synchronized boolean remove(OnPolicyChangedListener listener)
   {
      return mListeners.remove(listener);
   }

   public Policy getPolicy()
   {
      return mPolicy;
   }

   public synchronized void setPolicy(Policy policy)
   {
      if (policy != mPolicy)
      {
         ALog.v(TAG, "Policy changed to: " + policy);
         mPolicy = policy;

         // Listeners are notified from a copy, so one may remove itself during the loop.
         ArrayList listeners = new ArrayList(mListeners);
         for (int i = 0; i < listeners.size(); i++)
         {
            OnPolicyChangedListener listener = (OnPolicyChangedListener) listeners.get(i);
            listener.onPolicyChanged(policy);
         }
      }
   }

   public interface OnPolicyChangedListener
   {
      public void onPolicyChanged(Policy p);
   }
}
