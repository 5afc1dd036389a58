/*
 * Holds one protocol message: an 8-byte message header, a 4-byte object header, an optional
 * payload, and per-message state for retries, acknowledgement and the delegate to tell. Headers
 * are parsed from received bytes by setHeader and setObjectHeader, or set field by field through
 * the setters. The class does no sending or acknowledgement handling itself.
 */
package com.ralvivia.hir.dmp;

public class DMPMessage {
	
	public static final int MESSAGE_HEADER_SIZE = 8;
	public static final int OBJECT_HEADER_SIZE = 4;
	
	public static final int MSG_VERSION = 1;
	
	/**
	 * Values for the message kind, the second header byte.
	 */
	public static final int MSG_KIND_REQUEST = 0x0;
	public static final int MSG_KIND_ACK = 0x1;
	public static final int MSG_KIND_NAK = 0x2;
	public static final int MSG_KIND_RESERVED = 0x3;
	public static final int MSG_KIND_READ_REQUEST = 0x4;
	public static final int MSG_KIND_READ_ACK = 0x5;
	
	/**
	 * Bit values of the 16-bit flag field; FLAG_FRAGMENTED combined with FLAG_FIRST_FRAME gives 5.
	 */
	public static final int FLAG_FRAGMENTED = 0x1;
	public static final int FLAG_DATA_CONTINUE = 0x2;
	public static final int FLAG_NOT_FRAGMENTED = 0x0;
	public static final int FLAG_FIRST_FRAME = 0x4;
	
	/**
	 * Object category byte; the vendor value 0x80 is negative as a Java byte.
	 */
	public static final byte CAT_VENDOR = (byte)0x80;
	public static final byte CAT_SYSTEM = 0x00;
	
	public static final byte VENDOR_HONDA = 0x01;
	
	public static final byte SYSTEM_SESSION = 0x0;
	public static final byte SYSTEM_PROTOCOL = 0x1;
	
	public static final byte SESSION_INITIALIZATION = 0x0;
	
	public static final byte HONDA_SWITCHAPP = 0x3;
	public static final byte HONDA_HIRDATA = (byte)0x80;
	
	public static final byte PROTOCOL_RETRY_COUNT = 0x0;
	public static final byte PROTOCOL_RESPONSE_TIMER = 0x1;
	public static final byte PROTOCOL_HU_MRU = 0x2;
	public static final byte PROTOCOL_SM_MRU = 0x3;
	
	public static int MESSAGE_ID = 0;
	private int m_msgID;
	private int m_msgKind = 0;
	private int m_version = MSG_VERSION;
	/**
	 * The defaults describe a header-only message of 8 + 4 = 12 bytes carrying a system protocol
	 * object.
	 */
	private int m_msgLength = MESSAGE_HEADER_SIZE + OBJECT_HEADER_SIZE;
	private int m_flag = FLAG_NOT_FRAGMENTED;	
	private byte m_objectLength = OBJECT_HEADER_SIZE;
	private byte m_objectCategory = CAT_SYSTEM;
	private byte m_objectID1 = SYSTEM_PROTOCOL;
	private byte m_objectID2 = PROTOCOL_RETRY_COUNT;
	/**
	 * Retry count, acknowledgement state and delegate are kept for callers; only their setters
	 * change them.
	 */
	private int m_retryCount = 0;
	private boolean m_isAcked = false;
	
	private byte[] m_payload = null;
	
	private IAckDelegate m_ackDelegate = null;	
	
	/**
	 * Parses the big-endian header; arrays shorter than MESSAGE_HEADER_SIZE are ignored and leave
	 * every field as it was. Bytes 01 00 12 34 00 05 00 0C give version 1, kind 0 (request), ID
	 * 0x1234 = 4660, flag 5 and length 12. ID and length bytes are masked with 0xff so each counts
	 * as 0 to 255.
	 */
	public void setHeader(byte[] header) {		
		
		if(header.length >= MESSAGE_HEADER_SIZE) {			
			int index = 0;
			m_version = header[index++];
			m_msgKind = header[index++];
			
			m_msgID = (header[index++] & 0xff) << 8;
			m_msgID += header[index++] & 0xff;
			
			m_flag = header[index++] << 8;
			m_flag += (header[index++])&0xff;
			
			m_msgLength = (header[index++] & 0xff) << 8;
			m_msgLength += header[index++]&0xff;
		}
	}
	
