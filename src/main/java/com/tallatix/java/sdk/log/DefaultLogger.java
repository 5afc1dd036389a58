/*
 * An ILog that discards everything: every override has an empty body, so the tags, messages,
 * objects and throwables passed to it are never read and toString is never called on them. The
 * class is package-private, so only code in this package, such as the initial value of ALog's
 * logger field, can create one.
 */
package com.tallatix.java.sdk.log;

class DefaultLogger implements ILog {

    @Override
    public void t(String callerTag, Object message) {
    }

    @Override
    public void t(String callerTag, Object message, Throwable fromWhere) {
    }

    /**
     * objectToFormat is not read here either, so no formatting work is done for it while this
     * logger is installed.
     */
    @Override
    public void data(String callerTag, Object message, Object objectToFormat) {
    }

    @Override
    public void data(String callerTag, Object message, Object objectToFormat,
            Throwable fromWhere) {
    }

    @Override
    public void d(String callerTag, Object message) {
    }

    @Override
    public void d(String callerTag, Object message, Throwable fromWhere) {
    }

    @Override
    public void i(String callerTag, Object message) {
    }

    @Override
    public void i(String callerTag, Object message, Throwable fromWhere) {
    }

    @Override
    public void w(String callerTag, Object message) {
    }

    @Override
    public void w(String callerTag, Object message, Throwable fromWhere) {
    }

    @Override
    public void e(String callerTag, Object message) {
    }

    @Override
    public void e(String callerTag, Object message, Throwable fromWhere) {
    }

    @Override
    public void f(String callerTag, Object message) {
    }

    @Override
    public void f(String callerTag, Object message, Throwable fromWhere) {
    }

    @Override
    public void v(String callerTag, Object message) {
    }

    @Override
    public void v(String callerTag, Object message, Throwable fromWhere) {
    }

    @Override
    public void o(String callerTag, Object message) {
    }

    @Override
    public void o(String callerTag, Object message, Throwable fromWhere) {
    }
}
