/*
 * Reads a raw resource into text, one line at a time, with the platform default charset.
 */
package com.pellefen.vstemystery.support;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ResourceReader {

	public static CharSequence readRawResource(Context context, int resId) {
	    StringBuilder buf = new StringBuilder();
	    BufferedReader in = null;
	    String str;
	
	    try {
	        in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resId)));
	        while ((str = in.readLine()) != null) {
	            // A newline is appended after every line, including the last, so the result always
	            // ends with '\n' unless it is empty.
	            buf.append(str).append('\n');
	        }
	        return buf;
	    } catch (IOException e) {
	        // On a read error the caller gets an empty string, not the partial text; the finally
	        // block still closes the reader.
	        return "";
	    } finally {
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	            }
	        }
	    }
	}
}
