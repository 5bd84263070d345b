package com.gallador.ogk;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the services held by ServicesManager. Every hook is empty; services override the ones
 * they need.
 */
public class Service
{
	/**
	 * Called once, when the service is added to ServicesManager.
	 */
	public void init() {}

	public void onCreate(Bundle savedInstanceState) {}

	public void onStart() {}

	public void onResume() {}

	public void onPause() {}

	public void onStop() {}

	public void onDestroy() {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void onSaveInstanceState(Bundle outState) {}
}
