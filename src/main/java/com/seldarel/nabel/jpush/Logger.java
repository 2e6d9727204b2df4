/*
 * Static wrappers over android.util.Log at the info, verbose, debug, warn and error levels. Each
 * one forwards the tag and text only while LOG_ENABLE is true, and that flag is fixed at true, so
 * every call logs.
 */
package com.seldarel.nabel.jpush;

import android.util.Log;

public class Logger {
	private final static boolean LOG_ENABLE = true;
	
	
	public static void i(String tag, String content){
	
		if (Logger.LOG_ENABLE) {
			Log.i(tag, content);
		}
	}
	
	
	public static void v(String tag, String content){

		if (Logger.LOG_ENABLE) {
			Log.v(tag, content);
		}
	}
	
	public static void d(String tag, String content){

		if (Logger.LOG_ENABLE) {
			Log.d(tag, content);
		}
	}
	
	public static void w(String tag, String content){

		if (Logger.LOG_ENABLE) {
			Log.w(tag, content);
		}
	}
	
	public static void e(String tag, String content){

		if (Logger.LOG_ENABLE) {
			Log.e(tag, content);
		}
	}

}
