/*
 * Stand-in for the AdWhirl ad service's manager, which is not part of this project and is not
 * served here. It holds only the call that faceBash.onCreate makes and shows no ads.
 */
package com.adwhirl;

public class AdWhirlManager
{
	/**
	 * The body is empty and the timeout is ignored; the AdWhirl library's manager uses it to limit
	 * how long a fetched configuration is kept.
	 */
	public static void setConfigExpireTimeout(long timeout)
	{
	}
}
