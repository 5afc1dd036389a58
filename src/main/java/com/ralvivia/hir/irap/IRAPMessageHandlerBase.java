/*
 * Receives IRAP messages from any caller thread, buffers them in a bounded queue, and hands them
 * one at a time to a single background thread that dispatches each by its command to a processor
 * in m_processors. The queue is the only hand-off between callers and the worker, so messages are
 * processed in arrival order. The worker starts in the constructor, before any subclass
 * constructor body runs.
 */
package com.ralvivia.hir.irap;

import com.ralvivia.utils.HIRLog;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class IRAPMessageHandlerBase implements IIRAPListener 
{	
	protected static final String TAG = "IRAPMessageHandlerBase";	
	protected static final int MAX_QUEUE_SIZE = 128;
	
	///////////////////////////////////////////////////////////////////////////////
	//
	//	FIELDS
	//
	///////////////////////////////////////////////////////////////////////////////
	protected HashMap<String, IIRAPProcessMessage> m_processors =  
			new HashMap<String, IIRAPProcessMessage>();
		
	/**
	 * Shared between callers of incomingMessage and the worker thread; LinkedBlockingQueue does
	 * its own locking, so no extra synchronization surrounds it.
	 */
	protected LinkedBlockingQueue<IRAPMessage> m_inIRAPQueue = 
			new LinkedBlockingQueue<IRAPMessage>(MAX_QUEUE_SIZE);
	
	protected String m_handlerName = "Base";
	
	///////////////////////////////////////////////////////////////////////////////
	//
	//	CTOR
	//
	///////////////////////////////////////////////////////////////////////////////
	public IRAPMessageHandlerBase()
	{		
		// Field initializers have already run here, so the queue and m_inThread exist when start
		// is called.
		m_inThread.start();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//
	//	IIRAPListener
	//
	///////////////////////////////////////////////////////////////////////////////
	public void incomingMessage(IRAPMessage msg)
	{
		try {
			// Blocks the caller while 128 messages are waiting. If interrupted, the message is
			// dropped, logged, and the interrupt status is restored for the caller.
			m_inIRAPQueue.put(msg);
		} catch (InterruptedException e) {
			HIRLog.error(TAG, e.toString());
			Thread.currentThread().interrupt();
		}		
	} 
	
	///////////////////////////////////////////////////////////////////////////////
	public boolean canHandleMessage(IRAPMessage msg)
	{
		// Case-insensitive: with the default name "Base", commands "BASE" and "base" both match.
		return m_handlerName.equalsIgnoreCase(msg.getCommand());
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	//	HELPERS
	//
	///////////////////////////////////////////////////////////////////////////////	
	protected void handleMessage(IRAPMessage inMsg)
	{
		// The HashMap lookup is case-sensitive, unlike canHandleMessage, so the processor key must
		// match the command exactly.
		IIRAPProcessMessage processor = m_processors.get(inMsg.getCommand());
		processor.processMessage(inMsg);
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//
	//	INNER CLASSES
	//
	///////////////////////////////////////////////////////////////////////////////
		
	IIRAPProcessMessage m_process = new IIRAPProcessMessage() {
		
		public void processMessage(IRAPMessage inMsg) {
		}
	};
	
	private Thread m_inThread = new Thread() 
	{

		@Override
		public void run() 
		{
			do
			{
				setName("IRAP handler thread");
				try {
					// take waits while the queue is empty; any exception from dispatch is logged
					// and the loop goes on to the next message, so nothing in this class ends the
					// thread.
					IRAPMessage inMsg = m_inIRAPQueue.take();
					handleMessage(inMsg);	
				} catch (Exception e) {
					HIRLog.error(TAG, e.toString());
				}
			} while(true);
		}
	};	
	
}
