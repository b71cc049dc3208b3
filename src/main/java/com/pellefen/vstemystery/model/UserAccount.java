/*
 * Keeps one process-wide account with the username, login flag and phone number, restored from the
 * FreshAiR_Prefs shared preferences on first use. logIn posts credentials to checkCredentials.php
 * through MediaHandler. The response comes back via LoginCallbackAdapter to handleLoginStream,
 * which starts a LoginTask that sets the package-private username and loggedIn fields and calls
 * saveUsername. logOut resets those fields, persists them and signs the frontend out.
 */
package com.pellefen.vstemystery.model;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.flurry.android.FlurryAgent;
import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.cache.MediaHandler;
import com.pellefen.vstemystery.controllers.detail.FrontendView;
import com.pellefen.vstemystery.support.AppUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Represents the signed-in user, as recognized by the website.
 */
public class UserAccount {
	
	private static UserAccount instance = null;
	
	String username = "<none set>";
	
	boolean loggedIn = false;
	
	private String phoneNumber;
	
	/**
	 * The telephony line number is used unless a non-empty stored phoneNumber replaces it. Any
	 * stored username with text counts as already logged in.
	 */
	private UserAccount(){
		TelephonyManager tMgr =(TelephonyManager)FreshAiR.getCurrent().getSystemService(Context.TELEPHONY_SERVICE);
		this.phoneNumber = tMgr.getLine1Number();
		String new_number = FreshAiR.getInstance().getSharedPreferences("FreshAiR_Prefs", Context.MODE_PRIVATE).getString("phoneNumber",null);
		if(new_number != null && new_number.length() > 0){
			this.phoneNumber = new_number;
		}
		
		String stored_username = FreshAiR.getInstance().getSharedPreferences("FreshAiR_Prefs", Context.MODE_PRIVATE).getString("username",null);
		
		if(AppUtils.hasText(stored_username))
		{
			this.username = stored_username;
			
			this.loggedIn = true;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("Action", "Already Logged In As");
			params.put("Username", this.username);
			FlurryAgent.logEvent("UserAccountStatusChanged", params);
			
			FlurryAgent.setUserId(this.username);
		}
	}
	
	/**
	 * The method is synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized UserAccount getInstance(){
		if(instance == null){
			instance = new UserAccount();
		}
		
		return instance;
	}
	
	void saveUsername(){
		FreshAiR.getInstance().getSharedPreferences("FreshAiR_Prefs", Context.MODE_PRIVATE).edit().putString("username",this.username).commit();
	}
	
	/**
	 * Username is checked before password, so if both are missing the error is "No username
	 * entered." The network request is only made when both have text.
	 */
	public void logIn(String username, String password, LoginListener callback){

		boolean hasUsername = AppUtils.hasText(username);
		boolean hasPassword = AppUtils.hasText(password);
		
		if(hasUsername)
		{
			if(hasPassword)
			{
				// Try to get credentials from the server.
				Hashtable<String, String> options = new Hashtable<String, String>();
				options.put("username", username);
				options.put("password", password);
				options.put("mode","Android_Engine");
				MediaHandler.loadAsyncPost(MediaHandler.toUri("checkCredentials.php"), new LoginCallbackAdapter(this,callback), options);
			}else{
				callback.onError("No password entered.");
			}
		}else{
			callback.onError("No username entered.");
		}
		
	}
	
	/**
	 * Reading and parsing the response happen on a background task, and the listener is called
	 * from onPostExecute.
	 */
	final void handleLoginStream(InputStream stream,LoginListener callback){
		(new LoginTask(this, stream, callback)).execute();
	}
	
	public void logOut(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Action", "Logged Out");
		params.put("Username", this.username);
		FlurryAgent.logEvent("UserAccountStatusChanged", params);
		
		this.loggedIn = false;
		// The placeholder string itself is what gets saved, rather than removing the key.
		this.username = "<none set>";
		
		this.saveUsername();
		
		FrontendView.getInstance().signOut();
	}
	
	public String getUsername(){
		return this.username;
	}
	
	public String getPhoneNumber(){
		return this.phoneNumber;
	}
	
	/**
	 * This only changes the value in memory. savePhoneNumber must be called to persist it.
	 */
	public void setPhoneNumber(String newNumber){
		this.phoneNumber = newNumber;
	}
	
	public void savePhoneNumber(){
		FreshAiR.getInstance().getSharedPreferences("FreshAiR_Prefs", Context.MODE_PRIVATE).edit().putString("phoneNumber",this.phoneNumber).commit();

	}
	
	public boolean isLoggedIn(){
		return this.loggedIn;
	}
}
