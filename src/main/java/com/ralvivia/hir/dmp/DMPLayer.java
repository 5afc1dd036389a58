/*
 * Frames a byte stream into DMP messages: bytes pulled from a lower data layer are matched against
 * a four-byte sync marker, an 8-byte header and an optional body, then dispatched by message kind,
 * object category and object IDs. Request frames are acknowledged at once. Session and protocol
 * objects update local settings, while vendor data frames wake registered listeners, which then
 * pull the payload through readData. Outgoing payloads from writeData use the same frame layout,
 * are split into flagged fragments when larger than the negotiated payload size, and each frame is
 * kept in m_sendBuffer until an ACK, NAK, read ACK or connection close clears m_waitForAck under
 * m_sendLock. Parser state and the receive buffers are shared between onDataReceived and readData,
 * so a payload must be read before the next frame overwrites it.
 */
package com.ralvivia.hir.dmp;

import com.ralvivia.hir.bluetooth.IDataNotification;
import com.ralvivia.hir.irap.IIRAPDataLayer;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.utils.HIRLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Acts as the data layer for its registered listeners and as the listener of m_dataLayer.
 */
public class DMPLayer implements IDataNotification, IIRAPDataLayer {
	/**
	 * Parser states: START to THREE match the four sync bytes in turn, then the header and the
	 * body are collected.
	 */
	private static final int STATE_CONTROL_START = 0;

	private static final int STATE_CONTROL_ONE = 1;

	private static final int STATE_CONTROL_TWO = 2;

	private static final int STATE_CONTROL_THREE = 3;

	private static final int STATE_READ_HEADER = 4;

	private static final int STATE_READ_MESSAGE = 5;

	/**
	 * Sync marker that starts every frame in both directions; the second and third bytes are
	 * equal.
	 */
	private static final byte FLOW_CONTROL_ONE = (byte) 0xBE;

	private static final byte FLOW_CONTROL_TWO = (byte) 0xA1;

	private static final byte FLOW_CONTROL_THREE = (byte) 0xA1;

	private static final byte FLOW_CONTROL_FOUR = (byte) 0xF7;

	/**
	 * Header bytes after the sync marker: version, kind, two-byte ID, two-byte flag and two-byte
	 * length.
	 */
	private static final int HEADER_SIZE = 8;

	/**
	 * Sync bytes counted in a frame's length field; subtracting them gives the length from the
	 * header onward.
	 */
	private static final int WRAPPER_LENGTH = 4;

	/**
	 * Largest value a two-byte length field holds; also the default size of the receive and send
	 * buffers.
	 */
	private static final int MAX_MESSAGE_SIZE = 0xFFFF;

	/**
	 * Chunk size for each pull from the lower layer in onDataReceived.
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Value returned in the read ACK for a PROTOCOL_SM_MRU read request.
	 */
	private static final int SM_MRU = 2035;

	// constants
	private static final String TAG = "DMPLayer";

	private int m_state = STATE_CONTROL_START;

	/**
	 * Read from in onDataReceived and written to by every send path; writeData and sendDMPMessage
	 * use it without a null check, so it must be set before any send.
	 */
	private IIRAPDataLayer m_dataLayer = null;

	private DMPMessage m_incomingMessage;

	/**
	 * Milliseconds writeData waits for an ACK before one resend, and again before giving up.
	 */
	private int m_ackLockTimeout = 10000;

	/**
	 * True between a session-init request and the answer to the SM MRU read; vendor data frames
	 * are dropped while it is set.
	 */
	private boolean m_initStarted = false;

	protected static final int MAX_OBJECTS = 2;

	/**
	 * Listener slots; a null entry is free.
	 */
	protected IDataNotification[] m_notifiables = new IDataNotification[MAX_OBJECTS];

	/**
	 * Receive size announced by the peer, replaced by PROTOCOL_HU_MRU messages.
	 */
	private int m_mruSize = 1008;

	/**
	 * Declared after m_mruSize so the initializer sees 1008: 1008 - 16 gives 992.
	 */
	private int m_maxPayloadSize = calculateMaxPayloadSize();

	private byte[] m_headerBuffer = new byte[HEADER_SIZE];

	private byte[] m_readBuffer = new byte[BUFFER_SIZE];

	/**
	 * Body of the last incoming frame, object header first; readData serves its payload from here.
	 */
	private byte[] m_messageBuffer = new byte[MAX_MESSAGE_SIZE];

	/**
	 * Last data frame built by writeData, kept whole so a timed-out frame can be resent as it is.
	 */
	private byte[] m_sendBuffer = new byte[MAX_MESSAGE_SIZE];

