/*
 * Describes one game's catalog entry: its identity, text metadata, modification date, price and
 * whether the player may play it. The main constructor parses modDate with the "yyyy-MM-dd
 * HH:mm:ss" pattern and asks PurchaseManager whether the game is unlocked. toJson writes the keys
 * Catalog.parseJson reads back under "gameInfo". Equality and hashing use only id, while the
 * natural ordering sorts by modDate, newest first.
 */
package com.pellefen.vstemystery.model;

import android.location.Location;

import com.pellefen.vstemystery.billing.PurchaseManager;
import com.pellefen.vstemystery.cache.MediaHandler;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.Logger;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Reality implements Comparable {

	public int id;
	public String version; // game version
	// game title,
	public String title;
	public String description;
	public String author;
	public String locationName;

	public Date modDate; // file last update

	public String iconType;

	public Location location;
	public boolean dynamic;
	public boolean isValid;
	// a price of 0 or less means the game is free
	public float price;
	/**
	 * Stays false unless the price is 0 or less or the billing product for this id is unlocked.
	 */
	public boolean unlocked;
	
	public Reality(int id, String version, String title, String description,
			String author, String locationName, String modDate, String type,
			boolean dynamic, boolean isValid, float price) {
		this.id = id;
		this.version = version;
		this.title = title;
		this.description = description;
		this.author = author;
		this.locationName = locationName;
		this.isValid = isValid;
		this.price = price;
		// A blank or unparsable modDate is logged and leaves modDate null, which later makes
		// compareByDate place this game last.
		if(AppUtils.hasText(modDate)){
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			try {
				this.modDate = dateFormat.parse(modDate);
			} catch (ParseException e) {
				Logger.info("Error parsing a date: " + e.getMessage()
						+ "\nFailed Date: " + modDate);
			}
		} else {
			Logger.info("Game Info has an invalid modDate. Handled gracefully.");
		}
		// setup the unlocked state
		PurchaseManager billing = PurchaseManager.getInstance();
		// The check short-circuits, so free games never query billing.
		if ((price <= 0) || (billing.isProductUnlocked(billing.buildProductId(id)))) 
		{
			// product is free or unlocked
			unlocked = true;
		}
		this.iconType = type;
		this.dynamic = dynamic;
	}

	/**
	 * Each string is duplicated with new String, which throws on a null field. location is not
	 * copied and stays null.
	 */
	public Reality(Reality cpy) {
		id = cpy.id;
		version = new String(cpy.version);
		title = new String(cpy.title);
		description = new String(cpy.description);
		author = new String(cpy.author);
		locationName = new String(cpy.locationName);
		modDate = (cpy.modDate == null) ? null : (Date) cpy.modDate.clone();
		iconType = new String(cpy.iconType);
		dynamic = cpy.dynamic;
		isValid = cpy.isValid;
		price = cpy.price;
		unlocked = cpy.unlocked;
	}

	public URI getThumbnailUri() {
		return MediaHandler.buildGameUri("thumb." + iconType, id, version);
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("gameID", id);
			obj.put("gameVersion", version);
			obj.put("title", title);
			obj.put("desc", description);
			obj.put("author", author);
			obj.put("location", locationName);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			// A null date is written as "", which the constructor treats as no date, so reading
			// the entry back keeps modDate null.
			obj.put("modDate", (modDate == null) ? "" : dateFormat.format(modDate));
			obj.put("iconType", iconType);
			obj.put("dynamic", dynamic);
			obj.put("isValid", isValid);
			// Records when the entry was serialized; the constructor takes no play date.
			obj.put("playDate", dateFormat.format(new Date()));
			obj.put("price", price);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public boolean equals(Object object) {
		boolean result = false;
		// Calling getClass on a null argument throws, and because the class must match exactly, a
		// subclass instance never compares equal.
		if ((object.getClass().equals(Reality.class))) {
			Reality toCompare = (Reality) object;
			if (this.id == toCompare.id) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return title;
	}

	public int compareByDate(Reality another) {
		// Arguments are reversed so that later dates sort first; games without a date come last.
		if (modDate == null || another.modDate == null)
			return (modDate == null ? 1 : 0) - (another.modDate == null ? 1 : 0);
		return another.modDate.compareTo(modDate);
	}

	@Override
	public int compareTo(Object another) {
		return compareByDate((Reality) another);
	}
}
