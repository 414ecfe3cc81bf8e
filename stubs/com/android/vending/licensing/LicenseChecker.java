/*
 * Stand-in for the market licensing library's checker, which is not served here. faceBash only
 * names the type; nothing creates a checker or starts a check, so it has no members.
 */
package com.android.vending.licensing;

public class LicenseChecker
{
}
