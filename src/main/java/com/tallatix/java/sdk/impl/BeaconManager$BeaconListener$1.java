/*
 * A timer task that, on each run, gets the listener's manager through
 * BeaconManager.BeaconListener.getBeaconManager and passes it to performScheduledTask.
 */
package com.tallatix.java.sdk.impl;

import java.util.TimerTask;

class BeaconManager$BeaconListener$1 extends TimerTask {
    private final BeaconManager.BeaconListener beaconListener;

    BeaconManager$BeaconListener$1(BeaconManager.BeaconListener beaconListener) {
        this.beaconListener = beaconListener;
    }

    @Override
    public void run() {
        BeaconManager.performScheduledTask(BeaconManager.BeaconListener.getBeaconManager(beaconListener));
    }
}
