/*
 * When the timer fires, this task starts the stored beacon runnable on a new thread, so the work
 * runs outside the timer's own thread and does not hold up later timer tasks.
 */
package com.tallatix.java.sdk.impl;

import java.util.TimerTask;

class StationCloseTimerTask extends TimerTask {

   private final StationImpl station;
   private final StationImpl.OnDemandBeaconRunnable requestStationCloseRunnable;

   StationCloseTimerTask(StationImpl station, StationImpl.OnDemandBeaconRunnable requestStationCloseRunnable) {
      this.station = station;
      this.requestStationCloseRunnable = requestStationCloseRunnable;
   }

   @Override public void run() {
      Thread requestThread = new Thread(requestStationCloseRunnable);
      requestThread.start();
   }

}
