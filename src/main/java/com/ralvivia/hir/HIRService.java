package com.ralvivia.hir;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralvivia.hir.bluetooth.BluetoothConnectionService;
import com.ralvivia.hir.bluetooth.BluetoothLayer;
import com.ralvivia.hir.dmp.DMPLayer;
import com.ralvivia.hir.handler.ActionRequestHandler;
import com.ralvivia.hir.handler.DeviceDescriptionHandler;
import com.ralvivia.hir.irap.IRAPLayer;
import com.ralvivia.hir.irap.IRAPManager;
import com.ralvivia.utils.HIRLog;

import java.io.FileWriter;

/**
 * Builds the Bluetooth → DMP → IRAP chain and runs the Bluetooth connection service for as long as
 * this service lives.
 */
public class HIRService extends Service {
	private static final String TAG = "HIRService";

	private BluetoothLayer m_bluetoothLayer;
	private BluetoothAdapter m_bluetoothAdapter = null;
	private BluetoothConnectionService m_bluetoothService;
	private boolean m_isStarted = false;

	private DMPLayer m_dmpLayer;
	private IRAPLayer m_irapLayer;

	private FileWriter m_logOut = null;
	private final IBinder m_binder = new LocalBinder();

	public class LocalBinder extends Binder {
		HIRService getService() {
			return HIRService.this;
		}
	}

	// The Handler that gets information back from the BluetoothConnectionService
	private final Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the state change and device name codes are recognised. Any other code is ignored.
			switch (msg.what) {
			case BluetoothConnectionService.MESSAGE_STATE_CHANGE:
				break;
			case BluetoothConnectionService.MESSAGE_DEVICE_NAME:
				// Get the device name of the connected device
				String connectedDeviceName = msg.getData().getString(
						"device_name");

				HIRLog.debug(TAG, "Connected to " + connectedDeviceName);

				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return m_binder;
	}

	@Override
	public void onCreate() {
		HIRLog.debug(TAG, "onCreate");

		m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		IRAPManager irapMgr = IRAPManager.getInstance();

		m_irapLayer = irapMgr.getIrapLayer();
		m_dmpLayer = irapMgr.getDmpLayer();
		m_bluetoothLayer = new BluetoothLayer();

		// register DMP to receive events from Bluetooth
		m_bluetoothLayer.registerNotification(m_dmpLayer);

		// give DMP the Bluetooth layer as its data layer
		m_dmpLayer.setDataLayer(m_bluetoothLayer);

		// register IRAP to receive events from DMP
		m_dmpLayer.registerNotification(m_irapLayer);

		// register individual IRAP handler here to receive irapHandlerDidReceiveCommand events
		m_irapLayer.addListener(DeviceDescriptionHandler.getInstance());
		m_irapLayer.addListener(ActionRequestHandler.getInstance());

		// Create the BluetoothConnectionService and link it to the handler
		m_bluetoothService = BluetoothConnectionService.getInstance();
		m_bluetoothService.init(getApplicationContext(), m_handler, m_bluetoothLayer);
		m_bluetoothService.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		HIRLog.debug(TAG, "onStartCommand");

		// m_isStarted only marks the first start for logging. Repeated start commands do nothing
		// else.
		if (m_isStarted == false) {
			HIRLog.debug(TAG, "onStart setup called");

			m_isStarted = true;
		}

		// START_STICKY lets the system recreate the service after it is killed, delivering a null
		// intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		HIRLog.debug(TAG, "Service is being destroyed");

		m_bluetoothService.stop();
		m_bluetoothLayer.Cancel();
		// the DMP layer outlives this service: this service's Bluetooth layer no longer reaches it
		m_bluetoothLayer.unRegisterNotification(m_dmpLayer);
		m_isStarted = false;

		// Logging is shut down last, after the Bluetooth connection service is stopped and the
		// layer cancelled.
		HIRLog.shutdown();
	}
}
