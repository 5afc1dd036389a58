/*
 * Starts or stops HIRService as the Bluetooth adapter switches fully on or off, and only logs the
 * transitional and unknown states.
 */
package com.ralvivia.hir;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvivia.utils.HIRLog;

public class HIRBluetoothStateChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the state extra yields ERROR and lands in the default branch, which
		// just logs it.
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.ERROR);

		HIRLog.debug("HIRBluetoothStateChangedReceiver",
				"Bluetooth receiver called");

		switch (state) {
		// Only the two settled states act on the service; the turning-on and turning-off states
		// leave it as it was.
		case BluetoothAdapter.STATE_OFF:
			HIRLog.debug("HIRBluetoothStateChangedReceiver",
					"Bluetooth turned off. Stopping service");
			context.stopService(new Intent(context, HIRService.class));

			break;
		case BluetoothAdapter.STATE_ON:
			HIRLog.debug("HIRBluetoothStateChangedReceiver",
					"Bluetooth turned on. Starting service");
			context.startService(new Intent(context, HIRService.class));

			break;
		case BluetoothAdapter.STATE_TURNING_OFF:
			HIRLog.debug("HIRBluetoothStateChangedReceiver",
					"Bluetooth turning off.");

			break;
		case BluetoothAdapter.STATE_TURNING_ON:
			HIRLog.debug("HIRBluetoothStateChangedReceiver",
					"Bluetooth turning on.");

			break;
		default:
			HIRLog.debug("HIRBluetoothStateChangedReceiver",
					"Unknown state change. " + state);

			break;
		}
	}
}
