/*
 * Android entry activity that adds Google Play specifics to the shared portrait activity. On each
 * start it asks the FCM push receiver for a token. When services start it adds Play Games and Play
 * Billing to the ServicesManager singleton.
 */
package com.gallador.mysterymatch;

import com.gallador.cocoskit.services.billing.GooglePlayBillingService;
import com.gallador.cocoskit.services.fcm.PushNotificationReceiverFCM;
import com.gallador.cocoskit.services.googleplaygames.GooglePlayGamesService;
import com.gallador.mysterymatch.common.MysteryMatchActivityCommon;
import com.gallador.ogk.ServicesManager;

public class MysteryMatchActivity extends MysteryMatchActivityCommon
{
	private static final String LOG_TAG = "MysteryMatchActivity";

	@Override
	public int getAndroidVariant()
	{
		return 1;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Called after the base onStart, so the token request follows the base class's own start
		// handling and repeats on every start.
		PushNotificationReceiverFCM.tryGetFCMToken();
	}
	@Override
	protected void startServices()
	{
		// Base services (Facebook, S3, contacts, Adjust) are registered first, then Play Games and billing are
		// appended after them.
		super.startServices();

		ServicesManager servicesManager = ServicesManager.getInstance();
		servicesManager.addService(new GooglePlayGamesService());
		servicesManager.addService(new GooglePlayBillingService());
	}
}
