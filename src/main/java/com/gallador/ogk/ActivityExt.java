package com.gallador.ogk;

import android.widget.RelativeLayout;

/**
 * What the game activity offers the services and the native side beyond a plain Activity.
 */
public interface ActivityExt
{
	String getMetadata(String inKey);

	String getAppDisplayName();

	void onFirstFrameDrawn();

	RelativeLayout getBannerAdLayout();

	int getAndroidVariant();
}
