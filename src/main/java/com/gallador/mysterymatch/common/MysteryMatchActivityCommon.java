/*
 * Shared activity base that fixes portrait orientation and supplies the splash layout resource. It
 * registers Facebook, S3, contacts and Adjust services with the ServicesManager singleton. A
 * subclass that overrides startServices must call super to keep these four services, then add its
 * own after them.
 */
package com.gallador.mysterymatch.common;

import com.gallador.cocoskit.OutplayActivity;
import com.gallador.cocoskit.services.aws.S3InterfaceService;
import com.gallador.cocoskit.services.contacts.ContactsService;
import com.gallador.netgameskit.external.adjust.AdjustTrackingService;
import com.gallador.netgameskit.social.facebook.FacebookService;
import com.gallador.ogk.ServicesManager;

public class MysteryMatchActivityCommon extends OutplayActivity
{
	@Override
	protected int getOrientation()
	{
		return ORIENTATION_PORTRAIT;
	}

	@Override
	protected int getResourceForSplashScreen()
	{
		return R.layout.splash_layout;
	}

	@Override
	protected void startServices()
	{
		ServicesManager servicesManager = ServicesManager.getInstance();
		servicesManager.addService(new FacebookService());
		servicesManager.addService(new S3InterfaceService());
		servicesManager.addService(new ContactsService());
		servicesManager.addService(new AdjustTrackingService());
	}
}
