/*
 * A timer task that, on each run, calls BeaconManager.performScheduledTask on the manager given at
 * construction.
 */
package com.tallatix.java.sdk.impl;

import java.util.TimerTask;

class BeaconManager$1 extends TimerTask {
    private final BeaconManager beaconManager;

    BeaconManager$1(BeaconManager beaconManager) {
        this.beaconManager = beaconManager;
    }

    @Override
    public void run() {
        BeaconManager.performScheduledTask(beaconManager);
    }
}
