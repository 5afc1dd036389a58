/*
 * Formats log messages and sends each one to up to three sinks: Android logcat, an append-only
 * text file in an app disk directory, and a network Channel. Each instance has its own level
 * threshold and header string. The file path, the file switch, the connection flag and the channel
 * are static, so all instances share them. A call such as d() checks the threshold, writes a
 * thread-tagged message to logcat, then builds one timestamped line for the file and, when
 * connected, for the channel. File writes and rotation run under the Logger class lock; channel
 * writes and connectivity changes run under sObj.
 */
package com.tallatix.android.logger;

import android.content.Context;
import android.util.Log;

import com.tallatix.android.logger.channel.Channel;
import com.tallatix.android.logger.channel.WiFiChannel;
import com.tallatix.android.sdk.audiocache.AhaStorage;
import com.tallatix.java.sdk.log.ILog;
import com.tallatix.util.AhaSDKUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Logger implements ILog {
    /*
     * ERROR <= WARNING <= DEBUG <= INFORMATION <= VERBOSE
     */
    public static final int ERROR = 0;
    public static final int WARNING = 1;
    public static final int DEBUG = 2;
    public static final int INFORMATION = 3;
    public static final int VERBOSE = 4;
    
    /**
     * Each level label is nine characters wide, so the bracketed prefix of a line keeps the same
     * width at every level.
     */
    public static final String INFO_STRING = "< INFO  >";
    public static final String ERROR_STRING = "< ERROR >";
    public static final String WARNING_STRING = "<WARNING>";
    public static final String DEBUG_STRING = "< DEBUG >";
    public static final String VERBOSE_STRING = "<VERBOSE>";
    
    private static final String TAG = "Logger";
    
    public static final String NEW_LINE_STRING = "\n";
    public static final String SPACE_STRING = " ";
    /**
     * Checked by writeToChannel under sObj; set by networkState and setHostAddress.
     */
    static volatile boolean sConnected = false;
    /**
     * One channel for every Logger instance, so lines from all instances go to the same host.
     */
    static volatile Channel sChannel = new WiFiChannel();
    /**
     * Lock that keeps networkState's shutdown from running in the middle of a channel write from
     * this class.
     */
    static Object sObj = new Object();
    /**
     * Useful when there are multiple logger instances and 
     * runtime turning off/on certain level of logs. 
     * Caution : Not thread safe.
     */
    private int mDebugLevel = 0;

    /**
     * Written at the top of the log file when the file is shorter than this string. It must be
     * non-null while file logging is on, because logToSDCard reads its length.
     */
    private String mLogHeader;
    
    /**
     * Passed, together with the directory listing, to AhaStorage.freeSpace after each rotation.
     */
    private static final int MAX_NUM_LOGS = 3;
    
    /**
     * Read only inside setLogToSDCard; the other methods treat a null sDebugFilePath as file
     * logging being off.
     */
    private static boolean sLogToSDCard = false;

    /**
     * File which will hold the debug output 
     */
    private static String sDebugFilePath = null;
    private static final String LOG_FILE_NAME = "AhaLog.txt";
    /**
     * 8 MiB. logToSDCard checks the size before appending, so a file rotates on the first write
     * after it passes this limit and can exceed it by one write.
     */
    private static final long MAX_LOG_FILE_LENGTH = 8*1024*1024;
    
    /**
     * debugLevel is compared against ERROR through VERBOSE; a negative value silences every
     * method.
     */
    public Logger(int debugLevel, String logHeader) {
    	mDebugLevel = debugLevel;
    	mLogHeader = logHeader;
    }
    
    /**
     * Renames a non-empty AhaLog.txt to AhaLog_ plus a minute-resolution stamp plus .txt, so the
     * next getLogFile call creates a fresh empty AhaLog.txt. If file logging is off or the file is
     * empty, it does nothing. If renameTo fails, the same file stays in use and only an error line
     * is printed.
     */
    public synchronized static void startNewLog() {
        if (sDebugFilePath != null) {
            File logFile = getLogFile();
            if (logFile != null && logFile.length() > 0) {
                // create a new file path with a date time stamp in the name
                SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.getDefault());
                String timestamp = sdfDateTime.format(new java.sql.Date(System.currentTimeMillis()));
                File newFilePath = new File(sDebugFilePath, "AhaLog_" + timestamp + ".txt");

           
                // rename the old file path to the new file path
                boolean success = logFile.renameTo(newFilePath);
                if (!success) {
                    System.err.println("Logger :Failed to rename the old file path");
                }

                //
                // Check and remove old logs if exceeding the max allowed log files.
                //
                File debugDirectory = new File(sDebugFilePath);
                File[] listFiles = debugDirectory.listFiles();

                AhaStorage.freeSpace(MAX_NUM_LOGS, listFiles);
            }
        }
    }
    
    /**
     * A new formatter on each call keeps concurrent callers from sharing one SimpleDateFormat,
     * which is not thread-safe.
     */
    private static String getTimeStamp(){
    	SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.getDefault());
		String newtime = sdfDateTime.format(new java.sql.Date(System.currentTimeMillis()));
		return newtime;
    }

    /**
     * Passing false also closes the channel socket, so a later write has to reconnect. Holding
     * sObj keeps this from interleaving with writeToChannel.
     */
    public static void networkState(boolean state) {
        synchronized(sObj) {
            sConnected = state;
            if (!state)
                sChannel.shutdown();
        }
    }
    
    /**
     * Uses the ERROR threshold, so it passes for any level of 0 or more. It goes to logcat as an
     * error, but its file and channel line is labelled INFO.
     */
    public void o(String tag, String msg) {
        if (mDebugLevel >= ERROR) {
            String message = messageWithThreadId(msg);
        	Log.e(tag, message);

        		String log = createLogString(INFO_STRING, tag, msg);
                logToSDCard(log);
        		writeToChannel(log);
        }    	
    }
    
    /**
     * The file and channel get the raw msg, because createLogString adds its own thread column;
     * only the logcat copy gets the prefix from messageWithThreadId.
     */
    public void e(String tag, String msg) {
        if (mDebugLevel >= ERROR) {
            String message = messageWithThreadId(msg);
        	Log.e(tag, message);

        	String log = createLogString(ERROR_STRING, tag, msg);
            logToSDCard(log);
        	writeToChannel(log);
        }
    }
    
    public void w (String tag, String msg) {
        if (mDebugLevel >= WARNING) {
            String message = messageWithThreadId(msg);
        	Log.w(tag, message);

        	String log = createLogString(WARNING_STRING, tag, msg);
            logToSDCard(log);
        	writeToChannel(log);
        }
    }
    
    public void d(String tag, String msg) {
        if (mDebugLevel >= DEBUG) {
            String message = messageWithThreadId(msg);
        	Log.d(tag, message);

        	String log = createLogString(DEBUG_STRING, tag, msg);
            logToSDCard(log);
        	writeToChannel(log);
        }
    }
    
    public void i(String tag, String msg) {
        if (mDebugLevel >= INFORMATION) {
            String message = messageWithThreadId(msg);
        	Log.i(tag, message);

        	String log = createLogString(INFO_STRING, tag, msg);
            logToSDCard(log);
        	writeToChannel(log);
        }
    }
    
    public void v(String tag, String msg) {
        // This is an exact equality test. A level above VERBOSE, for example 5, passes every other
        // method's >= check but drops verbose lines.
        if (mDebugLevel == VERBOSE) {
            String message = messageWithThreadId(msg);
        	Log.v(tag, message);

        	String log = createLogString(VERBOSE_STRING, tag, msg);
            logToSDCard(log);
        	writeToChannel(log);
        }
    }
    
    /**
     * A null hostAddress throws NullPointerException. An empty string marks the logger
     * disconnected and lets the channel close its socket. Any other value marks it connected,
     * although the channel opens the socket only on its next write.
     */
    public static void setHostAddress(String hostAddress) {
    	if (hostAddress.equalsIgnoreCase("")) {
			sChannel.setHostAddr(hostAddress);
    		sConnected = false;
    	} else {
    		sChannel.setHostAddr(hostAddress);
    		sConnected = true;
    	}
    }
    
	/**
	 * Turns on or off the log recording on the SD card.
	 * 
	 * @param context
	 * @param enable
	 */
	public synchronized static void setLogToSDCard(Context context, boolean enable) {
        // Runs under the Logger class lock, which logToSDCard and startNewLog also use, so the
        // path cannot change in the middle of a write or rotation.
        sLogToSDCard = enable;
        if ( sLogToSDCard ) {
            sDebugFilePath = AhaSDKUtils.getDiskFilesDir(context, "AhaLogs").getAbsolutePath();
        } else {
        	sDebugFilePath = null;
        }
	}
	
	/**
	 * The ILog overloads take Object but cast to String, so a message or data that is not a String
	 * throws ClassCastException.
	 */
	@Override
	public void data(String tag, Object message, Object data) {
    	writeData(tag, (String)message, (String)data);		
	}
	
	/**
	 * The stack trace is appended to the header text, so it appears in the timestamped line and
	 * not in the raw data line.
	 */
	@Override
	public void data(String tag, Object message, Object data, Throwable error) {
    	writeData(tag, ((String)message) + " " + stackTraceAsText(error), (String)data);			
	}
	
	@Override
	public void d(String tag, Object msg) {
    	d(tag, (String)msg);		
	}

	@Override
	public void d(String tag, Object msg, Throwable error) {
    	d(tag, ((String)msg) + " " + stackTraceAsText(error));		
	}

	/**
	 * @return returns the log file
	 */
	private synchronized static File getLogFile() {
	    // Returns null only when file logging is off. Otherwise it makes sure the directory and
	    // AhaLog.txt exist and returns the file even if creation failed; length() then reports 0
	    // for it. mkdir creates only the last path level.
	    File protocolLogFile = null;
	    if (sDebugFilePath != null) {
	        File logDirectory = new File(sDebugFilePath);
	        if(!logDirectory.exists()){
            	logDirectory.mkdir();
            }
	        protocolLogFile = new File(sDebugFilePath, LOG_FILE_NAME);
            if (!protocolLogFile.exists()) {
                try {
                    protocolLogFile.createNewFile();
                } catch (IOException e) {
                    System.err.println("Logger :Could not create to protocol log file : " + e);
                }
            }
	    }
	    return protocolLogFile;
	}
	
    /**
     * Each call opens, appends to and closes the file, so nothing stays buffered between calls;
     * the 8192-character buffer only batches the header and the line of one call.
     */
    private void logToSDCard(String log){
        synchronized (Logger.class) {
        if (sDebugFilePath != null) {
            BufferedWriter writer = null;
            File protocolLogFile = getLogFile();
        	
        	// Check if we need to start a new file.
        	if(protocolLogFile.length() > MAX_LOG_FILE_LENGTH)
            {
            	// Runs re-entrantly under the same class lock; afterwards getLogFile gives the
            	// newly created empty file.
            	startNewLog();
            	protocolLogFile = getLogFile();
            }
        	
	        try {
	            FileWriter protocolLogWriter = new FileWriter(protocolLogFile, true);
	            writer = new BufferedWriter(protocolLogWriter, 8192);
	        } catch (IOException e) {
				e.printStackTrace();
	        }
	        if (writer != null) {    
	    	        	try {
	    		        	
	                    // Example: with a 40-character header, a new file of length 0 gets the
	                    // header before the line. Once the file reaches 40 bytes, the header is
	                    // skipped. A non-empty file shorter than 40 bytes gets it again.
	                    long initialLenth = (long)mLogHeader.length();
	                    if (protocolLogFile.length() < initialLenth) {
	                        writer.write(mLogHeader);
	                    }
	    	        	writer.write(log);
	    	        
	    			} catch (IOException e) {
	    			    System.err.println("Logger :Could not write to protocol log file :" + e);
	    			} finally{
	            // Closing in finally releases the file handle even when the write failed; errors
	            // from close are only printed.
	            try {
	            	if(writer!=null){
	            		writer.flush();
	            		writer.close();
	            	}
				} catch (IOException e) {
					e.printStackTrace();
				}
	            	
	        	}
	        }
        } 
        }
    }
    
    /**
     * Emits two lines at the INFORMATION threshold. The header becomes a normal timestamped INFO
     * line; data follows unchanged with only a newline added, so it has no timestamp or tag. In
     * logcat only the header copy carries the thread prefix.
     */
    private void writeData(String tag, String header, String data) {
	        if (mDebugLevel >= INFORMATION) {
                String message = messageWithThreadId(header);
	        	Log.i(tag, message);
	        	Log.i(tag, data);
	        	
                String log = createLogString(INFO_STRING, tag, header);
                logToSDCard(log);
	        	writeToChannel(log);
        		
	        	String dataLine = data + NEW_LINE_STRING;
                logToSDCard(dataLine);
        		writeToChannel(dataLine);
	        }
    }
    
	/**
	 * Encodes with the platform default charset and sends the whole array. The channel's return
	 * value is not checked here.
	 */
	private void writeToChannel(String log) {
	    synchronized(sObj) {
	        if (sConnected) {
	            byte[] bytes = log.getBytes();
	            sChannel.write(bytes, bytes.length);
	        }
	    }
	}

	/**
	 * Pads to a six-character field for values below one million: 7 gets five spaces, 42 gets four
	 * and 99999 gets one. A value of 123456 or more gets none and widens the field.
	 */
	private void rightJustifiedNumber(StringBuilder sb, long number) {
        //
        // try to strictly right justify up to a 5 digit thread ID number, eg: 99999
        //
        if (number < 100000) {
            sb.append(SPACE_STRING);
        }
        
        if (number < 10000) {
            sb.append(SPACE_STRING);
        }
        
        if (number < 1000) {
            sb.append(SPACE_STRING);
        }
        
        if (number < 100) {
            sb.append(SPACE_STRING);
        }
        
        if (number < 10) {
            sb.append(SPACE_STRING);
        }

        sb.append(number);
    }
	
	/**
	 * Prefix used only for logcat text: thread 12 with msg "hi" gives four spaces, then "12 hi".
	 */
	private String messageWithThreadId(String msg) {
        long threadID = Thread.currentThread().getId();
        StringBuilder sb = new StringBuilder();
        rightJustifiedNumber(sb, threadID);
        sb.append(SPACE_STRING);
        sb.append(msg);
        return sb.toString();
	}
	
    /**
     * Builds one file or channel line. For DEBUG on thread 12 the result is "[ ", the timestamp, "
     * <    12> < DEBUG > ] ", the tag, " :: ", msg and a newline, so every line starts with a
     * fixed-width bracketed prefix.
     */
    private String createLogString(String level, String tag, String msg) {
        StringBuilder sb = new StringBuilder("[ ");
        sb.append(getTimeStamp());
        sb.append(SPACE_STRING);
        sb.append("<");
        
        long threadID = Thread.currentThread().getId();
        //
        // try to strictly right justify up to a 5 digit thread ID number, eg: 99999
        //
        rightJustifiedNumber(sb, threadID);
        sb.append(">");
        sb.append(SPACE_STRING);
        sb.append(level);
        sb.append(" ]");
        sb.append(SPACE_STRING);
        sb.append(tag);
        sb.append(" :: ");
        sb.append(msg);
        sb.append("\n");
        
        return sb.toString();		
	}
	
    /**
     * Captures the full printStackTrace output, including causes, as one string; a null throwable
     * throws NullPointerException.
     */
    private String stackTraceAsText(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        
        return stringWriter.toString();
    }

	/**
	 * Trace maps onto verbose, so it is emitted only when the level equals VERBOSE.
	 */
	@Override
	public void t(String callerTag, Object message) {
		v(callerTag, message);
	}
	
	@Override
	public void t(String callerTag, Object message, Throwable error) {
		v(callerTag, message, error);
	}
	
    @Override
    public void i(String callerTag, Object message) {
        i(callerTag, (String)message);
    }

	@Override
	public void i(String callerTag, Object message, Throwable error) {
		i(callerTag, ((String)message) + " " + stackTraceAsText(error));   	
	}

	@Override
	public void w(String callerTag, Object message) {
		w(callerTag, (String)message);		    	
	}

	@Override
	public void w(String callerTag, Object message, Throwable error) {
		w(callerTag, ((String)message) + " " + stackTraceAsText(error));	
	}

	@Override
	public void e(String callerTag, Object message) {
		e(callerTag, (String)message);	
	}

	@Override
	public void e(String callerTag, Object message, Throwable error) {
		e(callerTag, ((String)message) + " " + stackTraceAsText(error));
	}

	/**
	 * Fatal has no level of its own: both overloads end in e(). The Throwable overload resolves to
	 * f(String, Object) because no String overload of f exists.
	 */
	@Override
	public void f(String callerTag, Object message) {
		e(callerTag, (String)message);    	
	}

	@Override
	public void f(String callerTag, Object message, Throwable error) {
		 f(callerTag, ((String)message) + " " + stackTraceAsText(error));	
	}

	@Override
	public void v(String callerTag, Object message) {
		v(callerTag, (String)message);	    	
	}

	@Override
	public void v(String callerTag, Object message, Throwable error) {
		v(callerTag, ((String)message) + " " + stackTraceAsText(error));		
	}

	@Override
	public void o(String callerTag, Object message) {
		o(callerTag, (String)message);
	}

	@Override
	public void o(String callerTag, Object message, Throwable error) {
		o(callerTag, ((String)message) + " " + stackTraceAsText(error));	
	}
}
