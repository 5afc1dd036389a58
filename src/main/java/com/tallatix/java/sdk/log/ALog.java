/*
 * A static facade for logging: each public method hands its tag, message, optional object to
 * format and optional throwable unchanged to the method of the same name on the one ILog held in
 * iLogger. Until setLogger receives an implementation, that holder is a DefaultLogger, whose
 * methods do nothing, so calls made before then produce no output.
 */
package com.tallatix.java.sdk.log;

public final class ALog {

    /**
     * Static, so every caller shares this one delegate, and a later setLogger call redirects all
     * logging made after it.
     */
    private static ILog iLogger = new DefaultLogger();

    /**
     * A null argument is ignored and the current logger is kept, so iLogger never becomes null and
     * the forwarding methods below can call it without a check; a non-null argument replaces
     * whatever logger was installed before.
     */
    public static void setLogger(ILog logger) {

        if (logger != null) {
            iLogger = logger;
        }
    }

    public static void t(String callerTag, Object message) {
        iLogger.t(callerTag, message);
    }

    public static void t(String callerTag, Object message, Throwable fromWhere) {
        iLogger.t(callerTag, message, fromWhere);
    }

    /**
     * objectToFormat is passed through untouched; any formatting of it is left to the installed
     * ILog.
     */
    public static void data(String callerTag, Object message, Object objectToFormat) {
        iLogger.data(callerTag, message, objectToFormat);
    }

    public static void data(String callerTag, Object message, Object objectToFormat,
            Throwable fromWhere) {
        iLogger.data(callerTag, message, objectToFormat, fromWhere);
    }

    public static void d(String callerTag, Object message) {
        iLogger.d(callerTag, message);
    }

    public static void d(String callerTag, Object message, Throwable fromWhere) {
        iLogger.d(callerTag, message, fromWhere);
    }

    public static void i(String callerTag, Object message) {
        iLogger.i(callerTag, message);
    }

    public static void i(String callerTag, Object message, Throwable fromWhere) {
        iLogger.i(callerTag, message, fromWhere);
    }

    public static void w(String callerTag, Object message) {
        iLogger.w(callerTag, message);
    }

    public static void w(String callerTag, Object message, Throwable fromWhere) {
        iLogger.w(callerTag, message, fromWhere);
    }

    public static void e(String callerTag, Object message) {
        iLogger.e(callerTag, message);
    }

    public static void e(String callerTag, Object message, Throwable fromWhere) {
        iLogger.e(callerTag, message, fromWhere);
    }

    public static void f(String callerTag, Object message) {
        iLogger.f(callerTag, message);
    }

    public static void f(String callerTag, Object message, Throwable fromWhere) {
        iLogger.f(callerTag, message, fromWhere);
    }

    public static void v(String callerTag, Object message) {
        iLogger.v(callerTag, message);
    }

    public static void v(String callerTag, Object message, Throwable fromWhere) {
        iLogger.v(callerTag, message, fromWhere);
    }

    public static void o(String callerTag, Object message) {
        iLogger.o(callerTag, message);
    }

    public static void o(String callerTag, Object message, Throwable fromWhere) {
        iLogger.o(callerTag, message, fromWhere);
    }
}
