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
	private Date modDate;
	
	/**
	 * An empty or unparseable mod date leaves modDate null, so callers of getModDate must handle
	 * null.
	 */
	public RecentGameInfo(int new_id, String new_title, String new_mod_date_str, String new_author, String new_subtitle, String new_image, String new_category, String new_date_str, String new_info_str, boolean is_active, boolean is_featured, float rating){
		super(new_id, new_title, new_author, new_subtitle, new_image, new_category, new_date_str, new_info_str, is_active, is_featured, rating);
		
		if(AppUtils.hasText(new_mod_date_str) == true){
			// HH is the 24-hour clock. Parsing uses the device's default time zone and locale.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			try {
				this.modDate = sdf.parse(new_mod_date_str);
			} catch (ParseException e) {
				Logger.info("Error parsing a date: " + e.getMessage()+ "\nFailed Date: " + new_mod_date_str);
			}
		}else{
			Logger.info("Game Info (recent) has an invalid modDate. Handled gracefully.");
		}
	}
	
	public Date getModDate(){
		return this.modDate;
	}
}
