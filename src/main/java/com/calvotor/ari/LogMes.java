/*
 * Wraps android.util.Log with static e, w, i, d and v helpers, each with and without a Throwable.
 * All of them funnel into one of two output methods that filter by a fixed threshold. A message is
 * written only when its level number is at most LOG_LEVEL, so lower numbers are more severe.
 */
package com.calvotor.ari;

import android.util.Log;

public class LogMes  {

	/**
	 * Threshold for output: at VERBOSE (4) every level passes, at INFO (2) debug and verbose calls
	 * are dropped, and NONE (-1) silences everything.
	 */
	private static int LOG_LEVEL = LogMes.LogLevel.VERBOSE;
	
    /**
     * Levels are plain int constants so they can serve as switch case labels; being private, the
     * class cannot be used outside LogMes.
     */
    private class LogLevel{
        public final static int NONE = -1;
        public final static int ERROR = 0;
        public final static int WARN = 1;
        public final static int INFO = 2;
        public final static int DEBUG = 3;
        public final static int VERBOSE = 4;
    }

    public static void e(String tag, String msg) {
        LogMes.output(LogLevel.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        LogMes.output(LogLevel.ERROR, tag, msg, e);
    }
    public static void w(String tag, String msg) {
        LogMes.output(LogLevel.WARN, tag, msg);
    }


    public static void w(String tag, String msg, Throwable e) {
        LogMes.output(LogLevel.WARN, tag, msg, e);
    }

    public static void i(String tag, String msg) {
        LogMes.output(LogLevel.INFO, tag, msg);
    }

    public static void i(String tag, String msg, Throwable e) {
        LogMes.output(LogLevel.INFO, tag, msg, e);
    }

    public static void d(String tag, String msg) {
        LogMes.output(LogLevel.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Throwable e) {
        LogMes.output(LogLevel.DEBUG, tag, msg, e);
    }

    public static void v(String tag, String msg) {
        LogMes.output(LogLevel.VERBOSE, tag, msg);
    }


    public static void v(String tag, String msg, Throwable e) {
        LogMes.output(LogLevel.VERBOSE, tag, msg, e);
    }

    /**
     * Returns early when logging is disabled or the level is negative, then routes to the matching
     * Log call; a level above VERBOSE matches no case and logs nothing.
     */
    private static void output(int level, String tag, String msg) {

        if (LogMes.LOG_LEVEL < 0){
            // NONE
            return;
        }

        if (level < 0) {
            return;
        }

        switch (level) {
            case LogLevel.ERROR:
            	if (LogMes.LOG_LEVEL >= level) {
            	Log.e(tag, msg);
            	}
                break;

            case LogLevel.WARN:
            	if (LogMes.LOG_LEVEL >= level) {
            	Log.w(tag, msg);
            	}
                break;

            case LogLevel.INFO:
            	if (LogMes.LOG_LEVEL >= level) {
            	Log.i(tag, msg);
            	}
                break;

            case LogLevel.DEBUG:
            	if (LogMes.LOG_LEVEL >= level) {
            	Log.d(tag, msg);
            	}
                break;

            case LogLevel.VERBOSE:
            	if (LogMes.LOG_LEVEL >= level) {
            	Log.v(tag, msg);
            	}
                break;
        }
    }

    /**
     * Applies the same filtering as the three-argument form and forwards the Throwable, so its
     * stack trace is logged along with the message.
     */
    private static void output(int level, String tag, String msg, Throwable e) {

        if (LogMes.LOG_LEVEL < 0){
            return;
        }

        if (level < 0) {
            return;
        }

        switch (level) {
            case LogLevel.ERROR:
            	if (LogMes.LOG_LEVEL >= level) {
            	Log.e(tag, msg, e);
            	}
                break;

            case LogLevel.WARN:
            	if (LogMes.LOG_LEVEL >= level) {
            	Log.w(tag, msg, e);
            	}
                break;

            case LogLevel.INFO:
            	if (LogMes.LOG_LEVEL >= level) {
            	Log.i(tag, msg, e);
            	}
                break;

            case LogLevel.DEBUG: 
            	if (LogMes.LOG_LEVEL >= level) {
            	Log.d(tag, msg, e);
            	}
                break;

            case LogLevel.VERBOSE:
            	if (LogMes.LOG_LEVEL >= level) {
            	Log.v(tag, msg, e);
            	}
                break;
        }
    }
}
