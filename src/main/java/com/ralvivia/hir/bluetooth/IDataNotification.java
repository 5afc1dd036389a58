/*
 * Callbacks BluetoothLayer fires when data arrives and when connections close or open.
 */
package com.ralvivia.hir.bluetooth;

public interface IDataNotification {
	void onDataReceived();
	void onDataConnectionClosed();
	void onDataConnectionOpened();
}
