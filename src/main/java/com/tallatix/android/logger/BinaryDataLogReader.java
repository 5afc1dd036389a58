package com.tallatix.android.logger;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dumps files written by BinaryDataLogger, or a raw packet file that starts with B6B6, to standard
 * output as hex with the command name decoded.
 */
public class BinaryDataLogReader {

	private DataInputStream mInputStream;
	
	/**
	 * Indexed by the opcode read from packet bytes 6-7. Opcodes past the end of this table print
	 * as "unknown".
	 */
	private static final String[] sCommandNames =
        {
            "unknown command 00",   // 00  0x0000  0
            "Start Peer Session",   // 01  0x0001  1
            "Vehicle Information Update", // 02  0x0002  2
        "unknown command 03",   // 03  0x0003  3 
        "Query Stations",       // 04  0x0004  4 
            "unknown command 05",       // 05  0x0005  5
            "Query Station Parameters", // 06  0x0006  6
            "Query Station Content",    // 07  0x0007  7
            "Query Content Parameters", // 08  0x0008  8
        "Query Binary Data",    // 09  0x0009  9
            "Post New Recording",       // 10  0x000A  10

	    "Query Current Station/Content Selection State", //11  0x000B  11
            "Select Station For Playback",  // 12  0x000C  12
            "Select Content For Playback",  // 13  0x000D  13
            "Change Client Playback State", // 14  0x000E  14
            "Time-shift Content",           // 15  0x000F  15
            "Request More Content For Station",    //16 0x0010  16
            "Perform Action",               // 17  0x0011  17
	    "Request Current Content Display Information", //18 0x0012 18
	    "Query 3rd-Party Connectivity", // 19  0x0013  19
        "Query String Parameter by Name", //20 0x0014 20 
            "Local Search",                 // 21  0x0015  21
            "Set Station Config",	    // 22  0x0016  22
            "Get Station Config", 	    // 23  0x0017  23
	    "Post Text to Station",	    // 24  0x0018  24
	    "Get Stations", 		    // 25  0x0019  25
	    "Add Station",		    // 26  0x001A  26
	    "Remove Station",		    // 27  0x001B  27
	    "Get Weather",		    // 28  0x001C  28 
	    
	};

	/**
	 * One trailer buffer shared by every reader. Each read() clears it and refills it. Its size
	 * follows BinaryDataLogger.EOM_MARKER, so the two stay matched.
	 */
	private static final byte[] sEomMarker = new byte[BinaryDataLogger.EOM_MARKER.length];
	
    private static final int BINARY_DATA_LOG_FILE = 0;
	private static final int BINARY_DATA_FILE = 1;
	private static final int HEX_TEXT_FILE = 2;
	/**
	 * Set by fileType()/isLogFile() from header bytes 2-3. printBinaryFile() reads exactly this
	 * many bytes, so a file type check must run first.
	 */
	private static int sBinaryFilePacketLength;
	
	/**
	 * Constructor
	 * @param fileName Name of log file to read
	 */
	public BinaryDataLogReader(String fileName)
	{
		// If opening fails, mInputStream stays null, read() returns null and nothing is printed.
		try 
		{
			mInputStream= new DataInputStream(new FileInputStream(new File(fileName)));
		} 
		catch (IOException ex) 
		{
			ex.printStackTrace();
		}
	}
        
        /**
	 * Check if input file is binary or log file
	 * @param fileName is the name of the file to open
	 * @return true if it is a log file, false if it is a binary packet file
	 */
        private static boolean isLogFile(String fileName)
        {
            boolean isLogFileFlag = true;
            
            try 
            {
                DataInputStream dataInputStream = new DataInputStream(new FileInputStream(new File(fileName)));
                byte [] checkBytes = new byte[4];
                dataInputStream.read(checkBytes);
                // The (byte) casts are needed because byte is signed. Uncast, 0xB6 is the int 182
                // and never equals a byte.
                if ((byte) 0xB6 == checkBytes[0] && (byte) 0xB6 == checkBytes[1])
                {
                    // found B6B6 so it is a binary packet
                    sBinaryFilePacketLength = (Integer)getUnSignedIntVal(checkBytes, 2, 2);	
                    isLogFileFlag = false;
                    System.out.println("len = " + sBinaryFilePacketLength);
                }
            }
            catch (IOException ex) 
            {
                ex.printStackTrace();
            }
            
            return isLogFileFlag;
        }
        
