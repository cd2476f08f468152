/*
 * Writes a throwable to Android's error log under the ErrorLogger tag, with its stack trace.
 */
package com.bravano.vvportal.logs;

import android.util.Log;

public class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
