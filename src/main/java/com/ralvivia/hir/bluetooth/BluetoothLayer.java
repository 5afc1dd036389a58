/*
 * Moves raw bytes between a Bluetooth socket's streams and the message layer above it, using two
 * threads that the constructor starts. The read thread fills one shared 8192-byte buffer with a
 * blocking read and wakes the notifier thread, which tells each registered listener that data is
 * waiting. Listeners then pull bytes through readData, and once the buffer is drained the read
 * thread is woken to read again. Streams come from attachBluetooth or attachStreams, and
 * closeConnection closes them and tells listeners. A read or write IOException closes the
 * connection and calls pauseCommand on the manager singleton, and Cancel ends both thread loops.
 */
package com.ralvivia.hir.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.ralvivia.hir.dmp.IAckDelegate;
import com.ralvivia.hir.irap.IIRAPDataLayer;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.utils.HIRLog;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothLayer implements Runnable, IIRAPDataLayer {

	private static final int BUFFER_SIZE = 8192;
	/**
	 * The read thread waits on this monitor while no input stream is attached; attachStreams and
	 * Cancel wake it.
	 */
	Object m_inputLock = new Object();
	/**
	 * The notifier thread sleeps on this for up to 500 ms at a time; the read thread wakes it
	 * after each successful read.
	 */
	Object m_notifyLock = new Object();
	
	protected InputStream m_input = null;
	protected OutputStream m_output = null;
	/**
	 * Set once listeners have been told about the current buffer contents and cleared by readData,
	 * so each fill triggers one onDataReceived round and a partial read triggers another.
	 */
	private boolean m_isNotificationSent = false;
	/**
	 * Also used as the lock that guards m_available and m_read.
	 */
	private byte[] m_readBuffer = null;	
	/**
	 * Bytes held in m_readBuffer; the read thread reads again only when this is 0, and m_available
	 * minus m_read bytes remain unconsumed.
	 */
	private int m_available = 0;
	private int m_read = 0;
	protected IDataNotification[] m_notifiables = null;
	private static final String TAG = "BluetoothLayer";
	protected static final int MAX_OBJECTS = 2;
	protected Thread m_thread;
	private BluetoothSocket m_bthSocket;
	private boolean m_hasCancelled = false;
	private ReadThread m_readThread;
	
	public BluetoothLayer()
	{
		m_notifiables = new IDataNotification[MAX_OBJECTS];
		m_readBuffer = new byte[BUFFER_SIZE];
		m_thread = new Thread(this);
		m_thread.setName("BluetoothNotifyForData");
		m_thread.start();
		
		m_readThread  = new ReadThread();
		m_readThread.start();
	}
	
	/**
	 * Synchronized on this, so isOpen and closeSocket see both streams change together; a non-null
	 * input wakes the read thread from its wait.
	 */
	public synchronized void attachStreams(InputStream input, OutputStream output)
	{
		this.m_input = input;
		this.m_output = output;
		if(input != null)
		{
			synchronized (m_inputLock) {
				m_inputLock.notifyAll();
			}
		}
	}
	
	/**
	 * Copies at most size buffered bytes to the start of buffer and returns the count, or 0 when
	 * no input is attached or nothing is buffered. With 100 bytes buffered, a call with size 60
	 * copies bytes 0 to 59 and leaves m_read at 60; the next call copies the last 40, resets both
	 * counters to 0 and notifies the input's monitor so the read thread, waiting there, reads
	 * again.
	 */
	@Override
	public int readData(byte[] buffer, int size) {
		
		int actual = 0;
		
		synchronized(m_readBuffer)
		{
			// Clearing this lets the notifier thread announce bytes still left after a partial
			// read.
			m_isNotificationSent = false;
			// The field is read once, so a concurrent closeSocket that clears it cannot null it
			// between the check and the use.
			InputStream input = m_input;
			if(input != null && m_available >= 1)
			{
				actual = m_available - m_read;
				if(actual > size)
				{
					actual = size;
				}
				System.arraycopy(m_readBuffer, m_read, buffer, 0, actual);
				m_read+= actual;
				if(m_read >= m_available)
				{
					m_read = m_available = 0;
					synchronized(input) {
						input.notify();
					}					
				}
			}
		}		
		return actual;
	}

	/**
	 * Writes size bytes on the calling thread and does nothing when no output is attached; a
	 * failed write goes through onIOException.
	 */
	@Override
	public void writeData(byte[] buffer, int size, IAckDelegate ackDelegate) {
		try {
			OutputStream output = m_output;
			if (output != null) {
				output.write(buffer,0,size);
				HIRLog.binary("HIR", "Data Sent", buffer, size);
			}
		}
		catch (IOException ex)
		{
			onIOException(ex);
		}
	}

	/**
	 * Notifier loop: the flag is checked and set under the lock, but listeners run outside it;
	 * with nothing new it sleeps up to 500 ms, so Cancel takes effect within about that long.
	 */
	@Override
	public void run() {
		while(!m_hasCancelled)
		{
			boolean sendNotification = false;
			synchronized(this) {
				if (m_input != null && m_available > 0 && !m_isNotificationSent) {				
					m_isNotificationSent = true;
					sendNotification = true;
				}
			}
			
			if(sendNotification) {
				notifyForData();
			}
			else {
				synchronized(m_notifyLock) {
					try {
						m_notifyLock.wait(500);
					} catch (InterruptedException e) {						
					}
				}
			}
		}
	}

	/**
	 * The socket is closed and the hook runs under the lock on this; listeners are told
	 * afterwards, outside it.
	 */
	public void closeConnection() {
		synchronized(this) {		
			closeSocket();
			onConnectionClosed();
		}
		notifyForConnectionClosed();
	}		
	
	protected void onConnectionClosed() {}
	
	/**
	 * The notifier exits at its next check; the read thread is woken from its wait for streams so
	 * it can see its own flag.
	 */
	public void Cancel() {
		m_hasCancelled = true;
		if(m_readThread != null) {
			m_readThread.Cancel();
			
			if(m_inputLock != null) {
				synchronized(m_inputLock) {
					m_inputLock.notifyAll();
				}
			}
		}		
	}
	
	/**
	 * If getting either stream fails, the error is logged and whatever was obtained, possibly
	 * null, is attached, so isOpen then returns false.
	 */
	public void attachBluetooth(BluetoothSocket socket)
	{
		HIRLog.debug(TAG, "attachBluetooth"); 
        m_bthSocket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        
        try {
            tmpIn = m_bthSocket.getInputStream();
            tmpOut = m_bthSocket.getOutputStream();
            
        } catch (IOException e) {
            HIRLog.error(TAG, "temp sockets not created: " + e.toString());
        }
        
        attachStreams(tmpIn, tmpOut);
	}
	
	/**
	 * Wakes a read thread waiting on the input's monitor; the finally block clears all three
	 * fields even when a close throws, so isOpen reports false afterwards.
	 */
	public void closeSocket()
	{
		synchronized(this)
		{
			try 
			{
				if(m_bthSocket != null) {
					HIRLog.debug(TAG, "Closing bluetooth socket");
					m_bthSocket.close();
				}
				if(m_input != null)
				{		
					synchronized(m_input) {					
						m_input.notify();
					}
				}
				if(m_output != null)
				{
					m_output.close();
				}
			}
			catch (IOException e) 
			{
				HIRLog.error(TAG, "close() of connect socket failed: " + e.toString());
			}
			finally
			{
				m_input = null;
				m_output = null;
				m_bthSocket = null;
			}
		}		
	}
	
	@Override
	public boolean isOpen() {
		synchronized(this)
		{
			return m_input != null && m_output != null;
		}
	}
	
	/**
	 * Shared failure path for reads and writes; it runs on whichever thread hit the error.
	 */
	protected void onIOException(IOException ex) {
		HIRLog.error(TAG, ex.toString());
		closeConnection();
		AhaManager.getInstance().pauseCommand();
	}

	/**
	 * Waits for streams, fills m_readBuffer with one blocking read whenever it is empty, then
	 * waits in 500 ms steps for readData to drain it.
	 */
	private class ReadThread extends Thread
	{
		private boolean m_canceled = false;
		
		public ReadThread() {
			setName("BluetoothRead");
		}
		
		public void Cancel() {
			m_canceled = true;
		}
		
		@Override
		public void run() {
			while(!m_canceled)
			{
				// closeSocket may clear m_input meanwhile: the stream read is the one checked
				InputStream input = m_input;
				if(input != null) 
				{
					if(m_available == 0)
					{							
						synchronized(m_readBuffer) 
						{
							try {
								// One read may return fewer bytes than the buffer holds;
								// m_available records exactly how many.
								m_available = input.read(m_readBuffer,0,m_readBuffer.length);
								HIRLog.binary("HIR", "Data Received", m_readBuffer, m_available);
								// -1: the head unit closed its end of the link
								if (m_available < 0) {
									m_available = 0;
									throw new EOFException();
								}
							} catch (IOException ex) {
								onIOException(ex);
							}
						}
						if(m_available > 0) {
							synchronized(m_notifyLock) {
								m_notifyLock.notifyAll();
							}
						}
					}
					else {
						// wait until readData has consumed the buffered bytes
						try {
							synchronized(input) {
								input.wait(500);
							}
						}
						catch (InterruptedException e) {
							HIRLog.error("HIR",e.toString());
						}
					}
				}
				else {
					// wait until streams are attached
					try {
						synchronized(m_inputLock) {
							// Rechecked under the lock, so a notify from attachStreams just before
							// this point is not missed.
							if(m_input == null) {
								m_inputLock.wait();
							}
						}
					} catch (InterruptedException e) {
						HIRLog.error("HIR",e.toString());
					}
				}
			}				
		}
	}
	
	/**
	 * Puts the listener in the lowest empty slot of the two; a listener already present, compared
	 * by identity, is not added twice, and when both slots are full it is dropped without notice.
	 */
	public void registerNotification(IDataNotification notification) {
		if(notification!= null) {
			synchronized(m_notifiables) {
				int freeLoc = MAX_OBJECTS;
				for(int i = 0; i < MAX_OBJECTS; i++) {
					if(m_notifiables[i] == notification) {
						return;
					}
					else if(m_notifiables[i] == null && freeLoc > i) {
						freeLoc  = i;
					}
				}
				if (freeLoc < MAX_OBJECTS) {
					m_notifiables[freeLoc]  = notification;
				}
				
			}
		}		
	}
	
	/**
	 * Clears only the first slot that holds this exact listener.
	 */
	public void unRegisterNotification(IDataNotification notification) {
		if(notification!=null) {
			synchronized(m_notifiables) {
				for(int i = 0; i < MAX_OBJECTS; i++) {
					if(m_notifiables[i] == notification) {						
						m_notifiables[i] = null;
						break;
					}		
				}
			}
		}		
	}

	public void sendConnect() {
		
	}
	
	protected void notifyForData() {
		IDataNotification notification = null;
		for(int i = 0; i < MAX_OBJECTS; i++) {			
				notification = m_notifiables[i];
				if(notification != null)
				{
					notification.onDataReceived();
				}					
		}
	}	
	
	/**
	 * Slots are copied under the lock and called outside it, so callbacks run without holding the
	 * lock.
	 */
	protected void notifyForConnectionClosed() {
		IDataNotification[] toArray = new IDataNotification[MAX_OBJECTS];
		IDataNotification notification = null;
		synchronized(m_notifiables) {
			System.arraycopy(m_notifiables, 0, toArray, 0, MAX_OBJECTS);
		}
		for(int i = 0; i < MAX_OBJECTS; i++) {			
			notification = toArray[i];
			if(notification != null)
			{
				notification.onDataConnectionClosed();
			}					
		}
	}
	
	protected void notifyForConnectionOpen() {
		IDataNotification[] toArray = new IDataNotification[MAX_OBJECTS];
		IDataNotification notification = null;
		synchronized(m_notifiables) {
			System.arraycopy(m_notifiables, 0, toArray, 0, MAX_OBJECTS);
		}
		for(int i = 0; i < MAX_OBJECTS; i++) {			
			notification = toArray[i];
			if(notification != null)
			{
				notification.onDataConnectionOpened();
			}
		}
	}
	
	protected void clearNotifiables() {
		synchronized(m_notifiables) {
			for(int i = 0; i < MAX_OBJECTS; i++) {
				m_notifiables[i] = null;
			}
		}
	}

	public boolean isReady() {
		return true;
	}
	
}