	/**
	 * Next payload byte for readIntFromMessageBuffer; each call advances it by four.
	 */
	private int m_readIndex = 0;

	/**
	 * Body length of the last frame including its object header; zero when nothing is left for
	 * readData.
	 */
	private int m_available = 0;

	/**
	 * Next payload byte for readData, starting past the object header.
	 */
	private int m_readDataIndex = 0;

	private long m_sessionID = 0;

	private long m_retryCount = 0;

	private long m_responseTimer = 2000;

	/**
	 * Set when a data frame is written; cleared by any acknowledgement, by a close, or by giving
	 * up after the resend.
	 */
	private boolean m_waitForAck = false;

	/**
	 * Monitor for m_waitForAck; notifyForAck wakes a writer blocked on it.
	 */
	private Object m_sendLock = new Object();

	/**
	 * Serializes writeData callers, so one payload's frames and waits finish before the next
	 * payload starts.
	 */
	private Object m_writeLock = new Object();

	private Map<Integer, DMPMessage> m_sentMessageMap = new HashMap<Integer, DMPMessage>();

	/**
	 * Bytes counted since the sync marker, header included; reset to zero after each frame.
	 */
	private int m_messageIndex = 0;

	/**
	 * Write position in m_messageBuffer for the body.
	 */
	private int m_objectIndex = 0;

	/**
	 * Frame length less the sync bytes, that is header plus body.
	 */
	private int m_messageLength = 0;

	/**
	 * Length of the frame in m_sendBuffer, needed for a resend.
	 */
	private int m_sendIndex = 0;

	private Timer m_timer = null;

	/**
	 * Used only in the ACK wait and timeout log lines.
	 */
	private int m_lastMsgId = 0;
	
	public void setDataLayer(IIRAPDataLayer dataLayer)
	{
		m_dataLayer = dataLayer;
	}

	/**
	 * Clearing the flag before waking lets the waiter tell a wake-up from a timeout.
	 */
	private void notifyForAck() {
		synchronized (m_sendLock) {
			m_waitForAck = false;
			m_sendLock.notifyAll();
		}
	}

	/**
	 * Drains the lower layer in BUFFER_SIZE chunks until it reports zero or less; parser state
	 * persists between chunks, so a frame may span several of them.
	 */
	@Override
	public void onDataReceived() {
		if (m_dataLayer != null) {
			while (true) {
				int bytesRead = m_dataLayer.readData(m_readBuffer,
						m_readBuffer.length);
				if (bytesRead <= 0)
					break;
				int byteIndex = 0;
				while (byteIndex < bytesRead) {
					parseByte(m_readBuffer[byteIndex]);
					byteIndex++;
				}
			}
		}
	}

