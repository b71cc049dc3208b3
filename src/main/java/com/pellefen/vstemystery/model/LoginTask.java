package com.pellefen.vstemystery.model;

import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;
import com.pellefen.vstemystery.cache.Analytics;
import com.pellefen.vstemystery.support.AppUtils;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the response on a background thread. The account is updated and the listener notified in
 * onPostExecute.
 */
class LoginTask extends AsyncTask<Void, Void, JSONTokener>
{
	final UserAccount owner;
	private final InputStream stream;
	private final LoginListener callback;
	
	LoginTask(UserAccount owner,InputStream stream,LoginListener callback)
	{
		this.owner = owner;
		this.stream = stream;
		this.callback = callback;
	}
	
	@Override
	protected JSONTokener doInBackground(Void... params) 
	{
		return this.parseResponse(params);
	}
	
	@Override
	protected void onPostExecute(JSONTokener result) 
	{
		this.handleResponse(result);
	}
	
	/**
	 * Only reads the stream into text. JSON decoding happens in handleResponse, so parse errors
	 * surface there.
	 */
	protected JSONTokener parseResponse(Void... params)
	{
		return new JSONTokener(AppUtils.readStream(this.stream));
	}
	
	protected void handleResponse(JSONTokener result)
	{
		super.onPostExecute(result);
		
		try
		{
			// Empty text throws JSONException, and a non-object top-level value throws
			// ClassCastException. Every failure gives the listener the same connection message.
			JSONObject output = (JSONObject) result.nextValue();
			
			boolean validated = output.getBoolean("credentialsValidated");
			
			if(validated)
			{
				// The server's validated name is stored, not necessarily the text the user typed.
				String username = output.getString("validatedUsername");
				
				// At this time we are logged in successfully.
				this.owner.username = username;
				// loggedIn is set and saved before onSuccess, so the listener already sees the
				// logged-in state.
				this.owner.loggedIn = true;
				this.owner.saveUsername();
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Action", "Logged In");
				params.put("Username", this.owner.username);
				FlurryAgent.logEvent("UserAccountStatusChanged", params);
				
				FlurryAgent.setUserId(this.owner.username);
				
				this.callback.onSuccess();
				Analytics.logEvent(EventType.LOGIN, this.owner.username);
			}else
			{
				// So, credentials weren't validated. The website knows why - go ahead and get the error text,
				// and show it to the user.
				String apiError = output.getString("error");

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Action", "Log In Attempted But Failed");
				params.put("Username", this.owner.username);
				params.put("Log In Fail Reason", apiError);
				FlurryAgent.logEvent("UserAccountStatusChanged", params);
				
				this.callback.onError(apiError);
			}
		}catch(JSONException e)
		{
			// Most likely, the API responded with literally nothing at all.
			// That might be indicating a connection issue, so we can handle it
			this.callback.onError("It appears that your device may not be connected to the Internet. Please check your internet settings, and try again.");
			e.printStackTrace();
		}catch(ClassCastException e)
		{
			// An error occurred parsing the response from the website - thus, it is unknown whether or
			// not the user was successfully logged in. Send an error back to the callback, and handle
			// it gracefully.
			this.callback.onError("It appears that your device may not be connected to the Internet. Please check your internet settings, and try again.");
			e.printStackTrace();
		}catch(Exception e)
		{
			this.callback.onError("It appears that your device may not be connected to the Internet. Please check your internet settings, and try again.");
			e.printStackTrace();
		}
	}
}
