/*
 * Frames IRAP messages over a byte transport and moves them between that transport and registered
 * listeners on two worker threads. Bytes passed in through onDataReceived go one at a time through
 * the parseByte state machine, which builds an IRAPMessage per complete frame and queues it. The
 * "IRAP in" thread takes each queued message and hands it to the first listener that accepts it.
 * Messages from sendResponseMessage or sendAsyncMessage go on an outbound queue, and the "IRAP
 * out" thread encodes each into m_sendBuffer and writes it through the data layer. Until
 * setDataLayer supplies a data layer, incoming notifications read nothing and encoded frames are
 * discarded.
 */
package com.ralvivia.hir.irap;

import com.ralvivia.hir.bluetooth.IDataNotification;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.utils.HIRLog;
import com.ralvivia.utils.JSONHelper;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class IRAPLayer implements IDataNotification
{
    /**
     * Fixed slot count; once all 10 are filled, addListener quietly ignores further listeners.
     */
    private static final int    MAX_LISTENERS               = 10;
    
    /**
     * Capacity of each queue; put blocks while 128 messages wait, which stalls the reader on the
     * inbound side or the caller on the outbound side.
     */
    private static final int    MAX_QUEUE_SIZE              = 128;
    
    private static final byte   FLOW_CONTROL_ONE            = 0x49;                      // I
    
    private static final byte   FLOW_CONTROL_TWO            = 0x52;                      // R
    
    private static final byte   FLOW_CONTROL_THREE          = 0x41;                      // A
    
    private static final byte   FLOW_CONTROL_FOUR           = 0x50;                      // P
    
    /**
     * The largest frame that can be encoded is 5 header bytes + 3 + 65535 JSON + 3 + 65535 binary
     * = 131081, which fits.
     */
    private static final int    MAX_IRAP_SIZE               = 131084;                    // 128K
                                                                                          // +
                                                                                          // 12
                                                                                          // Bytes
                                                                                          // for
                                                                                          // headers
                                                                                          
    private static final int    MESSAGE_NONE                = 0;
    
    /**
     * Values of the type byte at offset 4: 0 means no sections, 1 a JSON section only and 2 a JSON
     * section followed by a binary section.
     */
    private static final int    MESSAGE_JSON                = 1;
    
    private static final int    MESSAGE_JSON_BINARY         = 2;
    
    /**
     * Reused for every outgoing frame; after the constructor fills bytes 0-3 with the marker, only
     * the out thread writes into it, one message at a time.
     */
    private byte[]              m_sendBuffer                = new byte[MAX_IRAP_SIZE];
    
    /**
     * Parser states in wire order: four marker bytes, the type byte, then for each section an
     * index byte, a high and a low length byte and the payload.
     */
    private static final int    STATE_CONTROL_START         = 0;
    
    private static final int    STATE_CONTROL_ONE           = 1;
    
    private static final int    STATE_CONTROL_TWO           = 2;
    
    private static final int    STATE_CONTROL_THREE         = 3;
    
    private static final int    STATE_CONTROL_TYPE          = 4;
    
    private static final int    STATE_JSON_INDEX            = 5;
    
    private static final int    STATE_JSON_LENGTH_1         = 6;
    
    private static final int    STATE_JSON_LENGTH_2         = 7;
    
    private static final int    STATE_JSON_PAYLOAD          = 8;
    
    private static final int    STATE_BINARY_INDEX          = 9;
    
    private static final int    STATE_BINARY_LENGTH_1       = 10;
    
    private static final int    STATE_BINARY_LENGTH_2       = 11;
    
    private static final int    STATE_BINARY_PAYLOAD        = 12;
    
    /**
     * Kept between calls, so a frame split across several reads resumes where the previous read
     * stopped.
     */
    private int                 m_parseState                = STATE_CONTROL_START;
    
    private IIRAPDataLayer      m_dataLayer                 = null;
    
    // Temp variables used during parsing
    private int                 m_messageType               = MESSAGE_NONE;
    
    private int                 m_jsonLength                = 0;
    
    private int                 m_jsonReadIndex             = 0;
    
    private byte[]              m_tmpJson;
    
    private int                 m_binaryLength              = 0;
    
    private int                 m_binaryReadIndex           = 0;
    
    private byte[]              m_tmpBinary;
    
    /**
     * Chunk size for one readData call; more pending data is read in further passes of the loop in
     * onDataReceived.
     */
    private byte[]              m_readBuffer                = new byte[8192];
    
    /**
     * Slots may be null; dispatch scans them in slot order, so an earlier slot wins when several
     * listeners accept a message.
     */
    private IIRAPListener[]     m_listeners;
    
    private LinkedBlockingQueue<IRAPMessage> m_inIRAPQueue  = new LinkedBlockingQueue<IRAPMessage>(MAX_QUEUE_SIZE);
    
    private LinkedBlockingQueue<IRAPMessage> m_outIRAPQueue = new LinkedBlockingQueue<IRAPMessage>(MAX_QUEUE_SIZE);
    
    private Thread              m_inThread;
    
    private Thread              m_outThread;
    
    public static final String  TAG                         = "IRAPLayer";
    
    
    public IRAPLayer()
    {
        m_listeners = new IIRAPListener[MAX_LISTENERS];
        
        m_sendBuffer[0] = FLOW_CONTROL_ONE;
        m_sendBuffer[1] = FLOW_CONTROL_TWO;
        m_sendBuffer[2] = FLOW_CONTROL_THREE;
        m_sendBuffer[3] = FLOW_CONTROL_FOUR;
        
        // Runs forever; any exception from take or from a listener, interrupts included, is logged
        // and the loop goes on to the next message.
        m_inThread = new Thread()
        {
            public void run()
            {
                this.setName("IRAP in");
                
                while (true)
                {
                    try
                    {
                        IRAPMessage inMsg = m_inIRAPQueue.take();
                        // Stamped before dispatch so a listener can reach this layer from the
                        // message, for example to queue a reply.
                        inMsg.setIrapLayer(IRAPLayer.this);
                        
                        for (int index = 0; index < MAX_LISTENERS; index++)
                        {
                            if (m_listeners[index] != null)
                            {
                                if (m_listeners[index].canHandleMessage(inMsg))
                                {
                                    m_listeners[index].incomingMessage(inMsg);
                                    // Only the first accepting listener gets the message; if none
                                    // accepts it, the message is dropped without a log entry.
                                    break;
                                }
                            }
                        }
                        
                    }
                    catch (Exception e)
                    {
                        HIRLog.error(TAG, e.toString());
                    }
                }
            }
        };
        
        m_outThread = new Thread()
        {
            public void run()
            {
                this.setName("IRAP out");
                
                while (true)
                {
                    try
                    {
                        IRAPMessage outMsg = m_outIRAPQueue.take();
                        byte[] binaryPayload = outMsg.getBinary();
                        Map<String, Object> json = outMsg.getJson();
                        
                        int msgPayLoadType = MESSAGE_NONE;
                        // Bytes 0-3 already hold the marker; byte 4 holds the type and is filled
                        // in after the sections, once the type is known.
                        int index = 5;
                        
                        // A message without JSON goes out as a bare 5-byte type-0 frame, even if
                        // it carries a binary part.
                        if (json != null)
                        {
                            msgPayLoadType = MESSAGE_JSON;
                            byte[] bytes = JSONHelper.Mapper.writeValueAsBytes(json);
                            // Section lengths travel in two bytes, so anything over 65535 throws;
                            // the catch below logs it and the message is not sent.
                            if (bytes.length > 0xFFFF)
                            {
                                throw new IllegalArgumentException("JSON payload too large: " + bytes.length);
                            }
                            // The short cast binds before the mask and the mask restores the
                            // value: 40000 becomes -25536 as a short and 40000 again after &
                            // 0xFFFF.
                            int length = (short) bytes.length & 0XFFFF;
                            // Each section is written as an index byte (0 for JSON, 1 for binary),
                            // a big-endian length and the payload; a length of 300 goes out as
                            // 0x01 0x2C.
                            m_sendBuffer[index++] = 0;
                            m_sendBuffer[index++] = (byte) (length >> 8);
                            m_sendBuffer[index++] = (byte) (length);
                            System.arraycopy(bytes, 0, m_sendBuffer, index, length);
                            index += length;
                            
                            if (binaryPayload != null)
                            {
                                msgPayLoadType = MESSAGE_JSON_BINARY;
                                if (binaryPayload.length > 0xFFFF)
                                {
                                    throw new IllegalArgumentException("Binary payload too large: " + binaryPayload.length);
                                }
                                length = binaryPayload.length & 0XFFFF;
                                m_sendBuffer[index++] = 1;
                                m_sendBuffer[index++] = (byte) (length >> 8);
                                m_sendBuffer[index++] = (byte) (length);
                                
                                System.arraycopy(binaryPayload, 0, m_sendBuffer, index, length);
                                index += length;
                            }
                        }
                        
                        m_sendBuffer[4] = (byte) msgPayLoadType;
                        
                        if (m_dataLayer != null)
                        {
                            // Only the first index bytes of the shared buffer form the frame; the
                            // message's ack delegate is passed through to the data layer.
                            m_dataLayer.writeData(m_sendBuffer, index, outMsg.getAckDelegate());
                        }
                    }
                    catch (Exception e)
                    {
                        HIRLog.error(TAG, e.toString());
                    }
                    
                }
            }
        };
        
        m_inThread.start();
        m_outThread.start();
    }
    
    public void setDataLayer(IIRAPDataLayer dataLayer)
    {
        m_dataLayer = dataLayer;
    }
    
    @Override
    public void onDataReceived()
    {
        if (m_dataLayer != null)
        {
            // Keep reading until all data has been read.
            int bytesRead = 0;
            // Reads until readData returns zero or less, feeding every byte of each chunk to the
            // parser in order.
            while ((bytesRead = m_dataLayer.readData(m_readBuffer, m_readBuffer.length)) > 0)
            {
                for (int index = 0; index < bytesRead; index++)
                {
                    // Parse the bytes
                    parseByte(m_readBuffer[index]);
                }
            }
        }
    }
    
    private void parseByte(byte input)
    {
        IRAPMessage inMsg;
        
        switch (m_parseState)
        {
            case STATE_CONTROL_START:
                // A wrong first byte is logged and skipped while staying in this state, so bytes
                // before a marker are discarded one at a time.
                if (input == FLOW_CONTROL_ONE)
                {
                    m_parseState = STATE_CONTROL_ONE;
                    m_tmpBinary = null;
                    m_tmpJson = null;
                    
                }
                else
                {
                    HIRLog.error(TAG, "IRAP Incoming message failed on: " + input + ", exptected " +
                                      FLOW_CONTROL_ONE);
                }
                break;
            
            case STATE_CONTROL_ONE:
                if (input == FLOW_CONTROL_TWO)
                {
                    m_parseState = STATE_CONTROL_TWO;
                }
                else
                {
                    // After a mismatch the parser returns to the start, but the mismatching byte
                    // itself is not checked again as a possible first marker byte.
                    m_parseState = STATE_CONTROL_START;
                    HIRLog.error(TAG, "IRAP Incoming message failed on: " + input + ", exptected " +
                                      FLOW_CONTROL_TWO);
                }
                break;
            
            case STATE_CONTROL_TWO:
                if (input == FLOW_CONTROL_THREE)
                {
                    m_parseState = STATE_CONTROL_THREE;
                }
                else
                {
                    m_parseState = STATE_CONTROL_START;
                    HIRLog.error(TAG, "IRAP Incoming message failed on: " + input + ", exptected " +
                                      FLOW_CONTROL_THREE);
                }
                break;
            
            case STATE_CONTROL_THREE:
                if (input == FLOW_CONTROL_FOUR)
                {
                    m_parseState = STATE_CONTROL_TYPE;
                }
                else
                {
                    m_parseState = STATE_CONTROL_START;
                    HIRLog.error(TAG, "IRAP Incoming message failed on: " + input + ", exptected " +
                                      FLOW_CONTROL_FOUR);
                }
                break;
            
            case STATE_CONTROL_TYPE:
                // Type 0 completes the frame at once as a message with neither JSON nor binary;
                // any other value goes on to read a JSON section.
                m_messageType = input;
                if (m_messageType == MESSAGE_NONE)
                {
                    m_parseState = STATE_CONTROL_START;
                    
                    m_tmpJson = null;
                    m_tmpBinary = null;
                    
                    inMsg = new IRAPMessage(m_tmpJson, m_tmpBinary);
                    messageReceived(inMsg);
                }
                else
                {
                    m_parseState = STATE_JSON_INDEX;
                }
                break;
            
            case STATE_JSON_INDEX:
                // The JSON index byte is read and ignored; the sender writes 0 here.
                m_parseState = STATE_JSON_LENGTH_1;
                break;
            
            case STATE_JSON_LENGTH_1:
                // Big-endian: 0x01 then 0x2C give 256 + 44 = 300.
                m_jsonLength = ((input & 0xFF) << 8);
                m_parseState = STATE_JSON_LENGTH_2;
                break;
            
            case STATE_JSON_LENGTH_2:
                m_jsonLength += (input & 0xFF);
                // A new array is allocated for each frame, so messages already queued keep their
                // own bytes.
                m_tmpJson = new byte[m_jsonLength];
                m_jsonReadIndex = 0;
                m_parseState = STATE_JSON_PAYLOAD;
                // A zero-length section has no payload bytes to wait for, so the frame ends or
                // moves on to the binary section right here.
                if (m_jsonLength == 0)
                {
                    if (m_messageType == MESSAGE_JSON)
                    {
                        m_parseState = STATE_CONTROL_START;
                        inMsg = new IRAPMessage(m_tmpJson, m_tmpBinary);
                        messageReceived(inMsg);
                    }
                    else
                    {
                        m_parseState = STATE_BINARY_INDEX;
                    }
                }
                break;
            
            case STATE_JSON_PAYLOAD:
                m_tmpJson[m_jsonReadIndex++] = input;
                if (m_jsonReadIndex >= m_jsonLength)
                {
                    // Only type 1 ends after JSON; type 2, or any other nonzero type byte, expects
                    // a binary section next.
                    if (m_messageType == MESSAGE_JSON)
                    {
                        m_parseState = STATE_CONTROL_START;
                        inMsg = new IRAPMessage(m_tmpJson, m_tmpBinary);
                        messageReceived(inMsg);
                    }
                    else
                    {
                        // Binary payload sent
                        m_parseState = STATE_BINARY_INDEX;
                    }
                }
                break;
            
            case STATE_BINARY_INDEX:
                // The binary index byte is read and ignored; the sender writes 1 here.
                m_parseState = STATE_BINARY_LENGTH_1;
                break;
            
            case STATE_BINARY_LENGTH_1:
                m_binaryLength = ((input & 0xFF) << 8);
                m_parseState = STATE_BINARY_LENGTH_2;
                break;
            
            case STATE_BINARY_LENGTH_2:
                m_binaryLength += (input & 0xFF);
                m_tmpBinary = new byte[m_binaryLength];
                m_binaryReadIndex = 0;
                m_parseState = STATE_BINARY_PAYLOAD;
                if (m_binaryLength == 0)
                {
                    m_parseState = STATE_CONTROL_START;
                    inMsg = new IRAPMessage(m_tmpJson, m_tmpBinary);
                    messageReceived(inMsg);
                }
                break;
            
            case STATE_BINARY_PAYLOAD:
                m_tmpBinary[m_binaryReadIndex++] = input;
                // The binary section always completes the frame.
                if (m_binaryReadIndex >= m_binaryLength)
                {
                    m_parseState = STATE_CONTROL_START;
                    inMsg = new IRAPMessage(m_tmpJson, m_tmpBinary);
                    messageReceived(inMsg);
                }
                break;
        }
    }
    
    private void messageReceived(IRAPMessage msg)
    {
        HIRLog.debug(TAG, "IRAP Message Received: ");
        HIRLog.debug(TAG, msg.toString());
        try
        {
            // Blocks while 128 messages await dispatch, which holds up onDataReceived and the
            // parsing of further bytes.
            m_inIRAPQueue.put(msg);
        }
        catch (InterruptedException e)
        {
            HIRLog.error(TAG, e.toString());
        }
    }
    
    @Override
    public void onDataConnectionOpened()
    {
    }
    
    @Override
    public void onDataConnectionClosed()
    {
        // Tells AhaManager to stop sending updates; parse state and messages still queued are left
        // as they are.
        AhaManager.getInstance().setSendUpdates(false);
    }
    
    public void addListener(IIRAPListener listener)
    {
        // Takes the first free slot and doesn't check for duplicates; slots freed by
        // removeListener are reused, so slot order can differ from the order of adds.
        for (int index = 0; index < MAX_LISTENERS; index++)
        {
            if (m_listeners[index] == null)
            {
                m_listeners[index] = listener;
                break;
            }
        }
    }
    
    public void removeListener(IIRAPListener listener)
    {
        for (int index = 0; index < MAX_LISTENERS; index++)
        {
            // Matches by reference and clears only the first matching slot.
            if (m_listeners[index] == listener)
            {
                m_listeners[index] = null;
                break;
            }
        }
    }
    
    /**
     * Uses the same queue as sendAsyncMessage; the only difference is that the message text is
     * logged.
     */
    public void sendResponseMessage(IRAPMessage msg)
    {
        HIRLog.debug(TAG, "IRAP Response Message Sent: ");
        HIRLog.debug(TAG, msg.toString());
        try
        {
            m_outIRAPQueue.put(msg);
        }
        catch (InterruptedException e)
        {
            HIRLog.error(TAG, e.toString());
        }
    }
    
    /**
     * Blocks while the outbound queue is full; an interrupt during the wait is logged and the
     * message is dropped.
     */
    public void sendAsyncMessage(IRAPMessage msg)
    {
        try
        {
            m_outIRAPQueue.put(msg);
        }
        catch (InterruptedException e)
        {
            HIRLog.error(TAG, e.toString());
        }
    }
}