	/**
	 * Advances the frame state machine by one byte; a completed frame is dispatched from here, on
	 * the caller's thread.
	 */
	private void parseByte(byte input) {
		switch (m_state) {
		case STATE_CONTROL_START:
			// In the start state unmatched bytes are skipped, so the parser resyncs on the next
			// marker.
			if (input == FLOW_CONTROL_ONE)
				m_state = STATE_CONTROL_ONE;
			else
				HIRLog.error(TAG, "DMP Incoming message failed on: "
						+ Integer.toHexString(input) + ", expected "
						+ Integer.toHexString(FLOW_CONTROL_ONE));
			break;
		case STATE_CONTROL_ONE:
			if (input == FLOW_CONTROL_TWO)
				m_state = STATE_CONTROL_TWO;
			else {
				// A mismatch drops back to the start state; the offending byte is not rechecked
				// there.
				m_state = STATE_CONTROL_START;
				HIRLog.error(TAG, "DMP Incoming message failed on: "
						+ Integer.toHexString(input) + ", exptected "
						+ Integer.toHexString(FLOW_CONTROL_TWO));
			}
			break;
		case STATE_CONTROL_TWO:
			if (input == FLOW_CONTROL_THREE)
				m_state = STATE_CONTROL_THREE;
			else {
				m_state = STATE_CONTROL_START;
				HIRLog.error(TAG, "DMP Incoming message failed on: "
						+ Integer.toHexString(input) + ", exptected "
						+ Integer.toHexString(FLOW_CONTROL_THREE));
			}
			break;
		case STATE_CONTROL_THREE:
			if (input == FLOW_CONTROL_FOUR)
				m_state = STATE_READ_HEADER;
			else {
				m_state = STATE_CONTROL_START;
				HIRLog.error(TAG, "DMP Incoming message failed on: "
						+ Integer.toHexString(input) + ", exptected "
						+ Integer.toHexString(FLOW_CONTROL_FOUR));
			}
			break;
		case STATE_READ_HEADER:
			// m_messageIndex runs from 0 to 7 here and keeps counting through the body.
			m_headerBuffer[m_messageIndex++] = input;
			if (m_messageIndex >= HEADER_SIZE) {
				m_incomingMessage = new DMPMessage();
				m_incomingMessage.setHeader(m_headerBuffer);
				m_objectIndex = 0;
				// Example: a length field of 20 gives 16, that is 8 header bytes plus an 8-byte
				// body; a bare 12-byte ACK gives 8 and is dispatched without a body.
				m_messageLength = m_incomingMessage.getMsgLength()
						- WRAPPER_LENGTH;
				if (m_messageLength > HEADER_SIZE)
					m_state = STATE_READ_MESSAGE;
				else {
					handleIncomingMessage(m_incomingMessage);
					m_objectIndex = 0;
					m_messageIndex = 0;
					m_state = STATE_CONTROL_START;
				}
			}
			break;
		case STATE_READ_MESSAGE:
			// The body fills m_messageBuffer from index 0, while m_messageIndex, already at 8,
			// tracks the whole frame.
			m_messageBuffer[m_objectIndex++] = input;
			m_messageIndex++;
			if (m_messageIndex >= m_messageLength) {
				// The body length is m_messageLength - 8; with 16 that is 8 bytes.
				m_incomingMessage.setObjectHeader(m_messageBuffer,
						m_messageLength - HEADER_SIZE);
				// Both read cursors start just past the object header, so readIntFromMessageBuffer
				// and readData see only the payload.
				m_readIndex = m_incomingMessage.getObjectLength();
				m_readDataIndex=m_incomingMessage.getObjectLength();
				m_available=m_messageLength - HEADER_SIZE;
				handleIncomingMessage(m_incomingMessage);
				m_objectIndex = 0;
				m_messageIndex = 0;
				m_state = STATE_CONTROL_START;
			}
			break;
		}
	}

	/**
	 * Dispatches by message kind; kinds not listed are dropped silently.
	 */
	protected void handleIncomingMessage(DMPMessage message) {
		switch (message.getMsgKind()) {
		case DMPMessage.MSG_KIND_REQUEST:
			// The ACK goes out before the request is handled and echoes the request's ID.
			sendAckMessage(message.getMsgID());
			HIRLog.debug(TAG, "DMP Message Received:");
			handleRequestMessage(message);
			break;
		case DMPMessage.MSG_KIND_ACK:
			handleAckMessage(message);
			break;
		case DMPMessage.MSG_KIND_NAK:
			handleNakMessage(message);
			break;
		// Read requests get no automatic ACK; the handler answers, as the SM MRU case does with a
		// read ACK.
		case DMPMessage.MSG_KIND_READ_REQUEST:
			HIRLog.debug(TAG, "DMP Message Received:");
			handleReadRequestMessage(message);
			break;
		case DMPMessage.MSG_KIND_READ_ACK:
			handleReadAckMessage(message);
			break;
		}
	}

	protected void handleRequestMessage(DMPMessage message) {
		switch (message.getObjectCategory()) {
		case DMPMessage.CAT_SYSTEM:
			handleSystemMessage(message);
			break;
		case DMPMessage.CAT_VENDOR:
			handleVendorMessage(message);
			break;
		}
	}

	/**
	 * Any ACK releases the waiting writer; its ID is not compared with m_lastMsgId.
	 */
	protected void handleAckMessage(DMPMessage message) {
		HIRLog.debug(TAG, "DMP Received Ack for "
				+ Integer.toHexString(message.getMsgID()));
		notifyForAck();
	}

	/**
	 * A NAK also releases the writer, so the frame counts as done rather than being resent.
	 */
	protected void handleNakMessage(DMPMessage message) {
		HIRLog.debug(TAG, "DMP Received Ack for " + message.getMsgID());
		notifyForAck();
	}

	protected void handleReadRequestMessage(DMPMessage message) {
		switch (message.getObjectCategory()) {
		case DMPMessage.CAT_SYSTEM:
			handleSystemMessage(message);
			break;
		case DMPMessage.CAT_VENDOR:
			handleVendorMessage(message);
			break;
		}
	}

