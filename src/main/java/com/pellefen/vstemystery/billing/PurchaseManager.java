/*
 * Tracks which store products the user has unlocked and keeps that state in sync with the game
 * server and the store's inventory. Unlocking stores a flag under the sku in Preferences, adds the
 * game to GameListController and notifies the single UnlockCallback given to setListener. That
 * listener must be set before any unlock happens. fetchProductList asks the server for the
 * products the user owns and unlocks each one without reporting it back. queryInventory unlocks
 * every product the store reports and sends each to the server as a new purchase. Server replies
 * arrive as streams and are parsed in AsyncTask background work.
 */
package com.pellefen.vstemystery.billing;

import android.os.AsyncTask;

import com.pellefen.vstemystery.cache.MediaCallback;
import com.pellefen.vstemystery.cache.MediaHandler;
import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.model.UserAccount;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.Logger;
import com.pellefen.vstemystery.support.Preferences;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PurchaseManager
{
	private static PurchaseManager instance = null;
	
	private UnlockCallback listener;
	
	public static PurchaseManager getInstance()
	{
		if (instance == null)
				instance = new PurchaseManager();
			
		return instance;
	}
	
	public void setListener(UnlockCallback l)
	{
		this.listener = l;
	}
	
	protected PurchaseManager()
	{
	}

	public void unlockProduct(String sku, boolean isNewPurchase)
	{
		Logger.logWithPrefix("unlocking " + sku);
		// The sku itself is the preference key, so isProductUnlocked reads back this same flag.
		Preferences.getInstance().setBoolean(true, sku);
		// The sku needs a numeric last segment here, or parseProductId throws.
		GameListController.getInstance().addPurchasedGameById(parseProductId(sku));
		
		//if this is a new purchase we need to inform our servers
		if (isNewPurchase)
			sendPurchaseRequest(sku);
		
		// When this is reached from ProductListTask it runs on that task's background thread, so
		// the callback runs there too.
		this.listener.onProductUnlocked(sku);
	}
	
	public boolean isProductUnlocked(String sku)
	{
		return Preferences.getInstance().getBoolean(sku);
	}
	
	/**
	 * For example, 12 gives com.pellefen.vstemystery.12, and parseProductId turns that back into
	 * 12.
	 */
	public String buildProductId(int id) 
	{
		return "com.pellefen.vstemystery." + id;
	}
	
	public int parseProductId(String sku)
	{
		String[] components = sku.split("\\.");
		// Takes the text after the last dot. A non-numeric tail makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(components[components.length - 1]);
	}
	
	public void sendPurchaseRequest(String sku)
	{
		// The product id and the username are both appended only when a username is set, so a
		// request without one carries neither.
		String uri = "purchaseReality.php?&list=0&isPurchasing=1";
		
		if (AppUtils.hasText(UserAccount.getInstance().getUsername()))
		{
			try 
			{
				uri += "&productID=" + URLEncoder.encode(sku, "utf-8");
				uri += "&username=" + URLEncoder.encode(UserAccount.getInstance().getUsername(), "utf-8");
			} 
			
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
		}
		
		// The reply stream is handed to a PurchaseResponseTask, which parses it in the background.
		MediaHandler.loadAsync(MediaHandler.toUri(uri), new MediaCallback() {
			
			@Override
			public void onStreamReady(InputStream stream)
			{
				processPurchaseResponse(stream);
			}
		});
	}
	
	public void queryInventory()
	{
		BillingClient.getInstance().queryInventory(new InventoryListener() {
			
			@Override
			public void onInventoryQueried(BillingResult result, Inventory inventory)
			{
				// On failure nothing is unlocked. On success every id is unlocked with
				// isNewPurchase true, so each is also sent through sendPurchaseRequest.
				if (result.isFailure())
					Logger.info("failed syncing with google query inventory...");
				else
				{
					Logger.info("querying google server for products listed here: " + inventory.getProductIds());
					
					for (String sku : inventory.getProductIds())
					{
						Logger.info("**found product on google server " + sku);
						unlockProduct(sku, true);
					}
				}
			}
		});
	}
	
	public void fetchProductList()
	{
		String uri = "purchaseReality.php?&list=1";
		
		// Without a username, the request is sent with no user parameter.
		if (AppUtils.hasText(UserAccount.getInstance().getUsername()))
		{
			try 
			{
				uri += "&username=" + URLEncoder.encode(UserAccount.getInstance().getUsername(), "utf-8");
			} 
			
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
		}
		
		MediaHandler.loadAsync(MediaHandler.toUri(uri), new MediaCallback() {
			
			@Override
			public void onStreamReady(InputStream stream)
			{
				processProductList(stream);
			}
		});
	}
	
	private void processPurchaseResponse(InputStream stream)
	{
		new PurchaseResponseTask(this).execute(stream);
	}
	
	private void processProductList(InputStream stream)
	{
		new ProductListTask(this).execute(stream);
	}
	
	/**
	 * Parses a JSON array of product ids and unlocks each one as an existing purchase, so nothing
	 * is reported back to the server.
	 */
	class ProductListTask extends AsyncTask<InputStream, Void, String[]>
	{
		final PurchaseManager manager;
		
		ProductListTask(PurchaseManager manager)
		{
			this.manager = manager;
		}
		
		protected String[] parseProductList(InputStream... streams)
		{
			String response = AppUtils.readStream(streams[0]);

			//lets get JSON data
			JSONTokener jsonParser = new JSONTokener(response);

			String[] returnData = null;

			try 
			{	
				// A reply that is not a JSON array makes this cast throw, and the catch below
				// skips all unlocking. Ids handled before a failing getString stay unlocked.
				JSONArray jsonDataArray = (JSONArray)jsonParser.nextValue();
				returnData = new String[jsonDataArray.length()];

				for (int j = 0; j < jsonDataArray.length(); j++)
				{
					String productSku = jsonDataArray.getString(j);
					this.manager.unlockProduct(productSku, false);
				}		
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

			return returnData;
		}
		
		@Override
		protected String[] doInBackground(InputStream... streams)
		{
			return parseProductList(streams);
		}
	}
	
	/**
	 * Checks the server's reply to a purchase report. Its result is always null.
	 */
	class PurchaseResponseTask extends AsyncTask<InputStream, Void, String[]>
	{
		final PurchaseManager manager;
		
		PurchaseResponseTask(PurchaseManager manager)
		{
			this.manager = manager;
		}
		
		protected String[] parseResponse(InputStream... streams)
		{
			String response = AppUtils.readStream(streams[0]);
			JSONTokener jsonParser = new JSONTokener(response);
			
			try 
			{
				JSONObject jsonData = (JSONObject)jsonParser.nextValue();
				// An object missing either key is only logged. A reply that is not an object
				// throws on the cast and is caught below.
				if( ((!jsonData.has("response001")) || (!jsonData.has("success004"))) )
				{ 
					//the server's reply lacks the expected keys
					Logger.info("Oh no! Database error?");
				}
			} 
			
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected String[] doInBackground(InputStream... streams)
		{
			return parseResponse(streams);
		}
	}
}
