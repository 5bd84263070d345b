/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity. The C++ engine, its GL surface and its
 * renderer are not part of this project; this is a plain Activity whose GL thread is one engine
 * thread of its own, so work posted with runOnGLThread runs off the UI thread, in order.
 */
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}
