package com.gallador.ogk;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the registered services in the order they were added and passes every activity lifecycle
 * step to each of them in that order.
 */
public class ServicesManager
{
	private static final ServicesManager instance = new ServicesManager();

	// Services may be added from the GL thread while the UI thread is forwarding a lifecycle step.
	private final List<Service> services = new CopyOnWriteArrayList<Service>();

	public static ServicesManager getInstance()
	{
		return instance;
	}

	public void addService(Service service)
	{
		services.add(service);
		service.init();
	}

	/**
	 * Returns the first registered service of that class, or null when none is registered.
	 */
	public <T extends Service> T getService(Class<T> serviceClass)
	{
		for (Service service : services)
		{
			if (serviceClass.isInstance(service))
				return serviceClass.cast(service);
		}
		return null;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		for (Service service : services)
			service.onCreate(savedInstanceState);
	}

	public void onStart()
	{
		for (Service service : services)
			service.onStart();
	}

	public void onResume()
	{
		for (Service service : services)
			service.onResume();
	}

	public void onPause()
	{
		for (Service service : services)
			service.onPause();
	}

	public void onStop()
	{
		for (Service service : services)
			service.onStop();
	}

	public void onDestroy()
	{
		for (Service service : services)
			service.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (Service service : services)
			service.onActivityResult(requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState)
	{
		for (Service service : services)
			service.onSaveInstanceState(outState);
	}
}