        	/**
	 * Check if input file is binary or log file
	 * @param fileName is the name of the file to open
	 * @return type of file log, binary, or hex
	 */
        private static int fileType(String fileName)
        {
            // Anything unrecognised counts as a log file, including an unreadable file. Bytes a
            // short read leaves unfilled stay 0, so they also fall through to this default.
            int fileType = BINARY_DATA_LOG_FILE;
            
            try 
            {
                DataInputStream dataInputStream = new DataInputStream(new FileInputStream(new File(fileName)));
                byte [] checkBytes = new byte[4];
                try
                {
                    dataInputStream.read(checkBytes);
                }
                finally
                {
                    dataInputStream.close();
                }
                // B6B6 is a raw packet. Otherwise the ASCII text "B6" (0x42, 0x36) marks the same
                // packet written as hex text.
                if ((byte) 0xB6 == checkBytes[0] && (byte) 0xB6 == checkBytes[1])
                {
                    // found B6B6 so it is a binary packet
                    sBinaryFilePacketLength = (Integer)getUnSignedIntVal(checkBytes, 2, 2);	
                    fileType = BINARY_DATA_FILE;
                }
                else if (0x42 == checkBytes[0] && 0x36 == checkBytes[1])
                {
                    // found B6 so it is hex file
                    fileType = HEX_TEXT_FILE;
                } 
            }
            catch (IOException ex) 
            {
                ex.printStackTrace();
            }
            
            return fileType;
        }
        
	/* 
	 * Log file print, parse packets
	 */
	private static void printLogFile(BinaryDataLogReader reader) throws IOException
	{

		BinaryDataLogRecord record = null;

		try 
		{ 
			// Read until we hit the EOF exception
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd HH:mm:ss.SSS");
			
			// read() returns null only when the stream never opened. A normal end of file surfaces
			// as the EOFException caught below.
			while ((record = reader.read()) != null) 
			{
                int theLen = 0;
				int theOp = 0;
				byte[] buffer = record.getData();
				if (buffer != null)
				{
					// The length field needs 4 bytes and the opcode needs 8. When a buffer is too
					// short or lacks B6B6, the value stays 0 and the record prints as "unknown
					// command 00".
					if ((buffer.length >= 2) &&
					   ((byte) 0xB6 == buffer[0] && (byte) 0xB6 == buffer[1]))	
					{
						if (buffer != null && buffer.length >=4)
						{
							theLen = (Integer)getUnSignedIntVal(buffer, 2, 2);		
						}
			
						// A mismatch is only reported, and the record is still dumped.
						if (theLen != record.getLength())
						{
							System.out.println("\n\n************************\n" + "WARNING packet should be " + theLen + " but is " + record.getLength() + "\n\n");		
						}
						
						if (buffer != null && buffer.length >=8)
						{
							theOp = (Integer)getUnSignedIntVal(buffer, 6, 2);			
						}
					}
					else
					{
						System.out.println("\n\n************************\n" + "WARNING missing B6B6 start of data (SOD)");			
					}
					
					// theOp comes from an unsigned 16-bit read, so it is never negative and only
					// the upper bound needs checking.
					String opName = theOp < sCommandNames.length ? sCommandNames[theOp] : "unknown";
					String message = formatter.format(new Date(record.getTimeMillis())) + ", len=" + theLen + " " + record.getMessage() +
						", op= " + Integer.toHexString(theOp) + " " + opName + " [isInSync = " + record.isInSync() + "]";
					HexDump.dumpHexData(System.out, message, record.getData(), record.getLength());
					System.out.println("");
				}
				else
				{
					System.out.println("\n\n************************\n" + "WARNING packet is null" + "\n\n");
				}
			}
		}
		catch (EOFException e) 
		{
		}
	}
	
