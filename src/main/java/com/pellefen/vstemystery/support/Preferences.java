/*
 * Wraps one private shared-preferences file for boolean flags. init must run before getInstance,
 * which returns null until then, and each later init replaces the instance.
 */
package com.pellefen.vstemystery.support;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

	private static Preferences instance = null;
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	
	public static void init(Context context) {
		instance = new Preferences(context);
	}
	
	public static Preferences getInstance() {
		return instance;
	}
	
	public Preferences(Context context) {

		prefs = context.getSharedPreferences(
			      "MyPreferences", Context.MODE_PRIVATE);
		
		editor = prefs.edit();
		editor.commit();
	}

	
	/**
	 * apply saves in the background, so the new value is readable through prefs at once but may
	 * not yet be on disk.
	 */
	public void setBoolean(boolean value, String key) {
        editor.putBoolean(key, value);
        editor.apply();
    }
  
	public boolean getBoolean(String key) {
        // A key that was never set reads as false.
        return prefs.getBoolean(key, false);
    }
}