	/**
	 * Only an SM MRU read ACK carries a value read here; every read ACK releases the waiting
	 * writer.
	 */
	protected void handleReadAckMessage(DMPMessage message) {
		if (message.getObjectID1() == DMPMessage.SYSTEM_PROTOCOL
				&& message.getObjectID2() == DMPMessage.PROTOCOL_SM_MRU) {
			long value = readIntFromMessageBuffer();
			HIRLog.debug(TAG, "SM_MRU set to " + value);
		}
		notifyForAck();
	}

	protected void handleSystemMessage(DMPMessage message) {
		switch (message.getObjectID1()) {
		case DMPMessage.SYSTEM_SESSION:
			handleSessionMessage(message);
			break;
		case DMPMessage.SYSTEM_PROTOCOL:
			handleProtocolMessage(message);
			break;
		}
	}

	protected void handleVendorMessage(DMPMessage message) {
		switch (message.getObjectID1()) {
		case DMPMessage.VENDOR_HONDA:
			handleHondaMessage(message);
			break;
		}
	}

	/**
	 * Vendor data frames only wake listeners; the payload stays in m_messageBuffer for readData.
	 */
	protected void handleHondaMessage(DMPMessage message) {
		switch (message.getObjectID2()) {
		case DMPMessage.HONDA_HIRDATA:
			if (m_initStarted == false)
				notifyForData();
			else
				HIRLog.debug(TAG,
						"Ignoring IRAP message because initialization started");
			break;
		}
	}

	/**
	 * Session init stops manager updates, takes the session ID from the first payload int, and
	 * restarts the shared message-ID counter, so the next data frame is numbered 0.
	 */
	protected void handleSessionMessage(DMPMessage message) {
		switch (message.getObjectID2()) {
		case DMPMessage.SESSION_INITIALIZATION:
			AhaManager.getInstance().setSendUpdates(false);
			HIRLog.debug(TAG, "DMP Session init received");
			m_sessionID = readIntFromMessageBuffer();
			m_initStarted = true;
			DMPMessage.MESSAGE_ID = 0;
			break;
		}
	}

	protected void handleProtocolMessage(DMPMessage message) {
		HIRLog.debug(TAG, "handleProtocolMessage!");
		switch (message.getObjectID2()) {
		case DMPMessage.PROTOCOL_RETRY_COUNT:
			// Stored from the first payload int of the frame.
			m_retryCount = readIntFromMessageBuffer();
			HIRLog.debug(TAG, "DMP Retry Count received");
			HIRLog.debug(TAG, "Retry Count set to " + m_retryCount);
			break;
		case DMPMessage.PROTOCOL_RESPONSE_TIMER:
			m_responseTimer = readIntFromMessageBuffer();
			HIRLog.debug(TAG, "DMP Response timer received");
			HIRLog.debug(TAG, "Response timer set to " + m_responseTimer);
			break;
		case DMPMessage.PROTOCOL_HU_MRU:
			HIRLog.debug(TAG, "DMP HU MRU received");
			// The payload size is recomputed at once; for example 2035 gives 2035 - 16 = 2019.
			// Buffers grow only when the MRU exceeds 0xFFFF and never shrink.
			m_mruSize = readIntFromMessageBuffer();
			HIRLog.debug(TAG, "HU MRU to " + m_mruSize);
			m_maxPayloadSize = calculateMaxPayloadSize();
			if (m_mruSize > MAX_MESSAGE_SIZE) {
				m_messageBuffer = new byte[m_mruSize];
				m_sendBuffer = new byte[m_mruSize];
			}
			break;
		case DMPMessage.PROTOCOL_SM_MRU:
			HIRLog.debug(TAG, "DMP SM HRU received");
			HIRLog.debug(TAG, "SM HRU requested");
			// Answers the read with a read ACK under the same ID, 20 bytes long: 4 sync + 8 header
			// + 4 object header + 4 payload.
			DMPMessage smHruMessage = new DMPMessage();
			smHruMessage.setMsgID(message.getMsgID());
			smHruMessage.setMsgKind(DMPMessage.MSG_KIND_READ_ACK);
			smHruMessage.setFlag(DMPMessage.FLAG_NOT_FRAGMENTED);
			smHruMessage.setMsgLength(20);
			smHruMessage.setObjectCategory(DMPMessage.CAT_SYSTEM);
			smHruMessage.setObjectID1(DMPMessage.SYSTEM_PROTOCOL);
			smHruMessage.setObjectID2(DMPMessage.PROTOCOL_SM_MRU);
			// SM_MRU as a big-endian 32-bit value, 00 00 07 F3 for 2035.
			smHruMessage.setPayload(new byte[] { 0, 0,
					(byte) ((SM_MRU >> 8) & 0xff), (byte) (SM_MRU & 0xff) });
			sendDMPMessage(smHruMessage);
			// Answering this read ends the init phase, so vendor data frames are delivered again.
			m_initStarted = false;
			break;
		}
	}

