/*
 * Sends log lines through android.util.Log under the single shared TAG, each prefixed with the
 * calling function's name in brackets, and writes a line only when the flag for its level is true.
 */
package com.solnotro.unse.util;

import android.util.Log;

public class LOG {

    public static String TAG = "Fortune82";
    /**
     * Static booleans start false, so every level stays silent until code sets its flag.
     */
    public static boolean DEBUG;
    public static boolean ERROR;
    public static boolean INFO;
    public static boolean WARN;
    public static boolean VERBOSE;

    public static void d(String func, String msg) {
        if (DEBUG) {
            Log.d(TAG, "[" + func + "] " + msg);
        }
    }

    public static void e(String func, String msg) {
        if (ERROR) {
            Log.e(TAG, "[" + func + "] " + msg);
        }
    }

    public static void i(String func, String msg) {
        if (INFO) {
            Log.i(TAG, "[" + func + "] " + msg);
        }
    }

    public static void w(String func, String msg) {
        if (WARN) {
            Log.w(TAG, "[" + func + "] " + msg);
        }
    }

    public static void v(String func, String msg) {
        if (VERBOSE) {
            Log.v(TAG, "[" + func + "] " + msg);
        }
    }
}
