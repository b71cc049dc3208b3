/*
 * Holds the build code that decides which user name game loads send.
 */
package com.pellefen.vstemystery;

public class AppSettings {
	public static int buildCode = 3085;
}
