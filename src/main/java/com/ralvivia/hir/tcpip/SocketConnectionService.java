package com.ralvivia.hir.tcpip;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvivia.hir.bluetooth.IDataNotification;
import com.ralvivia.hir.irap.IRAPManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This class does all the work for setting up and managing socket connections with other devices.
 */
public class SocketConnectionService implements IDataNotification
{
	// Debugging
	private static final String TAG = "SocketConnectionService";
	private static final boolean D = true;

	// Member fields
	private final Handler m_handler;
	private Context m_context;
	private volatile int m_state;
	private SocketLayer m_dataLayer;

	private AcceptThread m_acceptThread;

	// Constants that indicate the current connection state
	public static final int STATE_NONE = 0; // we're doing nothing
	public static final int STATE_LISTEN = 1; // now listening for incoming connections
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
	public static final int STATE_CONNECTED = 3; // now connected to a remote device

	// Message types sent from the SocketConnectionService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the SocketConnectionService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String DEVICE_ADDRESS = "device_address";
	public static final String TOAST = "toast";

	/**
	 * Constructor.
	 * @param context The UI Activity Context
	 * @param handler A Handler to send messages back to the UI Activity
	 * @param aLayer The socket data layer used for the connection
	 */
	public SocketConnectionService(Context context, Handler handler, SocketLayer aLayer)
	{
		m_state = STATE_NONE;
		m_handler = handler;
		m_dataLayer = aLayer;
		m_context = context;
		aLayer.registerNotification(this);

	}

	/**
	 * Set the current state of the connection
	 * @param state An integer defining the current connection state
	 */
	private synchronized void setState(int state)
	{
		if (D)
			Log.d(TAG, "setState() " + m_state + " -> " + state);
		m_state = state;

		// Give the new state to the Handler so the UI Activity can update
		m_handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/**
	 * Return the current connection state.
	 */
	public synchronized int getState()
	{
		return m_state;
	}

	/**
	 * Start the service. Specifically start AcceptThread to begin a
	 * session in listening (server) mode.
	 */
	public synchronized void start()
	{
		if (D)
			Log.d(TAG, "start");

		// Close any currently open connection
		if (m_dataLayer.isOpen())
			m_dataLayer.closeSocket();

		// Start the thread to listen on a ServerSocket
		if (m_acceptThread == null)
		{
			m_acceptThread = new AcceptThread();
			m_acceptThread.start();
		}

		setState(STATE_LISTEN);
	}

	/**
	 * Attach the accepted socket to the data layer and hand it to IRAP
	 * @param socket The Socket on which the connection was made
	 */
	 public synchronized void connected(Socket socket) 
	 {
		 Log.d(TAG, "connected");

		 if (m_dataLayer.isOpen())
			 m_dataLayer.closeSocket();

		 m_dataLayer.attachSocket(socket);
		 // A failed attach has already reported the lost connection.
		 if (!m_dataLayer.isOpen())
			 return;
		 IRAPManager.getInstance().attachIRAPDataLayer(m_dataLayer);

		 // The device name message is obtained but never sent
		 Message msg = m_handler.obtainMessage(MESSAGE_DEVICE_NAME);

		 setState(STATE_CONNECTED);
	 }

	/**
	 * Stop all threads
	 */
	public synchronized void stop()
	{
		if (D)
			Log.d(TAG, "stop");

		if (m_dataLayer.isOpen())
			m_dataLayer.closeSocket();

		if (m_acceptThread != null)
		{
			m_acceptThread.cancel();
			m_acceptThread = null;
		}


		setState(STATE_NONE);
	}

	public synchronized void disconnect()
	{
		if (m_dataLayer.isOpen())
			m_dataLayer.closeSocket();

		if (m_acceptThread != null)
		{
			m_acceptThread.cancel();
			m_acceptThread = null;
		}

		start();

	}

	/**
	 * Indicate that the connection attempt failed and notify the UI Activity.
	 */
	private void connectionFailed()
	{
		setState(STATE_LISTEN);

		// Send a failure message back to the Activity
		Message msg = m_handler.obtainMessage(MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(TOAST, "Unable to connect device");
		msg.setData(bundle);
		m_handler.sendMessage(msg);
	}

	/**
	 * Indicate that the connection was lost and notify the UI Activity.
	 */
	private void connectionLost()
	{
		// Send a failure message back to the Activity
		Message msg = m_handler.obtainMessage(MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(TOAST, "Device connection was lost");
		msg.setData(bundle);
		m_handler.sendMessage(msg);

		start();
	}

	



	/**
	 * This thread runs while listening for incoming connections. It behaves
	 * like a server-side client. It runs until cancelled.
	 */
	private class AcceptThread extends Thread
	{
		private volatile boolean m_canceled = false;
		// The local server socket
		private ServerSocket mmServerSocket;

		public AcceptThread()
		{
		}

		private void prepareSocket()
		{
			try
			{
				mmServerSocket = new ServerSocket(5124);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		public void run()
		{
			prepareSocket();
			if (mmServerSocket == null)
				return;

			while (true)
			{
				acceptConnection();

				System.out.println();
				if (m_canceled)
					return;

				// Wait while a connection is active
				while (m_state == STATE_CONNECTED)
				{
					try
					{
						if (m_canceled)
							return;
						Thread.sleep(200);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}

				}
			}
		}

		private void acceptConnection()
		{

			Socket socket = null;
			if (D)
				Log.d(TAG, "BEGIN mAcceptThread" + this);
			setName("Socket AcceptThread");

			// Listen to the server socket if we're not connected
			while (m_state != STATE_CONNECTED && !m_canceled)
			{
				try
				{
					// This is a blocking call and will only return on a
					// successful connection or an exception
					if (mmServerSocket != null)
						socket = mmServerSocket.accept();
				} catch (IOException e)
				{
					Log.e(TAG, "accept() failed", e);
					break;
				}

				// If a connection was accepted
				if (socket != null)
				{
					synchronized (SocketConnectionService.this)
					{
						switch (m_state)
						{
						case STATE_LISTEN:
						case STATE_CONNECTING:
							// Situation normal. Attach the accepted socket.
							connected(socket);
							break;
						case STATE_NONE:
						case STATE_CONNECTED:
							// Either not ready or already connected. Terminate new socket.
							try
							{
								socket.close();
							} catch (IOException e)
							{
								Log.e(TAG, "Could not close unwanted socket", e);
							}
							break;
						}
					}
				}
			}
			if (D)
				Log.i(TAG, "END mAcceptThread");

		}

		public void cancel()
		{
			m_canceled = true;
			if (D)
				Log.d(TAG, "cancel " + this);
			try
			{
				if (mmServerSocket != null)
					mmServerSocket.close();
			} catch (IOException e)
			{
				Log.e(TAG, "close() of server failed", e);
			}
		}
	}

	@Override
	public void onDataReceived() {

	}

	@Override
	public void onDataConnectionClosed() {

		connectionLost();

	}

	@Override
	public void onDataConnectionOpened() {
		
	}
}
