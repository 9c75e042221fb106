/*
 * Stand-in for Crashlytics (Fabric's crash reporter), which no registry here serves. Started through
 * Fabric.with, it keeps each uncaught exception's stack trace in the app's files/crashlytics folder
 * (where a real kit would queue it for sending) and hands the exception on to the previous handler.
 */
package com.crashlytics.android;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class Crashlytics {

    public void start(Context context) {
        final File dir = new File(context.getFilesDir(), "crashlytics");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                dir.mkdirs();
                try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".txt")))) {
                    e.printStackTrace(out);
                } catch (Exception ignore) {
                }
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