	/* 
	 * Binary file print
	 */
	private static void printBinaryFile(String fileName) throws IOException
	{
		DataInputStream dataInputStream = null;

		try 
		{
                        dataInputStream= new DataInputStream(new FileInputStream(new File(fileName)));
			// Only the first packet in the file is read and printed.
			BinaryDataLogRecord record = readFromBinaryFile(dataInputStream, sBinaryFilePacketLength);
                        
                        // Needs at least 8 bytes of data. With fewer, the unboxing or array index
                        // throws, and main catches it.
                        int theOp = (Integer)getUnSignedIntVal(record.getData(), 6, 2);	
                        String opCode = "unknown";
                        
                        if (theOp < sCommandNames.length)
                        {
                            opCode = sCommandNames[theOp];
                        }
                            
                        String message = "len=" + record.getLength() + " " + record.getMessage() +
						", op= " + Integer.toHexString(theOp) + " " + opCode + " [isInSync = " + record.isInSync() + "]";
			HexDump.dumpHexData(System.out, message, record.getData(), record.getLength());
			System.out.println("");

		}
		catch (EOFException e) 
		{
		}
		finally
		{
			if (dataInputStream != null)
			{
				dataInputStream.close();
			}
		}
	}
    
    
	/**
	 * Main entry
	 * @param args args[0] is the name of the file to open
	 */
	public static void main(String[] args) 
	{
            try 
            {
                // Besides choosing the branch, this sets sBinaryFilePacketLength, which the
                // BINARY_DATA_FILE case depends on.
                int fileType = fileType(args[0]);
                
                switch (fileType)
                {
                case BINARY_DATA_LOG_FILE: 
                    BinaryDataLogReader reader = new BinaryDataLogReader(args[0]);
                    printLogFile(reader); 
                    break;
                case BINARY_DATA_FILE: 
                    printBinaryFile(args[0]);
                    break;
                // Hex text files are only identified, not decoded.
                case HEX_TEXT_FILE: System.out.println("hex");
                    break;
                default:
                    break;
                }
            }
            catch (Throwable tt) 
            {
                tt.printStackTrace();
            }
	}

	/**
	 * Reset buffer to 0's
	 * @param buffer 
	 */
	private static void resetBuffer(final byte [] buffer)
	{
		if (buffer != null)
		{
			for (int i = 0; i < buffer.length; i++)
			{
				buffer[i] = 0;
			}
		}
	}
	
	/**
	 * Compare the buffer to BinaryDataLogger.EOM_MARKER
	 * @param buffer 
	 * @return boolean if the buffer matches BinaryDataLogger.EOM_MARKER
	 */
	private static boolean isEomMarker(final byte [] buffer)
	{
		boolean isEomMarker = false;
		
		if (buffer != null && buffer.length == sEomMarker.length)
		{
			int i = 0;
			// Stops at the first differing byte. A match means every byte agreed.
			while (i < buffer.length && buffer[i] == BinaryDataLogger.EOM_MARKER[i])
			{
				i++;
			}
			
			if (i == buffer.length)
			{
				isEomMarker = true;
			}
		}
		
		return isEomMarker;
	}
      	