	// reads a big-endian 32-bit value from the message buffer
	protected int readIntFromMessageBuffer() {
		// Example: bytes 00 00 07 F3 give 0x7F3 = 2035; the masks stop lower bytes from
		// sign-extending over higher ones.
		long retVal = m_messageBuffer[m_readIndex++] << 24;
		retVal += (m_messageBuffer[m_readIndex++] << 16) & 0xff0000;
		retVal += (m_messageBuffer[m_readIndex++] << 8) & 0xff00;
		retVal += m_messageBuffer[m_readIndex++] & 0xff;
		return ((int) retVal);
	}

	/**
	 * An ACK is header only, 12 = 4 sync + 8 header; object length 0 makes sendDMPMessage skip the
	 * object header.
	 */
	protected void sendAckMessage(int messageID) {
		HIRLog.debug(TAG, "sendAckMessage!");
		DMPMessage ackMessage = new DMPMessage();
		ackMessage.setMsgID(messageID);
		ackMessage.setMsgKind(DMPMessage.MSG_KIND_ACK);
		ackMessage.setFlag(DMPMessage.FLAG_NOT_FRAGMENTED);
		ackMessage.setMsgLength(12);
		ackMessage.setObjectLength((byte) 0);
		sendDMPMessage(ackMessage);
	}

	/**
	 * Copies up to size payload bytes of the last frame and returns the count, or 0 when nothing
	 * is pending. Example: a 20-byte body with a 4-byte object header and size 10 copies bytes
	 * 4-13; the next call copies 14-19 and resets both cursors.
	 */
	@Override
	public int readData(byte[] buffer, int size) {
		int bytesToRead=0;
		HIRLog.debug(TAG, "readData!");
		synchronized(this)
		{
			if (m_available >= 1) {
				bytesToRead=m_available-m_readDataIndex;
				if(bytesToRead>size)
					bytesToRead=size;
				System.arraycopy(m_messageBuffer, m_readDataIndex, buffer, 0, bytesToRead);
				m_readDataIndex+=bytesToRead;
				if(m_readDataIndex>=m_available)
				{
					m_readDataIndex=0;
					m_available=0;
				}
	
			}
		}
		return bytesToRead;
	}

