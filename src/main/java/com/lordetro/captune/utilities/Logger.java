/*
 * Static logging entry points for each level, each taking a tag and text, plus a helper that turns
 * an exception's stack trace into a string through Android's Log class.
 */
package com.lordetro.captune.utilities;

import android.util.Log;

// Log output is disabled; these methods do not write anything.
public class Logger {
	
	public static final boolean ENABLE_LOG = true;
	
    private static final boolean DEBUG = ENABLE_LOG && true;
    private static final boolean INFO = ENABLE_LOG && true;
    private static final boolean VERBOSE = ENABLE_LOG && true;
    private static final boolean WARNING = ENABLE_LOG && true;
    private static final boolean ERROR = ENABLE_LOG && true;

    public static void d(String tag, String text) {
    }

    public static void i(String tag, String text) {
    }

    public static void v(String tag, String text) {
    }

    public static void w(String tag, String text) {
    }

    public static void e(String tag, String text) {
    }

     /**
      * Still calls getMessage on the exception, so passing a null exception throws
      * NullPointerException.
      */
     public static void e(String tag, String message, Exception e) {
         new StringBuilder().append(message).append(":").append(e.getMessage());
     }

    public static void obvious(String tag, String msg) {
    	String star = "*********************************\n";
    	new StringBuilder(star).append(msg).append("\n*********************************");
    }

	/**
	 * Returns the text Android's Log would print for the exception, including its causes.
	 */
	public static String getStackTraceString(Exception e) {
		return Log.getStackTraceString(e);
	}
}
