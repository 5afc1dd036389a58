package com.ralvivia.hir.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvivia.utils.HIRLog;

import java.io.IOException;
import java.util.UUID;

/**
 * Listens for the head unit's RFCOMM connection and hands the accepted socket to the
 * BluetoothLayer. The Bluetooth counterpart of tcpip.SocketConnectionService: same states, same
 * handler messages. A closed link sets LISTEN, tells the listener and listens again.
 */
public class BluetoothConnectionService implements IDataNotification
{
	private static final String TAG = "BluetoothConnectionService";

	// Service record the head unit connects to (serial port profile)
	private static final String NAME = "HIR";
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Constants that indicate the current connection state
	public static final int STATE_NONE = 0; // we're doing nothing
	public static final int STATE_LISTEN = 1; // now listening for incoming connections
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
	public static final int STATE_CONNECTED = 3; // now connected to a remote device

	// Message types sent to the Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_DEVICE_NAME = 4;

	// Key names sent to the Handler
	public static final String DEVICE_NAME = "device_name";

	/**
	 * Told when the head unit connects or goes away; called on the main thread.
	 */
	public interface ConnectionListener
	{
		void connected();

		void disconnected();
	}

	private static BluetoothConnectionService m_instance;

	private Handler m_handler;
	private BluetoothLayer m_dataLayer;
	private int m_state = STATE_NONE;
	private AcceptThread m_acceptThread;
	private ConnectionListener m_connectionListener;
	private final Handler m_mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized BluetoothConnectionService getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new BluetoothConnectionService();
		}
		return m_instance;
	}

	private BluetoothConnectionService()
	{
	}

	public synchronized void init(Context context, Handler handler, BluetoothLayer layer)
	{
		if (m_dataLayer != null)
			m_dataLayer.unRegisterNotification(this);
		m_handler = handler;
		m_dataLayer = layer;
		layer.registerNotification(this);
	}

	private synchronized void setState(int state)
	{
		HIRLog.debug(TAG, "setState() " + m_state + " -> " + state);
		m_state = state;

		if (m_handler != null)
			m_handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState()
	{
		return m_state;
	}

	public synchronized void setConnectionListener(ConnectionListener listener)
	{
		m_connectionListener = listener;
	}

	public synchronized ConnectionListener getConnectionListener()
	{
		return m_connectionListener;
	}

	/**
	 * Start listening for the head unit.
	 */
	public synchronized void start()
	{
		HIRLog.debug(TAG, "start");

		if (m_acceptThread == null)
		{
			m_acceptThread = new AcceptThread();
			m_acceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/**
	 * Stop listening and close the link.
	 */
	public void stop()
	{
		HIRLog.debug(TAG, "stop");
		synchronized (this)
		{
			if (m_acceptThread != null)
			{
				m_acceptThread.cancel();
				m_acceptThread = null;
			}
			setState(STATE_NONE);
		}
		if (m_dataLayer != null && m_dataLayer.isOpen())
			m_dataLayer.closeConnection();
	}

	private synchronized void connected(BluetoothSocket socket)
	{
		HIRLog.debug(TAG, "connected");
		m_acceptThread = null;

		m_dataLayer.attachBluetooth(socket);

		Message msg = m_handler.obtainMessage(MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(DEVICE_NAME, socket.getRemoteDevice().getName());
		msg.setData(bundle);
		m_handler.sendMessage(msg);

		setState(STATE_CONNECTED);
		notifyListener(true);
	}

	private void notifyListener(final boolean connected)
	{
		m_mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				ConnectionListener listener = getConnectionListener();
				if (listener == null)
					return;
				if (connected)
					listener.connected();
				else
					listener.disconnected();
			}
		});
	}

	@Override
	public void onDataReceived()
	{
	}

	@Override
	public void onDataConnectionClosed()
	{
		// listens again unless stop() came first
		synchronized (this)
		{
			if (m_state != STATE_CONNECTED)
				return;
			notifyListener(false);
			start();
		}
	}

	@Override
	public void onDataConnectionOpened()
	{
	}

	/**
	 * Waits for one incoming connection, then ends; start() makes a new one after a disconnect.
	 */
	private class AcceptThread extends Thread
	{
		private BluetoothServerSocket m_serverSocket;
		private boolean m_canceled = false;

		public AcceptThread()
		{
			setName("Bluetooth AcceptThread");
		}

		@Override
		public void run()
		{
			BluetoothSocket socket = null;
			try
			{
				synchronized (this)
				{
					if (m_canceled)
						return;
					m_serverSocket = BluetoothAdapter.getDefaultAdapter()
							.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
				}
				// blocks until the head unit connects or the socket is closed
				socket = m_serverSocket.accept();
				m_serverSocket.close();
			}
			catch (IOException e)
			{
				HIRLog.error(TAG, "accept() failed: " + e.toString());
				try
				{
					if (m_serverSocket != null)
						m_serverSocket.close();
				}
				catch (IOException e2)
				{
					HIRLog.error(TAG, "close() of server failed: " + e2.toString());
				}
				synchronized (BluetoothConnectionService.this)
				{
					if (m_acceptThread == this)
						m_acceptThread = null;
				}
				return;
			}

			synchronized (BluetoothConnectionService.this)
			{
				if (m_canceled || m_acceptThread != this)
				{
					try
					{
						socket.close();
					}
					catch (IOException e)
					{
						HIRLog.error(TAG, "Could not close unwanted socket: " + e.toString());
					}
					return;
				}
				connected(socket);
			}
		}

		public void cancel()
		{
			synchronized (this)
			{
				m_canceled = true;
				try
				{
					if (m_serverSocket != null)
						m_serverSocket.close();
				}
				catch (IOException e)
				{
					HIRLog.error(TAG, "close() of server failed: " + e.toString());
				}
			}
			interrupt();
		}
	}
}
