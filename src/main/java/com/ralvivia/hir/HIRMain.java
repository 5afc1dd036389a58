/*
 * Splash screen that shows the main layout, starts HIRService when the device has no Bluetooth
 * adapter or has an enabled one, and after a two-second delay replaces itself with LoginActivity.
 */
package com.ralvivia.hir;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class HIRMain extends Activity {
	protected static final String TAG = "HIRMain";

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(HIRMain.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			HIRMain.this.startActivity(intent);
			HIRMain.this.finish();
			// Zero for both animations makes the swap to the login screen instant.
			HIRMain.this.overridePendingTransition(0, 0);
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		super.onCreate(savedInstanceState);

		BluetoothAdapter m_bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		// device does not support bluetooth
		if (m_bluetoothAdapter == null) {
			Toast.makeText(this, "No Bluetooth adapter found.",
					Toast.LENGTH_LONG).show();
		}

		// start the hir service
		if (m_bluetoothAdapter == null || m_bluetoothAdapter.isEnabled()) {
			startService(new Intent(this, HIRService.class));
		}

		handler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	public void onDestroy() {
		// Dropping the pending message keeps LoginActivity from opening after the splash screen is
		// already gone.
		handler.removeMessages(0);
		super.onDestroy();
	}
}
