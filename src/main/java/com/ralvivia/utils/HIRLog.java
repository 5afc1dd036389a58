/*
 * Application logger that sends each message to Android logcat at once and to a java.util.logging
 * Logger whose file handler writes a timestamped file under HIRlogs on external storage. Init must
 * run first: it sets the level, and unless the level is OFF it opens the file handler, starts a
 * logcat dump into a matching .logcat file and starts one background thread. The static info,
 * debug, warning, error and binary methods wrap each message in a LoggerTask and put it on a
 * bounded queue. That thread drains the queue in order and turns binary payloads into hex dumps.
 */
package com.ralvivia.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.tallatix.java.sdk.log.ILog;
import com.ralvivia.hir.HIR;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.filefilter.WildcardFileFilter;

public class HIRLog  implements ILog{

    private final static String TAG = "HIRLog";

    /**
     * Shared by the static methods and the log thread; its level, set once in Init, is the gate
     * each public logging method checks first.
     */
    private final static Logger ms_logger = Logger.getLogger(TAG);
    /**
     * Set on the first Init call, the OFF case included, so later calls return at once and the log
     * thread is started at most once; starting a Thread twice throws IllegalThreadStateException.
     */
    private static boolean ms_isInitialized = false;

    private static FileHandler m_fileHandler = null;
    /**
     * Needed because LoggerTask is an inner, non-static class, so the static methods create tasks
     * as m_instance.new LoggerTask.
     */
    private static HIRLog m_instance = new HIRLog();

    String logFileName;

    public static HIRLog getInstance()
    {
        return m_instance;
    }