	/**
	 * Sends a payload as vendor data frames and blocks until the last frame is acknowledged or its
	 * resend times out, then calls ackDelegate.
	 */
	@Override
	public void writeData(byte[] buffer, int size, IAckDelegate ackDelegate) {
		HIRLog.debug(TAG, "writeData!");
		synchronized (m_writeLock) {
			// With the default 992-byte payload limit, sizes up to 990 go out as one unfragmented
			// frame; larger ones are split.
			if (size < m_maxPayloadSize - 1) {
				synchronized (m_sendBuffer) {
					DMPMessage hirMessage = new DMPMessage();
					hirMessage.setMsgID(DMPMessage.MESSAGE_ID++);
					hirMessage.setMsgKind(DMPMessage.MSG_KIND_REQUEST);
					hirMessage.setFlag(DMPMessage.FLAG_NOT_FRAGMENTED);
					// Length field: payload + 8 header + 4 object header + 4 sync bytes.
					hirMessage
							.setMsgLength(size
									+ HEADER_SIZE
									+ 4
									+ WRAPPER_LENGTH);
					hirMessage
							.setObjectCategory(DMPMessage.CAT_VENDOR);
					hirMessage.setObjectID1(DMPMessage.VENDOR_HONDA);
					hirMessage.setObjectID2(DMPMessage.HONDA_HIRDATA);
					m_lastMsgId = hirMessage.getMsgID();
					m_sendIndex = 0;
					m_sendBuffer[m_sendIndex++] = FLOW_CONTROL_ONE;
					m_sendBuffer[m_sendIndex++] = FLOW_CONTROL_TWO;
					m_sendBuffer[m_sendIndex++] = FLOW_CONTROL_THREE;
					m_sendBuffer[m_sendIndex++] = FLOW_CONTROL_FOUR;
	
					m_sendBuffer[m_sendIndex++] = (byte) hirMessage.getVersion();
					m_sendBuffer[m_sendIndex++] = (byte) hirMessage.getMsgKind();
					m_sendBuffer[m_sendIndex++] = (byte) (hirMessage.getMsgID() >> 8);
					m_sendBuffer[m_sendIndex++] = (byte) hirMessage.getMsgID();
					m_sendBuffer[m_sendIndex++] = (byte) (hirMessage.getFlag() >> 8);
					m_sendBuffer[m_sendIndex++] = (byte) hirMessage.getFlag();
					m_sendBuffer[m_sendIndex++] = (byte) (hirMessage
							.getMsgLength() >> 8);
					m_sendBuffer[m_sendIndex++] = (byte) hirMessage
							.getMsgLength();
					m_sendBuffer[m_sendIndex++] = hirMessage.getObjectLength();
					m_sendBuffer[m_sendIndex++] = hirMessage
							.getObjectCategory();
					m_sendBuffer[m_sendIndex++] = hirMessage.getObjectID1();
					m_sendBuffer[m_sendIndex++] = hirMessage.getObjectID2();
					System
							.arraycopy(buffer, 0, m_sendBuffer, m_sendIndex,
									size);
					m_sendIndex += size;
					if (hirMessage.getMsgLength() != m_sendIndex) {
						HIRLog.error(TAG,
								"Error, message length not equal to buffer length!");
					}
					// The flag is set before the write so an ACK arriving at once is not missed; a
					// closed lower layer means no frame went out, so nothing is awaited.
					m_waitForAck = true;
					HIRLog.debug(TAG, "DMP Waiting for ACK "
							+ Integer.toHexString(hirMessage.getMsgID()));
					if (m_dataLayer.isOpen()) {
						m_dataLayer.writeData(m_sendBuffer, m_sendIndex, null);
					} else
						m_waitForAck = false;
				}
			} else {
				int bufferIndex = 0;
				int bytesRemaining = size;
				while (bytesRemaining > 0) {
					synchronized (m_sendLock) {
						// Before each fragment, waits for the previous one's ACK; on a timeout it
						// resends that frame once from m_sendBuffer and moves on after a second
						// timeout.
						if (m_waitForAck) {
							try {
								m_sendLock.wait(m_ackLockTimeout);
								if (m_waitForAck) {
									HIRLog.debug(TAG,
											"Ack timeout occurred for Msg ID: "
													+ Integer
															.toHexString(m_lastMsgId));
									if (m_dataLayer.isOpen()) {
										m_dataLayer.writeData(m_sendBuffer,
												m_sendIndex, null);
										m_sendLock.wait(m_ackLockTimeout);
										if (m_waitForAck) {
											HIRLog
													.debug(
															TAG,
															"Ack timeout occurred on RETRY for Msg ID: "
																	+ Integer
																			.toHexString(m_lastMsgId));
											m_waitForAck = false;
										}
									} else
										m_waitForAck = false;
								}
							} catch (InterruptedException e) {
								HIRLog.error(TAG, e.toString());
							}
						}
					}
					synchronized (m_sendBuffer) {
						DMPMessage hirMessage = new DMPMessage();
						hirMessage.setMsgID(DMPMessage.MESSAGE_ID++);
						// Full fragments carry 991 bytes by default. Example: 2000 bytes go as 991
						// (flag 7), 991 (flag 3) and 18 (flag 1); a 991-byte payload goes as one
						// fragment flagged 1.
						int bytesToWrite = m_maxPayloadSize - 1;
	
						// fragment flags: 7 = first, 3 = middle, 1 = last
						if (bytesRemaining < m_maxPayloadSize) {
							bytesToWrite = bytesRemaining;
							hirMessage
									.setFlag(1);
						} else if (bufferIndex == 0) {
							hirMessage
									.setFlag(7);
						} else {
							hirMessage
									.setFlag(3);
						}
						hirMessage.setMsgKind(DMPMessage.MSG_KIND_REQUEST);
						hirMessage
								.setMsgLength(bytesToWrite
										+ HEADER_SIZE
										+ 4
										+ WRAPPER_LENGTH);
						hirMessage
								.setObjectCategory(DMPMessage.CAT_VENDOR);
						hirMessage
								.setObjectID1(DMPMessage.VENDOR_HONDA);
						hirMessage.setObjectID2(DMPMessage.HONDA_HIRDATA);
						m_lastMsgId = hirMessage.getMsgID();
						m_sendIndex = 0;
						m_sendBuffer[m_sendIndex++] = FLOW_CONTROL_ONE;
						m_sendBuffer[m_sendIndex++] = FLOW_CONTROL_TWO;
						m_sendBuffer[m_sendIndex++] = FLOW_CONTROL_THREE;
						m_sendBuffer[m_sendIndex++] = FLOW_CONTROL_FOUR;
	
						m_sendBuffer[m_sendIndex++] = (byte) hirMessage.getVersion();
						m_sendBuffer[m_sendIndex++] = (byte) hirMessage.getMsgKind();
						m_sendBuffer[m_sendIndex++] = (byte) (hirMessage.getMsgID() >> 8);
						m_sendBuffer[m_sendIndex++] = (byte) hirMessage.getMsgID();
						m_sendBuffer[m_sendIndex++] = (byte) (hirMessage.getFlag() >> 8);
						m_sendBuffer[m_sendIndex++] = (byte) hirMessage.getFlag();
						m_sendBuffer[m_sendIndex++] = (byte) (hirMessage
								.getMsgLength() >> 8);
						m_sendBuffer[m_sendIndex++] = (byte) hirMessage
								.getMsgLength();
						m_sendBuffer[m_sendIndex++] = hirMessage.getObjectLength();
						m_sendBuffer[m_sendIndex++] = hirMessage
								.getObjectCategory();
						m_sendBuffer[m_sendIndex++] = hirMessage.getObjectID1();
						m_sendBuffer[m_sendIndex++] = hirMessage.getObjectID2();
						System.arraycopy(buffer, bufferIndex, m_sendBuffer,
								m_sendIndex, bytesToWrite);
						m_sendIndex += bytesToWrite;
						if (hirMessage.getMsgLength() != m_sendIndex) {
							HIRLog.error(TAG,
									"Error, message length not equal to buffer length!");
						}
						bytesRemaining -= bytesToWrite;
						bufferIndex += bytesToWrite;
						m_waitForAck = true;
						HIRLog.debug(TAG, "DMP Waiting for ACK "
								+ Integer.toHexString(hirMessage.getMsgID()));
						if (m_dataLayer.isOpen()) {
							m_dataLayer.writeData(m_sendBuffer, m_sendIndex,
									null);
						} else
							m_waitForAck = false;
					}
	
				}
			}
			// Waits for the ACK of the final or only frame, with the same single resend.
			synchronized (m_sendLock) {
				if (m_waitForAck) {
					try {
						m_sendLock.wait(m_ackLockTimeout);
					} catch (InterruptedException e) {
						HIRLog.error(TAG, e.toString());
					}
					if (m_waitForAck) {
						HIRLog.debug(TAG, "Ack timeout occurred for Msg ID: "
								+ Integer.toHexString(m_lastMsgId));
						if (m_dataLayer.isOpen()) {
							m_dataLayer.writeData(m_sendBuffer, m_sendIndex,
									null);
							try {
								m_sendLock.wait(m_ackLockTimeout);
							} catch (InterruptedException e) {
								HIRLog.error(TAG, e.toString());
							}
						} else
							m_waitForAck = false;
					}
				}
			}
			// Reached after the second wait: an ACK still missing is logged and given up.
			if (m_waitForAck) {
				HIRLog.debug(TAG,
						"Ack timeout occurred on RETRY for Msg ID: "
								+ Integer.toHexString(m_lastMsgId));
				m_waitForAck = false;
			}
		}
		// Called whether the ACK arrived or the wait timed out.
		if(ackDelegate!=null)
			ackDelegate.messageAcked();
	}

