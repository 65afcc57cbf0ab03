/*
 * Puts a logging uncaught-exception handler in front of the previous default. register reads the
 * current default handler and installs a new CrashHandler around it. On a crash, it logs the
 * package and thread name with the stack trace, then forwards to that earlier handler.
 */
package cn.caltanex.twjrgl.other;

import android.app.Application;
import android.util.Log;

/**
 * 崩溃处理：记录未捕获的异常，再交给原来的处理器
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private final String mPackageName;
    private final Thread.UncaughtExceptionHandler mNextHandler;

    private CrashHandler(Application application, Thread.UncaughtExceptionHandler nextHandler) {
        mPackageName = application.getPackageName();
        mNextHandler = nextHandler;
    }

    public static void register(Application application) {
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(application, Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, mPackageName + " crashed in thread " + thread.getName(), throwable);
        // When no handler was installed before, only the log entry is made here.
        if (mNextHandler != null) {
            mNextHandler.uncaughtException(thread, throwable);
        }
    }
}
