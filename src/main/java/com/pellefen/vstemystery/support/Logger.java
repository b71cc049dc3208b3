/*
 * Writes info messages to the Android log under a fixed tag, splitting any message longer than
 * maxLength characters into pieces between two marker lines.
 */
package com.pellefen.vstemystery.support;

import android.util.Log;

public class Logger {
	public static String tag = new String();
	
	private static int maxLength = 4000;
	
	public static void info (String msg) {
		logChunked("freshAIR", msg);
	}
	
	public static void logWithPrefix(String msg) {
		info("sam " + msg);
	}
	
	private static void logChunked(String tag, String msg) {
		if (msg.length() > maxLength) {
			Log.i(tag, "LOG MESSAGE EXCEEDED MAX LENGTH...MESSAGE WILL FOLLOW IN FULL, BROKEN OVER MULTIPLE LINES:");
			Log.i(tag, "------------------------------------------------------------------------------------------");
	        // Steps through the message in blocks of maxLength; the last block takes whatever
	        // remains. A message of 9000 characters logs 0–4000, 4000–8000 and 8000–9000.
	        for (int i = 0; i < msg.length(); i += maxLength) {
	            if (i + maxLength < msg.length())
	                Log.i(tag, msg.substring(i, i + maxLength));
	            else
	                Log.i(tag, msg.substring(i));
	        }
	        Log.i(tag, "------------------------------------------------------------------------------------------");
		}
		else {
			Log.i(tag, msg);
		}
	}
}