    public static void Init(Level level)
    {
        if(!ms_isInitialized)
        {
            ms_logger.setLevel(level);

            // OFF returns before any file, logcat process or thread is created; with the level
            // OFF, isLoggable is false for every level, so nothing is ever queued.
            if(level == Level.OFF)
            {
                ms_isInitialized =  true;
                return ;
            }

            Date startDate = new Date();
            SimpleDateFormat filenameFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
            String filename = filenameFormatter.format(startDate) + ".txt"; // Naming log file in this format: yyyy-mm-dd-hh-mm-ss.txt
            File logDir = new File(Environment.getExternalStorageDirectory(), "HIRlogs/");
            logDir.mkdirs();

            //Create a filter to find any lock files, if any deleting them.
            FileFilter lockFileFilter = new WildcardFileFilter("*.lck");
            // FileHandler guards its file with a .lck lock file beside it; leftover ones from
            // earlier runs are deleted here, and listFiles returns null when the directory is
            // missing or unreadable, hence the null check.
            File[] lockFiles = logDir.listFiles(lockFileFilter);
            if(lockFiles != null)
            {
                for(int i=0; i< lockFiles.length; i++)
                {
                    lockFiles[i].delete();
                }
            }

            File filenameFile = new File(logDir, filename);

            try
            {
                // If this throws, the error goes only to logcat and Init carries on without a file
                // handler; the logcat dump and the thread still start.
                m_fileHandler = new FileHandler(filenameFile.getAbsolutePath());
                m_fileHandler.setFormatter(new HIRLogFormatter()); // setting custom format for the log.
                ms_logger.addHandler(m_fileHandler);
            }
            catch (IOException e)
            {
                Log.e(TAG, "Error creating log file: " + e.toString());
            }

            //Start LogCat collection
            String filenameLogcat = filenameFormatter.format(startDate) + ".logcat";
            File filenameLogcatFile = new File(logDir, filenameLogcat);
            try
            {
                filenameLogcatFile.createNewFile();
                // Runs logcat as a separate process that writes the device log into the .logcat
                // file created just above.
                String cmd = "logcat -f " + filenameLogcatFile.getAbsolutePath() ;
                Runtime.getRuntime().exec(cmd);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            try
            {
                // Runs after setLevel, so the debug call passes its FINEST check; its task waits
                // in the queue until m_logThread starts below.
                PackageInfo pInfo = HIR.getAppContext().getPackageManager().getPackageInfo(HIR.getAppContext().getPackageName(), 0);
                // print version info to start of log
                HIRLog.debug("HIR", "App Version " + pInfo.versionName);
            }
            catch (PackageManager.NameNotFoundException e)
            {
            }

            m_logThread.start();
            ms_isInitialized = true;
        }
    }

    /**
     * Detaches and closes the file handler; the log thread keeps running, and a later Init does
     * not reopen a file because ms_isInitialized stays true.
     */
    public static void shutdown()
    {
        if (ms_logger != null) ms_logger.removeHandler(m_fileHandler);
        if (m_fileHandler != null) m_fileHandler.close();
    }

    /**
     * Holds at most 30 tasks; put blocks the logging thread while the queue is full, until the log
     * thread takes one.
     */
    protected static LinkedBlockingQueue<LoggerTask> m_loggerQueue = new LinkedBlockingQueue<LoggerTask>(30);

    /**
     * One queued log record; the log thread reads its private fields directly.
     */
    public class LoggerTask {
        private String m_tag = "";
        private String m_msg = "";
        private byte[] m_binary = null;
        private Level m_level = Level.OFF;
        private int m_length = 0;

        public LoggerTask(Level level,  String tag, String msg, byte[] binary, int length)
        {
            m_level = level;
            m_tag = tag;
            m_msg = msg;

            // Copies the first length bytes so the caller may reuse its buffer once the call
            // returns; a length larger than binary.length makes arraycopy throw
            // IndexOutOfBoundsException. A null buffer or a length of zero or less leaves m_binary
            // null, so the task is logged as plain text.
            if (binary != null && length > 0) {
                m_length = length;
                m_binary = new byte[length];
                System.arraycopy(binary, 0, m_binary, 0, length);
            }
        }
    }


    /**
     * The only consumer of m_loggerQueue, so records reach the file in the order they were queued.
     */
    private static Thread m_logThread = new Thread() {
        @Override
        public void run()
        {
            while (true) {
                boolean bBinary = false;
                setName("HIRLog thread");

                // Any exception, an interrupt during take included, is logged at WARNING and the
                // loop goes on to the next task.
                try {
                    LoggerTask task = m_loggerQueue.take();

                    if (task.m_binary != null && task.m_length > 0) {
                        bBinary = true;

                        StringBuilder sb = new StringBuilder();
                        sb.append(task.m_msg);
                        sb.append(": Raw data, " + task.m_length + " bytes:\n");

                        // Sixteen bytes per row: 20 bytes give a row at offset 0 with 16 bytes and
                        // a row at offset 16 with the remaining 4.
                        for (int i = 0; i < task.m_length; i += 16) {
                            int need = task.m_length - i;

                            int len = 0;
                            if (need < 16) {
                                len = need;
                            } else {
                                len = 16;
                            }

                            // Offsets are hex, left-padded with zeros to four digits, so 16
                            // becomes 0010; offsets past 0xffff print with more digits.
                            String addr = Integer.toHexString(i);
                            while (addr.length() < 4) {
                                addr = "0" + addr;
                            }

                            sb.append(addr + " ");
                            sb.append(Utils.byteArrayToHexDebug(task.m_binary, i, len));
                            sb.append("\r\n");
                        }

                        ms_logger.logp(task.m_level, task.m_tag, null, sb.toString());
                    }

                    // Tasks without binary data log only the message.
                    if (!bBinary)
                        ms_logger.logp(task.m_level, task.m_tag, null, task.m_msg);

                } catch (Exception e) {
                    ms_logger.logp(Level.WARNING, TAG, null, e.toString());
                }
            }
        }
    };

    public static void info(String tag, String msg)
    {
        // The level is checked before any task is built, so a disabled level skips both the queue
        // and logcat.
        if (ms_logger.isLoggable(Level.INFO)) {
            if (msg == null) msg = "null";

            LoggerTask task = m_instance.new LoggerTask(Level.INFO, tag, msg, null, 0);

            try {
                // If interrupted while waiting for space, the task is dropped and only the
                // interruption is written to logcat.
                m_loggerQueue.put(task);
            } catch (InterruptedException e) {
                Log.e(tag, e.toString());
            }

            // The logcat copy is written after queuing, so a full queue delays it as well.
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg)
    {
        // debug maps to FINEST, the lowest named level, so it passes only when the level is FINEST
        // or ALL.
        if (ms_logger.isLoggable(Level.FINEST)) {
            if (msg == null) msg = "null";

            LoggerTask task = m_instance.new LoggerTask(Level.FINEST, tag, msg, null, 0);

            try {
                m_loggerQueue.put(task);
            } catch (InterruptedException e) {
                Log.e(tag, e.toString());
            }

            Log.d(tag, msg);
        }
    }

    public static void warning(String tag, String msg)
    {
        if (ms_logger.isLoggable(Level.WARNING)) {
            if (msg == null) msg = "null";

            LoggerTask task = m_instance.new LoggerTask(Level.WARNING, tag, msg, null, 0);

            try {
                m_loggerQueue.put(task);
            } catch (InterruptedException e) {
                Log.e(tag, e.toString());
            }

            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg)
    {
        if (ms_logger.isLoggable(Level.SEVERE)) {
            if (msg == null) msg = "null";

            LoggerTask task = m_instance.new LoggerTask(Level.SEVERE, tag, msg, null, 0);

            try {
                m_loggerQueue.put(task);
            } catch (InterruptedException e) {
                Log.e(tag, e.toString());
            }

            Log.e(tag, msg);
        }
    }

    /**
     * Builds the same hex dump as the log thread, but logs it at WARNING on whatever thread runs
     * it; its constructor copies the buffer with no null check, so a null buffer throws
     * NullPointerException.
     */
    public class BinaryRunnable implements Runnable {
        private String m_tag;
        private String m_msg;
        private byte[] m_binary;
        private int m_length;

        public BinaryRunnable(String tag, String msg, byte[] binary, int length) {
            m_tag = tag;
            m_msg = msg;
            m_length = length;

            m_binary = new byte[length];
            System.arraycopy(binary, 0, m_binary, 0, length);
        }

        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            sb.append(m_msg);
            sb.append(": Raw data, " + m_length + " bytes:\n");

            for (int i = 0; i < m_length; i += 16) {
                int need = m_length - i;

                int len = 0;
                if (need < 16) {
                    len = need;
                } else {
                    len = 16;
                }

                String addr = Integer.toHexString(i);
                while (addr.length() < 4) {
                    addr = "0" + addr;
                }

                sb.append(addr + " ");
                sb.append(Utils.byteArrayToHexDebug(m_binary, i, len));
                sb.append("\r\n");
            }

            ms_logger.logp(Level.WARNING, m_tag, null, sb.toString());
        }
    }

    public static void binary(String tag, String msg, byte[] binary, int length)
    {
        // Gated on FINEST like debug, but the task is queued with Level.INFO, so the dump is
        // recorded at INFO.
        if (ms_logger.isLoggable(Level.FINEST)) {
            if (msg == null) msg = "null";

            boolean logInThread = true;

            if (logInThread) {
                LoggerTask task = m_instance.new LoggerTask(Level.INFO, tag, msg, binary, length);

                try {
                    m_loggerQueue.put(task);
                } catch (InterruptedException e) {
                    Log.e(tag, e.toString());
                }

            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(msg);
                sb.append(": Raw data, " + length + " bytes:\n");

                int i = 0;

                for (i = 0; i < length; i += 16) {
                    int need = length - i;

                    int len = 0;
                    if (need < 16) {
                        len = need;
                    } else {
                        len = 16;
                    }

                    String addr = Integer.toHexString(i);
                    while (addr.length() < 4) {
                        addr = "0" + addr;
                    }

                    sb.append(addr + " ");
                    sb.append(Utils.byteArrayToHexDebug(binary, i, len));
                    sb.append("\r\n");
                }

                ms_logger.logp(Level.FINEST, tag, null, sb.toString());
            }
        }
    }

    @Override
    public void t(String tag, Object msg) {

    }

    @Override
    public void t(String tag, Object msg, Throwable throwable) {

    }

    @Override
    public void data(String tag, Object msg, Object data) {

    }

    @Override
    public void data(String tag, Object msg, Object data, Throwable throwable) {

    }

    @Override
    public void d(String tag, Object msg) {

    }

    @Override
    public void d(String tag, Object msg, Throwable throwable) {

    }

    @Override
    public void i(String tag, Object msg) {

    }

    @Override
    public void i(String tag, Object msg, Throwable throwable) {

    }

    @Override
    public void w(String tag, Object msg) {

    }

    @Override
    public void w(String tag, Object msg, Throwable throwable) {

    }

    @Override
    public void e(String tag, Object msg) {

    }

    @Override
    public void e(String tag, Object msg, Throwable throwable) {

    }

    @Override
    public void f(String tag, Object msg) {

    }

    @Override
    public void f(String tag, Object msg, Throwable throwable) {

    }

    @Override
    public void v(String tag, Object msg) {

    }

    @Override
    public void v(String tag, Object msg, Throwable throwable) {

    }

    @Override
    public void o(String tag, Object msg) {

    }

    @Override
    public void o(String tag, Object msg, Throwable throwable) {

    }
}
