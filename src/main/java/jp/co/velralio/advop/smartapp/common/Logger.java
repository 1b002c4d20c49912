/*
 * Wraps android.util.Log so every tag carries a shared prefix. init stores the prefix plus a
 * colon, and each level method prepends it to the class name passed in.
 */
package jp.co.velralio.advop.smartapp.common;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Logger {
	private static final boolean DFLAG = true;

	private static enum Options {
		PREFIX
	}

	private static final Map<Options, String> OPTIONS = new HashMap<>();

	private Logger() {
	}

	/**
	 * Call this before logging. Until then the prefix lookup returns null, and every tag starts
	 * with "null".
	 */
	public static void init(final String prefix) {
		OPTIONS.put(Options.PREFIX, prefix + ":");
	}

	public static void v(final String cname, final String msg) {
		Log.v(OPTIONS.get(Options.PREFIX) + cname, msg);
	}

	public static void d(final String cname, final String msg) {
		Log.d(OPTIONS.get(Options.PREFIX) + cname, msg);
	}

	public static void i(final String cname, final String msg) {
		Log.i(OPTIONS.get(Options.PREFIX) + cname, msg);
	}

	public static void w(final String cname, final String msg) {
		Log.w(OPTIONS.get(Options.PREFIX) + cname, msg);
	}

	public static void e(final String cname, final String msg) {
		Log.e(OPTIONS.get(Options.PREFIX) + cname, msg);
	}
}
