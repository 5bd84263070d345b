/*
 * Base Cocos2d-x activity for the game. On creation it registers itself with ActivityLocator and
 * ThreadHelper, starts services once per process, hands itself to native code, and forwards
 * lifecycle, result and state-save callbacks to ServicesManager. A splash view covers the content
 * until the first frame is drawn or dismissSplashScreen runs. The window stays in sticky immersive
 * mode, and a full-window layout aligned to the bottom is kept for banner ads. Launch and new
 * intents are checked for local-notification metadata or a URL; a URL goes to native code.
 * Subclasses supply the splash layout, the orientation and the services.
 */
package com.gallador.cocoskit;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gallador.cocoskit.localnotification.LocalNotification;
import com.gallador.cocoskit.services.connectivity.ConnectivityService;
import com.gallador.ogk.ActivityExt;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ServicesManager;
import com.gallador.ogk.ThreadHelper;

import java.security.MessageDigest;

import org.cocos2dx.lib.Cocos2dxActivity;

public class OutplayActivity extends Cocos2dxActivity implements ActivityExt {
    /**
     * Values returned by getOrientation. Only ORIENTATION_LANDSCAPE selects landscape; any other
     * value, including the default 0, gives portrait.
     */
    protected static final int ORIENTATION_PORTRAIT  = 2;
    protected static final int ORIENTATION_LANDSCAPE = 1;
    /**
     * Static, so it survives activity recreation within the same process, and startServices runs
     * only for the first OutplayActivity created.
     */
    private static boolean hasStartedServices = false;

    private      PlatformAndroid       platformInstance;
    private      View                  mDecorView;
    /**
     * Static, so every instance shares it, and each onCreate replaces it with a fresh layout.
     */
    private static RelativeLayout mBannerAdLayout;
    ViewGroup contentView;
    private static ConnectivityService connectivityService;
    /**
     * Non-null only while the splash is showing. Showing and removal both test it, so the view is
     * added or removed at most once per display.
     */
    View splashView;

    /**
     * Called once per onCreate, after the layouts are set up, to hand this activity to native
     * code.
     */
    private native void setJNIAndActivity(Object obj);
    protected native void nativeTrimMemory();

