package com.vivo.transfer.update;

import android.util.Log;

/**
 * The application's exception: wraps a failure for callers, and as the process-wide uncaught
 * exception handler logs a crash before handing it to the handler that was installed before.
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;

    private AppException(Throwable cause) {
        super(cause);
        defaultHandler = null;
    }

    private AppException(Thread.UncaughtExceptionHandler previous) {
        defaultHandler = previous;
    }

    public static AppException run(Exception e) {
        return new AppException(e);
    }

    /**
     * Installing it again keeps the one already installed, so handlers do not pile up.
     */
    public static Thread.UncaughtExceptionHandler getAppExceptionHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof AppException) {
            return current;
        }
        return new AppException(current);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("AppException", "uncaught exception in " + thread.getName(), ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
