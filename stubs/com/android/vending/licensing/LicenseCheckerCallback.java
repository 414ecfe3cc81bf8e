/*
 * Stand-in for the market licensing library's callback, which is not served here: the answers a
 * licence check would give, as faceBash's callback implements them. Nothing here starts a check
 * or answers one.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback
{
	public void allow();

	public void dontAllow();

	/**
	 * The enum here has no constants, so no code can be passed; the library's enum names each
	 * error reason.
	 */
	public void applicationError(ApplicationErrorCode errorCode);

	/** Why a check could not be made. */
	public enum ApplicationErrorCode
	{
	}
}
