package com.tallatix.java.sdk.log;

/**
 * Logger that ALog forwards to. Every level takes a tag and a message, with or without a
 * throwable.
 */
public interface ILog {

    public void t(String callerTag, Object message);

    public void t(String callerTag, Object message, Throwable fromWhere);

    /**
     * Logs a message together with an object to format.
     */
    public void data(String callerTag, Object message, Object objectToFormat);

    public void data(String callerTag, Object message, Object objectToFormat,
            Throwable fromWhere);

    public void d(String callerTag, Object message);

    public void d(String callerTag, Object message, Throwable fromWhere);

    public void i(String callerTag, Object message);

    public void i(String callerTag, Object message, Throwable fromWhere);

    public void w(String callerTag, Object message);

    public void w(String callerTag, Object message, Throwable fromWhere);

    public void e(String callerTag, Object message);

    public void e(String callerTag, Object message, Throwable fromWhere);

    public void f(String callerTag, Object message);

    public void f(String callerTag, Object message, Throwable fromWhere);

    public void v(String callerTag, Object message);

    public void v(String callerTag, Object message, Throwable fromWhere);

    public void o(String callerTag, Object message);

    public void o(String callerTag, Object message, Throwable fromWhere);
}
