/*
 * Thin wrappers over android.util.Log, all switched on or off by one static flag. Methods without
 * a tag argument log under DEV.
 */
package app.util;

import android.util.Log;

//this class is used just for debug,
public class DebugLog
{
	/**
	 * Public and mutable, so any code can silence every wrapper at runtime; it starts enabled.
	 */
	public static boolean enabled = true;

	public static void logDebugTag(String logTag, String msg)
	{
		if (enabled)
		{
			Log.d(logTag, msg);
		}
	}

	public static void logDebug(String msg)
	{
		if (enabled)
		{
			Log.d("DEV", msg);
		}
	}

	public static void logErrorTag(String logtag, String msg)
	{
		if (enabled)
		{
			Log.e(logtag, msg);
		}
	}

	public static void logError(String msg)
	{
		if (enabled)
		{
			Log.e("DEV", msg);
		}
	}

	public static void logVerbose(String msg)
	{
		if (enabled)
		{
			Log.v("DEV", msg);
		}
	}

	public static void logWarningTag(String logTag, String msg)
	{
		if (enabled)
		{
			Log.w(logTag, msg);
		}
	}
}
