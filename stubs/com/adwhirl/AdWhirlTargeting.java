/*
 * Stand-in for the AdWhirl ad service's targeting settings, which are not part of this project
 * and are not served here. It holds only the calls that faceBash.onCreate makes; no ads are
 * fetched, so the settings go nowhere.
 */
package com.adwhirl;

public class AdWhirlTargeting
{
	public static void setKeywords(String keywords)
	{
	}

	/**
	 * The flag is dropped here, whereas the AdWhirl library keeps it for its ad requests.
	 */
	public static void setTestMode(boolean testMode)
	{
	}
}
