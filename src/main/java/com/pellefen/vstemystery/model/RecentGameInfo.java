package com.pellefen.vstemystery.model;

import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The RecentGameInfo is a type of Reality, with important extra data for building a game list.
 *
 */
public class RecentGameInfo extends Reality{
	private Date playDate;
	
	/**
	 * An empty or unparseable play date leaves playDate null, so callers of getPlayDate must handle
	 * null.
	 */
	public RecentGameInfo(int id, String version, String playDate, String title, String description, String author, String locationName, String modDate, String iconType, boolean dynamic, boolean isValid, float rating){
		super(id, version, title, description, author, locationName, modDate, iconType, dynamic, isValid, rating);
		
		if(AppUtils.hasText(playDate) == true){
			// HH is the 24-hour clock. Parsing uses the device's default time zone and locale.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			try {
				this.playDate = sdf.parse(playDate);
			} catch (ParseException e) {
				Logger.info("Error parsing a date: " + e.getMessage()+ "\nFailed Date: " + playDate);
			}
		}else{
			Logger.info("Game Info (recent) has an invalid modDate. Handled gracefully.");
		}
	}
	
	public Date getPlayDate(){
		return this.playDate;
	}
}