    /**
     * Built with the no-argument constructor during construction, so messages run on the UI
     * thread's looper, where hideSystemUI may touch views.
     */
    Handler mHideUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            hideSystemUI();
        }
    };

    /**
     * Notification launches go to LocalNotification and skip URL reporting. Any other intent
     * carrying data has its URL sent to native reportUrl on the GL thread. Used for both the
     * launch intent and onNewIntent.
     */
    private void checkIfLaunchedFromLocalNotification(Intent intent) {
        if (intent.hasExtra("NotificationMetadata")) {
            LocalNotification.onAppLaunchedWithNotificationIntent(intent);
        } else {
            if(intent.getData() != null) {
                final String url = intent.getData().toString();
                ThreadHelper.callOnGLThread(() -> reportUrl(url));
            }
        }
    }

    /**
     * Static, so any thread can call it: it looks up the current activity, which must be an
     * OutplayActivity for the cast, and does the removal on the UI thread. A second call finds
     * splashView null and does nothing.
     */
    public static void dismissSplashScreen() {
        final OutplayActivity activity = (OutplayActivity) ActivityLocator.getActivity();
        activity.runOnUiThread(new Runnable() {
        public void run() {
                if (activity.splashView != null) {
                    activity.setTheme(R.style.AppThemeRunning);
                    activity.contentView.removeView(activity.splashView);
                    activity.splashView = null;
                }
            }
            });
        }

    /**
     * Logs the Base64 SHA-1 digest of each signing certificate at error level; "SHA" is the
     * standard alias for SHA-1. Any failure is logged rather than thrown.
     */
    protected static void dumpKeyHash() {
        try {
            PackageInfo info = ActivityLocator.getActivity().getPackageManager().getPackageInfo(
                ActivityLocator.getActivity().getPackageName(), 
                PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) 
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("hash key:", new String(Base64.encode(md.digest(), 0)));
            }
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }

    /**
     * The layout fills the window and pins its children to the bottom. It is added on top of the
     * existing content.
     */
    private void setUpLayouts() {
        mBannerAdLayout = new RelativeLayout(this);
        mBannerAdLayout.setGravity(Gravity.BOTTOM);
        this.addContentView(mBannerAdLayout, new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Switches to AppTheme and adds the splash on top of android.R.id.content. It also records
     * contentView, which dismissSplashScreen and onFirstFrameDrawn later use to remove the splash.
     * Nothing happens if a splash is already showing.
     */
    public static void showSplashScreen() {
        final OutplayActivity activity = (OutplayActivity)ActivityLocator.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity.splashView == null)
                {
                    activity.setTheme(R.style.AppTheme);
                    activity.contentView = (ViewGroup)activity.findViewById(android.R.id.content);
                    activity.splashView = activity.getLayoutInflater().inflate(activity.getResourceForSplashScreen(), null);
                    activity.contentView.addView(activity.splashView);
                }
            }
            });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set before anything else, because startServices, the intent check and showSplashScreen
        // look up the activity or post to threads through these.
        ThreadHelper.setImpl(new CKThreadHelper());
        ActivityLocator.setActivity(this);

        platformInstance = new PlatformAndroid(this);

        // Runs once per process because of the static flag, while ServicesManager.onCreate still
        // runs for every instance.
        if(!hasStartedServices) {
            startServices();
            hasStartedServices = true;
        }
        ServicesManager.getInstance().onCreate(savedInstanceState);

        checkIfLaunchedFromLocalNotification(getIntent());

        // Start listening for network connectivity changes
        connectivityService = new ConnectivityService();
        this.getApplicationContext().registerReceiver(connectivityService,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        setUpLayouts();

        setJNIAndActivity(this);

        // Any orientation other than ORIENTATION_LANDSCAPE, including the default 0, locks to
        // portrait that the user may flip.
        fixOrientation((getOrientation() == ORIENTATION_LANDSCAPE) ? true : false);

        showSplashScreen();

        // Must be assigned before the first hideSystemUI call, which dereferences it.
        mDecorView = getWindow().getDecorView();
        hideSystemUI();

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Uri data = getIntent().getData();

        // checkIfLaunchedFromLocalNotification has already reported the URL of any other launch.
        if (data != null && data.isHierarchical() && getIntent().hasExtra("NotificationMetadata")) {
            this.reportUrl(this.getIntent().getDataString());
        }
    }

    /**
     * Layout id for the splash view; subclasses override it with a real layout, since
     * showSplashScreen inflates whatever id is returned here.
     */
    protected int getResourceForSplashScreen() {
        return 0;
    }
    /**
     * Return ORIENTATION_LANDSCAPE for landscape; the default 0 gives portrait.
     */
    protected int getOrientation() {
        return 0;
    }
        
    void fixOrientation(boolean inIsLandScape) {

        if(inIsLandScape == true)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
    }

    /**
     * Hook for subclasses, called once per process from onCreate, before ServicesManager.onCreate.
     */
    protected void startServices() {
        
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        ServicesManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getMetadata(String inKey) {
        String value = null;
        try {
            // Get the application info
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            // Try retrieving the value
            Bundle appBundle = app.metaData;
            value = appBundle.getString(inKey);
        }
        catch(Exception ignore) {
        }

        // Return whatever res we got
        return(value);
    }

    @Override
    public String getAppDisplayName() {
        try {
            PackageManager packageManager = this.getPackageManager();
            return packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(this.getPackageName(), 0)).toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onFirstFrameDrawn() {
        if ( splashView != null ) {
            contentView.removeView(splashView);
            splashView = null;
            this.setTheme(R.style.AppThemeRunning);
        }
    }

    @Override
    protected void onDestroy() {

        // Services are told first, then the connectivity receiver is unregistered, and only then
        // does super tear the activity down.
        ServicesManager.getInstance().onDestroy();

        // Stop listening for network connectivity changes
        this.getApplicationContext().unregisterReceiver(connectivityService);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ServicesManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServicesManager.getInstance().onResume();
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    // ##################################################################################
    // Activity and Lifecycle
    // ##################################################################################
    @Override
    protected void onStart() {

        super.onStart();
        ServicesManager.getInstance().onStart();
    }

    // ##################################################################################
    // Activity and Lifecycle
    // ##################################################################################
    @Override
    protected void onStop() {

        // Services stop before super.onStop, the reverse of onStart, where they start after super.
        ServicesManager.getInstance().onStop();
        super.onStop();
    }

    // ##################################################################################
    // Activity and Lifecycle
    // ##################################################################################
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
        {
            // Waits half a second after focus returns before hiding the bars; each further request
            // restarts that wait.
            delayedHideUI(500);
        }
        else
        {
            // Push any pending hide ui event to oblivion...
            mHideUIHandler.removeMessages(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys bring the system UI back; hide it again shortly after
            delayedHideUI(500);
        }

        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
    void hideSystemUI() {

        // Sticky immersive mode: the bars are hidden, the layout stays as if they were present,
        // and an edge swipe shows them only for a moment.
        mDecorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    void delayedHideUI(long inDelay) {

        // Push the UI hide event to the handler. This will first drop all pending events, so that
        // we don't get a ton of messages showing requesting the UI to be hidden.
        mHideUIHandler.removeMessages(0);
        // Message what 0 is the only one used, so the removeMessages(0) above clears every pending
        // hide.
        mHideUIHandler.sendEmptyMessageDelayed(0, inDelay);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        ServicesManager.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Checked before setIntent, so a URL is reported once for each new intent, and later
        // getIntent calls see this intent.
        checkIfLaunchedFromLocalNotification(intent);

        setIntent(intent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Let the native side release memory once the system reports memory is running low
        if(level >= TRIM_MEMORY_RUNNING_LOW) {
            ThreadHelper.callOnGLThread(() -> nativeTrimMemory());
        }
    }

    @Override
    public RelativeLayout getBannerAdLayout() {
        return mBannerAdLayout;
    }

    @Override
    public int getAndroidVariant() { return 0; }

    /**
     * Implemented natively. It is called on the GL thread from
     * checkIfLaunchedFromLocalNotification, and directly from onCreate for notification launches
     * with hierarchical data.
     */
    public native void reportUrl(String url);
}
