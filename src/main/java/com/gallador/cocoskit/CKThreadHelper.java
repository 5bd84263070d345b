package com.gallador.cocoskit;

import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ThreadHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * ThreadHelper for the cocos2d-x engine: GL work goes to the engine's GL thread, UI work to the
 * current activity's UI thread.
 */
public class CKThreadHelper implements ThreadHelper.Impl {
    @Override
    public void callOnGLThread(Runnable runnable) {
        ((Cocos2dxActivity) ActivityLocator.getActivity()).runOnGLThread(runnable);
    }

    @Override
    public void callOnUIThread(Runnable runnable) {
        ActivityLocator.getActivity().runOnUiThread(runnable);
    }
}
