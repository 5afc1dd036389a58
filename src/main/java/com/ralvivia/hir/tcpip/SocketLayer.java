/*
 * Buffers bytes from one socket with two background threads and hands them to readers and
 * registered listeners. attachSocket passes the socket's streams to attachStreams, which wakes
 * ReadThread on m_inputLock. ReadThread fills m_readBuffer once, records the count in m_available
 * and wakes the run loop on m_notifyLock, which calls onDataReceived on each listener. readData
 * copies bytes out, and once the buffer is drained it resets the counters and wakes ReadThread to
 * read again. End of stream or an IOException closes the connection and tells listeners through
 * onDataConnectionClosed.
 */
package com.ralvivia.hir.tcpip;

import android.util.Log;

import com.ralvivia.hir.bluetooth.IDataNotification;
import com.ralvivia.hir.dmp.IAckDelegate;
import com.ralvivia.hir.irap.IIRAPDataLayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketLayer implements Runnable, IIRAPDataLayer {

	private Socket m_socket;
	Object m_inputLock = new Object();
	Object m_notifyLock = new Object();
	/**
	 * Set by run when it announces buffered data and cleared by every readData call, so listeners
	 * hear about a buffer again only after a consumer has read from it.
	 */
	private boolean m_isNotificationSent = false;
	protected InputStream m_input = null;
	protected OutputStream m_output = null;
	protected Thread m_thread;
	private static final int BUFFER_SIZE = 8192;
	private ReadThread m_readThread;
	private byte[] m_readBuffer = null;
	/**
	 * m_available is the byte count of the last fill and m_read is how many of those bytes were
	 * consumed; both zero means the buffer is empty and ReadThread may fill it.
	 */
	private int m_available = 0;
	private int m_read = 0;

	/**
	 * Fixed number of listener slots; registerNotification drops a new listener when all of them
	 * are taken.
	 */
	protected final static int MAX_OBJECTS = 20;

	protected IDataNotification[] m_notifiables;

	public SocketLayer() {
		m_notifiables = new IDataNotification[MAX_OBJECTS];
		m_readBuffer = new byte[BUFFER_SIZE];
		// Both threads start here and keep looping, waiting on their locks until streams are
		// attached.
		m_thread = new Thread(this);
		m_thread.start();
		m_readThread = new ReadThread();
		m_readThread.start();		
	}

	public synchronized void attachStreams(InputStream input, OutputStream output) {
		m_input = input;
		m_output = output;
		// notify waiting reader
		if (input != null) {
			synchronized (m_inputLock) {
				m_inputLock.notify();
			}
		}

	}

	@Override
	public int readData(byte[] dataBuffer, int bytesToRead) {
		int read = 0;
		int available = 0;
		synchronized (this) {
			m_isNotificationSent = false;
			// Returns 0 when no stream is attached or nothing is buffered. Example: m_available
			// 100, m_read 60, bytesToRead 30 copies 30 and sets m_read to 90; a second call copies
			// the last 10, and m_read reaching 100 resets both counters and wakes ReadThread.
			if (m_input != null && m_available >= 1) {
				available = m_available - m_read;
				if (available > bytesToRead)
					available = bytesToRead;

				System.arraycopy(m_readBuffer, m_read, dataBuffer, 0, available);
				read = available;
				m_read += available;
				if (m_read >= m_available) {
					m_read = 0;
					m_available = 0;

					// allow to read again
					synchronized (m_inputLock) {
						m_inputLock.notify();
					}
				}
			}
		}

		return read;

	}

	@Override
	public void writeData(byte[] arrayData, int dataLength, IAckDelegate ackDelegate) {

		try {
			// The field is copied once so that a concurrent close setting it to null cannot strike
			// between the null check and the write.
			OutputStream output = m_output;
			if (output != null) {
				output.write(arrayData, 0, dataLength);
			}
		} catch (IOException ex) {
			onIOException(ex);
		}

	}

	public void run() {
		while (true) {
			boolean sendNotification = false;
			// Holding m_notifyLock from the check through wait means ReadThread's notify, which
			// takes the same lock, cannot slip in between them and be lost.
			synchronized (m_notifyLock) {
				synchronized (this) {
					if (m_input != null && m_available > 0 && !m_isNotificationSent) {
						sendNotification = true;
						m_isNotificationSent = true;
					}

				}

				if (!sendNotification) {
					// Wait for data received
					try {
						m_notifyLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}

			// Listeners are called outside both locks, so they may call readData, which locks this
			// object.
			if (sendNotification)
				notifyForData();
		}
	}

	public void closeConnection() {

		synchronized (this) {
			if (m_input != null) {

				try {
					m_input.close();
				} catch (IOException e) {
				}
				m_input = null;
			}

			if (m_output != null) {
				try {
					m_output.close();
				} catch (IOException e) {
				}
				m_output = null;
			}

			onConnectionClosed();
		}
		// Listeners are told of the closure after the object lock is released.
		notifyForConnectionClosed();
	}

	protected void onConnectionClosed() {

	}
	
	 public void attachSocket(Socket socket)
	 {
		 Log.d("BluetoothLayer", "attachBluetooth");
		 m_socket = socket;
		
		 InputStream tmpIn = null;
		 OutputStream tmpOut = null;
		
		 // Get the Socket input and output streams
		 try
		 {
			 tmpIn = m_socket.getInputStream();
			 tmpOut = m_socket.getOutputStream();
		 } catch (IOException e)
		 {
			 Log.e("BluetoothLayer", "temp sockets not created", e);
			 onIOException(e);
			 return;
		 }
		
		 attachStreams(tmpIn, tmpOut);
	 }
	 
	 
	 public void closeSocket()
	 {
		
		 synchronized (this)
		 {
			 try
			 {
				 if (m_socket != null)
					 m_socket.close();
				 // Unlike closeConnection, this clears the streams without notifying listeners.
				 m_input = null;
				 m_output = null;
				 m_socket = null;
			 } catch (IOException e)
			 {
				 Log.e("BluetoothLayer", "close() of connect socket failed", e);
			 }
		 }
	 }

	 public boolean isOpen()
	 {
		 synchronized (this)
		 {
			 return m_input != null ? true : false;
		 }
	 }

	protected void onIOException(IOException ex) {
		closeConnection();

		synchronized (this) {
			try {
				if (m_socket != null)
					m_socket.close();

			} catch (IOException e) {
			}
			m_socket = null;
		}
	}

	public void registerNotification(IDataNotification aNotification) {
		if (aNotification == null)
			return;

		synchronized (m_notifiables) {
			// Tracks the lowest empty slot while scanning for a duplicate; with slots 0 and 2
			// empty, the listener goes into slot 0, and one already present is not added twice.
			int firstEmpty = MAX_OBJECTS;
			for (int i = 0; i < MAX_OBJECTS; i++) {
				if (m_notifiables[i] == aNotification)
					return;

				if (m_notifiables[i] == null && firstEmpty > i)
					firstEmpty = i;
			}

			if (firstEmpty < MAX_OBJECTS)
				m_notifiables[firstEmpty] = aNotification;
		}
	}

	public void unRegisterNotification(IDataNotification aNotification) {
		if (aNotification == null)
			return;

		synchronized (m_notifiables) {
			for (int i = 0; i < MAX_OBJECTS; i++) {
				if (m_notifiables[i] == aNotification) {
					m_notifiables[i] = null;
					return;
				}
			}
		}
	}

	public void sendConnect() {
	}

	protected void notifyForData() {
		for (int i = 0; i < MAX_OBJECTS; i++) {
			IDataNotification notifiable = m_notifiables[i];
			if (notifiable != null)
				notifiable.onDataReceived();
		}
	}

	protected void notifyForConnectionClosed() {
		// Listeners are called on a snapshot, so the m_notifiables lock is not held during
		// callbacks and listeners may register or unregister meanwhile.
		IDataNotification[] notifiables = new IDataNotification[MAX_OBJECTS];

		synchronized (m_notifiables) {
			System.arraycopy(m_notifiables, 0, notifiables, 0, MAX_OBJECTS);
		}

		for (int i = 0; i < MAX_OBJECTS; i++) {
			if (notifiables[i] != null)
				notifiables[i].onDataConnectionClosed();
		}
	}

	protected void notifyForConnectionOpen() {
		IDataNotification[] notifiables = new IDataNotification[MAX_OBJECTS];

		synchronized (m_notifiables) {
			System.arraycopy(m_notifiables, 0, notifiables, 0, MAX_OBJECTS);
		}

		for (int i = 0; i < MAX_OBJECTS; i++) {
			if (notifiables[i] != null)
				notifiables[i].onDataConnectionOpened();
		}
	}

	protected void clearNotifiables() {
		synchronized (m_notifiables) {
			for (int i = 0; i < MAX_OBJECTS; i++)
				m_notifiables[i] = null;
		}
	}

	public boolean isReady() {
		return true;
	}

	private class ReadThread extends Thread {
		private boolean m_canceled = false;

		public ReadThread() {
			setName("Socket read");
		}

		public void run() {
			while (true) {
				if (m_canceled) {
					break;
				}

				InputStream input = m_input;
				if (input != null)
				{
					// Reads only into an empty buffer, so unconsumed bytes are never overwritten.
					if (m_available == 0)
					{
						try
						{
							// Read from the InputStream
							m_available = input.read(m_readBuffer, 0, BUFFER_SIZE);
						} catch (IOException e)
						{
							onIOException(e);
						}

						// read returns -1 at end of stream, which is treated as a closed
						// connection.
						if (m_available < 0)
						{
							m_available = 0;
							closeConnection();
						}

						// Wake the notification thread
						if (m_available > 0)
						{
							synchronized (m_notifyLock)
							{
								m_notifyLock.notify();
							}							
						}
					} else
					{
						// Wait until the buffered data has been consumed
						try
						{
							synchronized (m_inputLock)
							{
								// The check under m_inputLock skips waiting when readData has
								// already drained the buffer and sent its notify.
								if (m_available != 0)
									m_inputLock.wait();
							}
						} catch (InterruptedException e)
						{
						}
					}
				} else
				{
					try
					{
						synchronized (m_inputLock)
						{
							// Sleeps until attachStreams supplies a stream.
							m_inputLock.wait();
						}
					} catch (InterruptedException e)
					{
					}
				}
			}
		}
	}

	

}
