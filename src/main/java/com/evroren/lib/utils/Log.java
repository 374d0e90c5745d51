/*
 * Wraps android.util.Log under one fixed tag, prefixing each message with the calling thread's
 * name and "| ". Debug messages are written only when the platform reports the tag loggable at
 * DEBUG; info and error messages always pass through.
 */
package com.evroren.lib.utils;

public class Log {

	private static final String TAG = "velrotor";

	public static boolean isLoggable() {
		return android.util.Log.isLoggable(TAG, android.util.Log.DEBUG);
	}

	public static void d(final String msg) {
		if (isLoggable()) {
			d(msg, null);
		}
	}

	private static void d(final String msg, final Throwable t) {
		android.util.Log.d(TAG, Thread.currentThread().getName() + "| " + msg, t);
	}

	public static void i(final String msg) {
		i(msg, null);
	}

	private static void i(final String msg, final Throwable t) {
		android.util.Log.i(TAG, Thread.currentThread().getName() + "| " + msg, t);
	}

	public static void e(final String msg) {
		e(msg, null);
	}

	private static void e(final String msg, final Throwable t) {
		android.util.Log.e(TAG, Thread.currentThread().getName() + "| " + msg, t);
	}
}
