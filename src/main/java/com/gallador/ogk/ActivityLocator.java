package com.gallador.ogk;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the current game activity, set by the activity in onCreate.
 */
public class ActivityLocator
{
	private static Activity activity;

	public static void setActivity(Activity inActivity)
	{
		activity = inActivity;
	}

	public static Activity getActivity()
	{
		return activity;
	}

	/**
	 * Null while no activity has been set.
	 */
	public static Context getAppContext()
	{
		return (activity != null) ? activity.getApplicationContext() : null;
	}

	public static ActivityExt getActivityExt()
	{
		return (ActivityExt)activity;
	}
}
