package com.pellefen.vstemystery.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.pellefen.vstemystery.UiLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
	public static DisplayMetrics displayMetrics;
	
	public static String toHtmlLineBreaks(String str) {
		return str.replaceAll("\n", "<br />");
	}
	
	public static int dpToPx(int dp) {
		// displayMetrics must be set before any call, including static initializers such as the
		// AsyncImageView spinner size. The result is truncated, e.g. 50 dp at density 1.33 gives
		// 66 px.
		return (int)(dp * displayMetrics.density);
	}
	
	public static float degreesToRadians(float degrees) {
		return (float)((degrees * Math.PI) / 180.0F);
	}
	
	public static double degreesToRadiansDouble(double degrees) {
		return (degrees * Math.PI) / 180.0D;
	}
	
	public static double radiansToDegrees(double radians) {
		return (radians * 180.0D) / Math.PI;
	}
	
	public static double metersToFeet(double m) {
		return 3.2808399 * m;
	}
	
	/**
	 * Initializes this class to display distances either in km/m (European and
	 * Asian units) or in miles/ft (American units). Uses the default system
	 * locale to decide which to use.
	 */
	public static void initUnits() {
		String country = Locale.getDefault().getCountry();
		
		// This only ever clears useMetric. It never sets it back to true.
		if (country.equals("US") ||
				country.equals("LR") ||
				country.equals("MM")) {
			// We're in a country that uses imperial units here
			UiLayout.useMetric = false;
		}
	}
	
	/**
	 * A shared instance with no decimals, so distances are rounded to whole units, e.g. 1.5 km
	 * prints as "2 km". DecimalFormat is not thread-safe.
	 */
	public static DecimalFormat distanceFormat = new DecimalFormat("#,###");
	
	public static String formatDistance(double meters) {
		String units = " m";
		double display = toDisplayDistance(meters);
		
		if (UiLayout.useMetric) {
			// Use European units: km and m
			if (display >= 1000.0D) {
				// Change to kilometers
				units = " km";
				display = display / 1000.0D;
			}
		} else {
			// Use American units: mi and ft
			if (display >= 5280.0D) {
				// Change to miles
				units = " mi";
				display = display / 5280.0D;
			} else {
				units = " ft";
			}
		}
		
		return distanceFormat.format(display) + units;
	}
	
	/**
	 * Adjusts a distance measure to the proper units based on the current
	 * locale.
	 * 
	 * @param meters the distance in meters
	 * @return the distance in feet if imperial units are being used, otherwise
	 * <code>meters</code>
	 */
	public static double toDisplayDistance(double meters) {
		if (!UiLayout.useMetric) {
			return metersToFeet(meters);
		}
		
		return meters;
	}
	
	public static void showMessage(Context context, String title, String message) {
		AppUtils.showMessage(context, title, message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface diag, int btn) {
				diag.dismiss();
			}
		});
	}
	
	public static void showMessage(Context context, String title, String message, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNeutralButton("Ok", onClickListener);
		builder.show();
	}
	
	/**
	 * Pops up a confirm/cancel dialog with the given buttons and onClickListeners.
	 * @param context The context to pop up against.
	 * @param title   The title of the dialog.
	 * @param message The message to display.
	 * @param confirmCaption The confirm caption.
	 * @param confirmClickListener The OnClickListener for the confirm button.
	 * @param cancelCaption The cancel caption.
	 * @param cancelClickListener The OnClickListener for the cancel button.
	 */
	public static void showConfirmDialog(Context context, String title, String message,
			String confirmCaption, DialogInterface.OnClickListener confirmClickListener,
			String cancelCaption, DialogInterface.OnClickListener cancelClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(confirmCaption, confirmClickListener);
		builder.setNegativeButton(cancelCaption, cancelClickListener);
		builder.show();
	}
	
	public static boolean isBetterLocation(Location location, Location currentBestLocation) {
		final int THIRTY_SECONDS = 1000 * 30;
		boolean isBetter = false;
		
		// A null candidate is never better, and any candidate beats a null current best.
		if(location == null) {
			return isBetter;
		}
		
		if(currentBestLocation == null) {
			isBetter = true;
			return isBetter;
		}
		
		boolean isMuchNewer = location.getTime() - currentBestLocation.getTime() > THIRTY_SECONDS;
		boolean isMuchOlder = location.getTime() - currentBestLocation.getTime() < -THIRTY_SECONDS;
		boolean isNewer = location.getTime() - currentBestLocation.getTime() > 0;
		
		// If we're significantly newer than the old Location we've been using...
		if(isMuchNewer) {
			isBetter = true;
		}
		// If we're too much older than our old Location...
		else if(isMuchOlder) {
			isBetter = false;
		}
		else {
			// Check accuracy.
			int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			// More than 200 m worse counts as significantly less accurate.
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;
			
			boolean isSameProvider = stringsEqual(location.getProvider(), currentBestLocation.getProvider());
			
			// Determine if the new Location is better than the old one.
			// If we're more accurate, or newer and not less accurate, or newer and
			// only slightly less accurate (and from the same source)...
			if(isMoreAccurate || (isNewer && !isLessAccurate) || (isNewer && !isSignificantlyLessAccurate && isSameProvider)) {
				isBetter = true;
			}
		}
		return isBetter;
	}
	
	private static boolean stringsEqual(String a, String b) {
		if(a == null) {
			return b == null;
		} else {
			return a.equals(b);
		}
	}
	
	/**
	 * Reads the data from an InputStream into a String.
	 */
	public static String readStream(InputStream is) {
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		StringBuffer total = new StringBuffer();
		String line;
		
		try {
			// readLine strips line terminators and nothing is re-inserted, so "a\nb" is read as
			// "ab". An IOException stops reading and returns whatever was read so far.
			while((line = r.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		return total.toString();
	}
	
	public static boolean hasText(String val) {
		return val != null && val.length() > 0 && !val.equals("<none set>");
	}
	
	public static boolean isValidEmail(String email) {
		return hasText(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	public static boolean isValidName(String name) {
		// Matches alphanumeric words joined by a single space, underscore or hyphen. "ab-c d"
		// passes, while "a--b" and "-ab" fail.
		String regex = "^[A-Za-z0-9]+(?:[ _-][A-Za-z0-9]+)*$";
		
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(name);
		
		boolean isValid = hasText(name) && matcher.matches();
		// At most 59 characters.
		isValid = isValid && name.length() < 60;
		
		return isValid;
	}
	
	public static void decodeBitmapAsync(InputStream is, BitmapCallback callback) {
		// The callback runs on the UI thread, from onPostExecute.
		new BitmapDecodeTask(callback).execute(is);
	}
}