	/**
	 * Writes a control frame at once without waiting for an ACK; the array is sized from the
	 * length field, so that field must cover every byte built.
	 */
	public void sendDMPMessage(DMPMessage msg) {
		HIRLog.debug(TAG, "sendDMPMessage!");
		synchronized (m_sendBuffer) {
			// m_sendBuffer keeps the data frame that waits for its ACK, for a retransmit
			byte[] sendBuffer = new byte[msg.getMsgLength()];
			int sendIndex = 0;
			sendBuffer[sendIndex++] = FLOW_CONTROL_ONE;
			sendBuffer[sendIndex++] = FLOW_CONTROL_TWO;
			sendBuffer[sendIndex++] = FLOW_CONTROL_THREE;
			sendBuffer[sendIndex++] = FLOW_CONTROL_FOUR;

			sendBuffer[sendIndex++] = (byte) msg.getVersion();
			sendBuffer[sendIndex++] = (byte) msg.getMsgKind();
			sendBuffer[sendIndex++] = (byte) (msg.getMsgID() >> 8);
			sendBuffer[sendIndex++] = (byte) msg.getMsgID();
			sendBuffer[sendIndex++] = (byte) (msg.getFlag() >> 8);
			sendBuffer[sendIndex++] = (byte) msg.getFlag();
			sendBuffer[sendIndex++] = (byte) (msg.getMsgLength() >> 8);
			sendBuffer[sendIndex++] = (byte) msg.getMsgLength();

			// The object length byte is written as 4 whatever the message's own value is.
			if (msg.getObjectLength() > 0) {
				sendBuffer[sendIndex++] = 4;
				sendBuffer[sendIndex++] = msg.getObjectCategory();
				sendBuffer[sendIndex++] = msg.getObjectID1();
				sendBuffer[sendIndex++] = msg.getObjectID2();
				byte[] payload = msg.getPayload();
				if (payload != null) {
					int payloadSize = payload.length;
					System.arraycopy(msg.getPayload(), 0, sendBuffer,
							sendIndex, payloadSize);
					sendIndex += payloadSize;
				}
			}

			if (msg.getMsgLength() != sendIndex) {
				HIRLog.error(TAG,
						"Error, message length not equal to buffer length!");
			}
			m_dataLayer.writeData(sendBuffer, sendIndex, null);
		}
	}

