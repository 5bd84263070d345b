package com.gallador.ogk;

/**
 * Runs work on the engine's GL thread or on the UI thread, through the implementation that the
 * activity sets in onCreate.
 */
public class ThreadHelper
{
	public interface Impl
	{
		void callOnGLThread(Runnable runnable);

		void callOnUIThread(Runnable runnable);
	}

	private static Impl impl;

	public static void setImpl(Impl inImpl)
	{
		impl = inImpl;
	}

	public static void callOnGLThread(Runnable runnable)
	{
		impl.callOnGLThread(runnable);
	}

	public static void callOnUIThread(Runnable runnable)
	{
		impl.callOnUIThread(runnable);
	}
}
