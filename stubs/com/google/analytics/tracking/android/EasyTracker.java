/*
 * Stand-in for Google Analytics v2's EasyTracker, an analytics service that is not served from a
 * package registry. It sends nothing anywhere: it only logs the activity starts and stops that the
 * app reports.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker
{
	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance()
	{
		return INSTANCE;
	}

	public void activityStart(Activity activity)
	{
		Log.d("EasyTracker", "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity)
	{
		Log.d("EasyTracker", "activityStop " + activity.getClass().getName());
	}
}
