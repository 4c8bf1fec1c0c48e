package com.app.pokktsdk.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The SDK's one logger: errors always go to the log, debug lines only when debug is on. Every
 * line logged is kept, so that exportLog can write it to a file.
 */
public class Logger {

	public static final String TAG = "Tellalin";
	private static boolean debug = false;
	private static final StringBuilder logged = new StringBuilder();

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void e(String message) {
		keep("E", message);
		Log.e(TAG, message);
	}

	public static void e(String tag, String message) {
		keep("E", tag + " " + message);
		Log.e(tag, message);
	}

	public static void d(String message) {
		if (debug) {
			keep("D", message);
			Log.d(TAG, message);
		}
	}

	public static void printStackTrace(String message, Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		keep("E", message + trace);
		Log.e(TAG, message, e);
	}

	/** Writes every line logged so far to the given file; returns false when it can't. */
	public static boolean exportLog(File file) {
		try {
			FileWriter writer = new FileWriter(file);
			synchronized (logged) {
				writer.write(logged.toString());
			}
			writer.close();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "exportLog failed", e);
			return false;
		}
	}

	private static void keep(String level, String message) {
		synchronized (logged) {
			logged.append(level).append('/').append(message).append('\n');
		}
	}
}