	@Override
	public void onDataConnectionClosed() {
		HIRLog.debug(TAG, "Data Connection closed!");
		// no ACK comes over a closed link: the frame waiting for one is given up
		notifyForAck();
		notifyForConnectionClosed();
	}

	@Override
	public void onDataConnectionOpened() {
		HIRLog.debug(TAG, "Data Connection opened!");
	}

	/**
	 * Runs on the parsing thread before the next byte is parsed, so a listener that calls readData
	 * here gets this frame's payload.
	 */
	protected void notifyForData() {
		for (int i = 0; i < MAX_OBJECTS; i++) {
			if (m_notifiables[i] != null) {
				m_notifiables[i].onDataReceived();
			}
		}
	}

	/**
	 * Copies the slots under the lock and calls out without it, so a listener may unregister from
	 * inside its callback.
	 */
	protected void notifyForConnectionClosed() {
		IDataNotification[] notifiables = new IDataNotification[MAX_OBJECTS];
		synchronized (m_notifiables) {
			System.arraycopy(m_notifiables, 0, notifiables, 0, MAX_OBJECTS);
		}
		for (int i = 0; i < MAX_OBJECTS; i++) {
			if (notifiables[i] != null) {
				notifiables[i].onDataConnectionClosed();
			}
		}
	}

	protected void notifyForConnectionOpen() {
		IDataNotification[] notifiables = new IDataNotification[MAX_OBJECTS];
		synchronized (m_notifiables) {
			System.arraycopy(m_notifiables, 0, notifiables, 0, MAX_OBJECTS);
		}
		for (int i = 0; i < MAX_OBJECTS; i++) {
			if (notifiables[i] != null) {
				notifiables[i].onDataConnectionOpened();
			}
		}
	}

	protected void clearNotifiables() {
		synchronized (m_notifiables) {
			for (int i = 0; i < MAX_OBJECTS; i++) {
				m_notifiables[i] = null;
			}
		}
	}

	/**
	 * Ignores null and duplicates and takes the lowest free slot; with both slots full the
	 * listener is dropped without notice.
	 */
	public void registerNotification(IDataNotification notification) {
		if (notification != null) {
			synchronized (m_notifiables) {
				int minPos = MAX_OBJECTS;
				for (int i = 0; i < MAX_OBJECTS; i++) {
					if (m_notifiables[i] == notification)
						return;
					if (m_notifiables[i] == null && minPos > i) {
						minPos = i;
					}
				}
				if (minPos < MAX_OBJECTS) {
					m_notifiables[minPos] = notification;
				}
			}
		}
	}

	/**
	 * Clears the first slot holding this exact object.
	 */
	public void unRegisterNotification(IDataNotification notification) {
		if (notification != null) {
			synchronized (m_notifiables) {
				for (int i = 0; i < MAX_OBJECTS; i++) {
					if (m_notifiables[i] == notification) {
						m_notifiables[i] = null;
						break;
					}
				}
			}
		}
	}

	/**
	 * MRU less 4 sync, 8 header and 4 object-header bytes; 1008 gives 992.
	 */
	private int calculateMaxPayloadSize() {
		return m_mruSize - 4 - HEADER_SIZE - 4;
	}

	/**
	 * Always reports open, so this layer itself never refuses a write.
	 */
	@Override
	public boolean isOpen() {
		return true;
	}
}
