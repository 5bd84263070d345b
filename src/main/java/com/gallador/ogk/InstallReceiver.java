/*
 * Passes one broadcast on to a chain of other receivers named in the app's manifest metadata.
 * onReceive reads keys ending Receiver1, Receiver2 and so on, in order. It loads each named class
 * by reflection, creates it with its no-argument constructor, and calls it with the same context
 * and intent.
 */
package com.gallador.ogk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver
{
	String getMetadata(Context context, String key)
	{
		try
		{
			// Any failure, including a missing metadata bundle, returns null, and that null ends
			// the loop in onReceive.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	String getPackageName(Context context)
	{
		return context.getPackageName();
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Stops at the first missing index: if Receiver1 and Receiver3 are set but Receiver2 is
		// not, only Receiver1 is called.
		for (int i = 1;; i++)
		{
			String metadataKey = String.format("com.gallador.ogk.InstallReceiver.Receiver%d", i);
			String receiverName = getMetadata(context, metadataKey);
			if (receiverName == null)
			{
				break;
			}
			
			// Each failure is logged and the loop goes on to the next index, so one bad entry does
			// not stop later receivers.
			try
			{
				Class<?> receiverClass = Class.forName(receiverName);
				BroadcastReceiver receiver = (BroadcastReceiver)receiverClass.newInstance();
				receiver.onReceive(context, intent);
				Log.d("InstallReceiver", "Class " + receiverName + " notified of install intent");
			}
			catch (ClassNotFoundException e)
			{
				Log.e("InstallReceiver", "Class " + receiverName + " could not be loaded.");
			}
			catch (InstantiationException e)
			{
				Log.e("InstallReceiver", "Class " + receiverName + " could not be constructed");
			}
			catch (IllegalAccessException e)
			{
				Log.e("InstallReceiver", "Class " + receiverName + " has private constructor");
			}
			catch (Exception e)
			{
				Log.e("InstallReceiver", "Unknown exception encountered when trying to notify " + receiverName);
			}
		}
	}
}