	/**
	 * Reads length, category and the two IDs from the first four bytes; length only has to be
	 * positive, so callers must supply at least OBJECT_HEADER_SIZE bytes. A length of 0 or less
	 * leaves the fields unchanged.
	 */
	public void setObjectHeader(byte[] buffer, int length) {
		if( length > 0 )
		{
			int index=0;
			m_objectLength = buffer[index++];
			m_objectCategory = buffer[index++];			
			m_objectID1 = buffer[index++];
			m_objectID2 = buffer[index++];
		}
	}	

	public int getMsgID() {
		return m_msgID;
	}

	public void setMsgID(int m_msgID) {
		this.m_msgID = m_msgID;
	}

	public int getMsgKind() {
		return m_msgKind;
	}

	public void setMsgKind(int m_msgKind) {
		this.m_msgKind = m_msgKind;
	}

	public int getVersion() {
		return m_version;
	}

	public void setVersion(int m_version) {
		this.m_version = m_version;
	}

	public int getMsgLength() {
		return m_msgLength;
	}

	public void setMsgLength(int m_length) {
		this.m_msgLength = m_length;
	}

	public int getFlag() {
		return m_flag;
	}

	public void setFlag(int m_flag) {
		this.m_flag = m_flag;
	}

	public byte getObjectLength() {
		return m_objectLength;
	}

	public void setObjectLength(byte m_objectLength) {
		this.m_objectLength = m_objectLength;
	}

	public byte getObjectCategory() {
		return m_objectCategory;
	}

	public void setObjectCategory(byte m_objectCategory) {
		this.m_objectCategory = m_objectCategory;
	}

	public byte getObjectID1() {
		return m_objectID1;
	}

	public void setObjectID1(byte m_objectID1) {
		this.m_objectID1 = m_objectID1;
	}

	public byte getObjectID2() {
		return m_objectID2;
	}

	public void setObjectID2(byte m_objectID2) {
		this.m_objectID2 = m_objectID2;
	}

	public byte[] getPayload() {
		return m_payload;
	}

	/**
	 * Stores the array reference as given, unlike copyPayload.
	 */
	public void setPayload(byte[] m_payload) {
		this.m_payload = m_payload;
	}
	/**
	 * Allocates a fresh array of length bytes and copies from offset, so later changes to the
	 * source do not reach this message.
	 */
	public void copyPayload(byte[] payload, int offset, int length) {
		m_payload =  new byte[length];
		System.arraycopy(payload, offset, m_payload, 0, length);
	}

	public int getRetryCount() {
		return m_retryCount;
	}

	public void setRetryCount(int m_retryCount) {
		this.m_retryCount = m_retryCount;
	}
	
	public void setAcked(boolean acked) {
		m_isAcked = acked;
	}

	public boolean isAcked() {
		return m_isAcked;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(
				"MSG ID " + String.valueOf(m_msgID) +
				" KIND: " + String.valueOf(m_msgKind) +
				" FLAG: " + String.valueOf(m_flag) +
				" LENGTH: " + String.valueOf(m_msgLength));
		
		// Object fields appear only when the object length is positive; bytes print signed, so
		// CAT_VENDOR shows as -128.
		if( m_objectLength > 0 )
		{
			builder.append(
					" OBJ CAT: " + String.valueOf(m_objectCategory)+
					" ID1: " + String.valueOf(m_objectID1) +
					" ID2 " + String.valueOf(m_objectID2)
					);
		}
		return builder.toString();
	}

	public void setAckDelegate(IAckDelegate ackDelegate) {
		m_ackDelegate = ackDelegate;
	}

	public IAckDelegate getAckDelegate() {
		return m_ackDelegate;
	}
}
