/*
 * Gets pause and resume from ServicesManager's lifecycle fan-out. It runs Service's base hook
 * first, then passes the activity that ActivityLocator holds at that moment to ironSource.
 */
package com.gallador.ironSource;

import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;
import com.ironsource.mediationsdk.IronSource;

/**
 * Forwards the activity's pause and resume to ironSource.
 */
public class IronSourceLifecycleService extends Service
{
	@Override
	public void onPause()
	{
		super.onPause();
		IronSource.onPause(ActivityLocator.getActivity());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		IronSource.onResume(ActivityLocator.getActivity());
	}
}