	/** Get unsigned 2 or 4 byte value from input byte T[]  
	 * 
	 * @param header input array of bytes
	 * @param offset index that stars the byte in the header array
	 * @param numberOfBytes number of bytes to return. This value must be 2 or 4
	 * @return the 2 or 4 byte value in an Integer or Long according to size parameter
	 */
	private static Object getUnSignedIntVal (byte[] header, int offset, int numberOfBytes)
	{
		Object objRet=null;
		long retVal=0;
/*
 * Check input
 */		
		final int ST_LEN = header.length;
		if ( offset  < 0  || offset  >= ST_LEN || 
				numberOfBytes < 0  || numberOfBytes > ST_LEN || 
				numberOfBytes > 4) return objRet;

        if (numberOfBytes <= 4){		
			// Byte offset+i-1 is shifted left by 8*(i-1) bits, so later bytes carry more weight.
			for (int i = numberOfBytes; i > 0; i--) {
				long tmpVal   = ( (header[i-1+offset]) & 0xFF);
				// shift the byte into its position
				if ((i-1)*8 == 0) {
					retVal = (retVal + (0xFF & tmpVal));	
				}
				else {
					retVal = (retVal + (tmpVal << (8 * (i - 1))));
				}
			}
		}
		if (numberOfBytes == 2){
			objRet   = (int)  (retVal & 0xFFFF);
		}
		else if (numberOfBytes == 4) {
			objRet   = (long) (retVal & 0xFFFFFFFF);
		}
		return objRet;
	}

  	// Log record class
	public static class BinaryDataLogRecord
	{
		private long mTimeMillis;
		private String mMessage;
		private int mLength;
        private byte[] mData;
        private boolean mIsInSync;
		
        BinaryDataLogRecord(long timeMillis, String message, 
				int length, byte[] data, boolean isInSync)
		{
			mTimeMillis = timeMillis;
			mMessage = message;
			mLength = length;
			mData = data;
			mIsInSync = isInSync;
		}
		
		public long getTimeMillis()
		{
			return mTimeMillis;
		}
		
		public void setTimeMillis(long timeMillis)
		{
			this.mTimeMillis = timeMillis;
		}

		public String getMessage()
		{
			return mMessage;
		}
		
		public void setMessage(String message)
		{
			this.mMessage = message;
		}
		
		public int getLength()
		{
			return mLength;
		}
		
		public void setLength(int length)
		{
			this.mLength = length;
		}
		
		public byte[] getData()
		{
			return mData;
		}
		
		public void setData(byte[] data)
		{
			this.mData = data;
		}
		
		public boolean isInSync()
		{
			return mIsInSync;
		}
	}
	
	/** 
	 * Read the next log message into a Record object
	 * 
	 * @return the next log message into a Record object. Return null if the input stream is not open.
	 * @throws IOException 
	 */
	public BinaryDataLogRecord read() throws IOException
	{
		// Field order must match BinaryDataLogger.log(): timestamp, char count, UTF-16 chars, data
		// length, data, end marker. A corrupted count can throw NegativeArraySizeException or
		// allocate a huge array.
		BinaryDataLogRecord record = null;
		
		if (mInputStream != null)
		{
			long timeMillis = mInputStream.readLong();
			int messageLength = mInputStream.readInt();
			char [] message = new char[messageLength];
			for (int i = 0; i < messageLength; i++)
			{
				message[i] = mInputStream.readChar();
			}
			
			int length = mInputStream.readInt();
			byte[] data = new byte[length];		
			// If fewer bytes arrive, the rest of data stays zero.
			mInputStream.read(data);
			
			// Cleared first so that a short read at end of file cannot leave an old marker that
			// still matches.
			resetBuffer(sEomMarker);
			mInputStream.read(sEomMarker);
			
			// false means the length fields and the payload did not line up with the trailer.
			// Following records are then likely misparsed too.
			boolean isInSync = isEomMarker(sEomMarker);
			record = new BinaryDataLogRecord(timeMillis, String.valueOf(message), length, data, isInSync);
		}
		
		return record;
	}
	
	/** 
	 * Read the binary log file
	 * 
	 * @return the packet in a Record object. Return null if the input stream is null.
	 * @throws IOException 
	 */
	public static BinaryDataLogRecord readFromBinaryFile(DataInputStream inputStream, final int length) throws IOException
	{
		BinaryDataLogRecord record = null;
		
		if (inputStream != null)
		{			
			// Raw packet files have no timestamp, message or trailer, so the record is always
			// marked in sync.
			byte[] data = new byte[length];		
			inputStream.read(data);
			
			boolean isInSync = true;
			record = new BinaryDataLogRecord(0, "", length, data, isInSync);
		}
		
		return record;
	}
}
