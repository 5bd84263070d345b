/*
 * Wraps the Adjust SDK as an app service: static entry points look up the registered instance
 * through ServicesManager, configure and start the SDK, and send plain, revenue and push-token
 * events. Attribution reaches the native side in two ways: at setup, the attribution last saved in
 * private SharedPreferences is replayed and flagged as restored, and each new attribution from the
 * SDK is saved there and then reported unflagged. Native reporting is always posted to the GL
 * thread. setTokenEnvironmentAndSecret must run before any track call, which otherwise throws
 * IllegalStateException, and pause and resume are forwarded to the SDK only after init.
 */
package com.gallador.netgameskit.external.adjust;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;
import com.gallador.ogk.ServicesManager;
import com.gallador.ogk.ThreadHelper;

public class AdjustTrackingService extends Service implements OnAttributionChangedListener
{
    /**
     * Groups the secret id and the four info values that init passes to AdjustConfig.setAppSecret
     * in this order.
     */
    public static class AppSecret
    {
        public long secretId;
        public long info1;
        public long info2;
        public long info3;
        public long info4;
    }

    /**
     * Integer codes from callers, mapped to the SDK's environment strings in
     * setTokenEnvironmentAndSecret; any other code is rejected there.
     */
    static final int ADJUST_ENVIRONMENT_SANDBOX = 0;
    static final int ADJUST_ENVIRONMENT_PRODUCTION = 1;

    private static final String LOG_TAG = "AdjustTrackingService";
    final String PREFS_FILE = "AdjustInfo";

    /**
     * Set by init; it gates the track calls and the forwarding of pause and resume to the SDK.
     */
    private boolean initialized = false;

    static AppSecret createAppSecret(long i_secretId, long i_info1, long i_info2, long i_info3, long i_info4)
    {
        AppSecret newAppSecret = new AppSecret();
        newAppSecret.secretId = i_secretId;
        newAppSecret.info1 = i_info1;
        newAppSecret.info2 = i_info2;
        newAppSecret.info3 = i_info3;
        newAppSecret.info4 = i_info4;
        return newAppSecret;
    }

    /**
     * An environment code other than 0 or 1 throws IllegalArgumentException before the service is
     * touched; after init, a previously saved attribution is reported again with the restored flag
     * set.
     */
    public static void setTokenEnvironmentAndSecret(String i_token, int i_environment, AppSecret i_appSecret)
    {
        String sEnvironment;
        if (i_environment == ADJUST_ENVIRONMENT_SANDBOX)
        {
            sEnvironment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }
        else if (i_environment == ADJUST_ENVIRONMENT_PRODUCTION)
        {
            sEnvironment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }
        else
        {
            throw new IllegalArgumentException("environment is invalid");
        }

        AdjustTrackingService adjustService = ServicesManager.getInstance().getService(AdjustTrackingService.class);
        adjustService.init(i_token, sEnvironment, i_appSecret);
        AdjustAttribution storedAttribution = new AdjustAttribution();
        adjustService.loadAttributionData(storedAttribution);
        // An attribution counts as saved only when its tracker token was stored, so on a first run
        // nothing is reported until the SDK calls onAttributionChanged.
        if (storedAttribution.trackerToken != null)
        {
            adjustService.reportAttributionData(storedAttribution, true);
        }
    }

    public static void trackEvent(String i_eventToken)
    {
        AdjustTrackingService adjustService = ServicesManager.getInstance().getService(AdjustTrackingService.class);
        if (adjustService != null && adjustService.isInitialized())
        {
            Adjust.trackEvent(new AdjustEvent(i_eventToken));
        }
        else
        {
            throw new IllegalStateException("AdjustTrackingService has not been initialized yet.");
        }
    }

    public static void trackRevenueEvent(String i_eventToken, String i_transactionId, double i_amount, String i_currency)
    {
        AdjustTrackingService adjustService = ServicesManager.getInstance().getService(AdjustTrackingService.class);
        if (adjustService != null && adjustService.isInitialized())
        {
            AdjustEvent event = new AdjustEvent(i_eventToken);
            // The revenue amount and currency code are attached to the event before it is tracked.
            event.setRevenue(i_amount, i_currency);
            Adjust.trackEvent(event);
        }
        else
        {
            throw new IllegalStateException("AdjustTrackingService has not been initialized yet.");
        }
    }

    public static void trackPushNoteToken(String i_pushNoteToken)
    {
        AdjustTrackingService adjustService = ServicesManager.getInstance().getService(AdjustTrackingService.class);
        if (adjustService != null && adjustService.isInitialized())
        {
            Adjust.setPushToken(i_pushNoteToken, ActivityLocator.getAppContext());
        }
        else
        {
            throw new IllegalStateException("AdjustTrackingService has not been initialized yet.");
        }
    }

    public void init(String i_token, String i_environment, AppSecret i_appSecret)
    {
        // The listener is registered on the config so that SDK attribution callbacks land in
        // onAttributionChanged; logging is always verbose.
        AdjustConfig config = new AdjustConfig(ActivityLocator.getAppContext(), i_token, i_environment);
        config.setOnAttributionChangedListener(this);
        config.setLogLevel(LogLevel.VERBOSE);
        if (i_appSecret != null)
        {
            config.setAppSecret(i_appSecret.secretId, i_appSecret.info1, i_appSecret.info2, i_appSecret.info3, i_appSecret.info4);
        }

        Adjust.onCreate(config);
        // The service's own onResume forwards only once initialized is true, so a resume that
        // happened before init never reached the SDK; calling it here covers that.
        Adjust.onResume();
        initialized = true;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Fills the caller's object; a key that was never saved, or was saved as null, reads back as
     * null.
     */
    void loadAttributionData(AdjustAttribution o_attribution)
    {
        SharedPreferences preference = ActivityLocator.getActivity().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        o_attribution.trackerToken = preference.getString("trackerToken", null);
        o_attribution.trackerName = preference.getString("trackerName", null);
        o_attribution.network = preference.getString("network", null);
        o_attribution.campaign = preference.getString("campaign", null);
        o_attribution.adgroup = preference.getString("adgroup", null);
        o_attribution.creative = preference.getString("creative", null);
    }

    @Override
    public void onAttributionChanged(AdjustAttribution i_attribution)
    {
        Log.d(LOG_TAG, "Adjust attribution received");
        // Both steps need the activity for its preferences, so with no activity this attribution
        // is neither saved nor reported, and any earlier saved one stays in place.
        if (ActivityLocator.getActivity() != null)
        {
            saveAttributionData(i_attribution);
            reportAttributionData(i_attribution, false);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (initialized)
        {
            Adjust.onPause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (initialized)
        {
            Adjust.onResume();
        }
    }

    /**
     * The native side receives the fields in a fixed order: tracker token, tracker name, network,
     * campaign, adgroup, creative; the flag is true only for a replayed attribution.
     */
    private native void reportTrackingResult(String[] i_trackingData, boolean i_isRestored);

    void reportAttributionData(AdjustAttribution i_attribution, final boolean i_isRestored)
    {
        // The array is built on the calling thread, so the GL-thread runnable sends the values as
        // they were when this method was called.
        final String[] trackingData = {i_attribution.trackerToken, i_attribution.trackerName, i_attribution.network, i_attribution.campaign, i_attribution.adgroup, i_attribution.creative};
        ThreadHelper.callOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                reportTrackingResult(trackingData, i_isRestored);
            }
        });
    }

    /**
     * apply writes in the background; a null field passed to putString removes its key, so
     * loadAttributionData later reads it as null.
     */
    void saveAttributionData(AdjustAttribution i_attribution)
    {
        SharedPreferences.Editor preferenceEdit = ActivityLocator.getActivity().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        preferenceEdit.putString("trackerToken", i_attribution.trackerToken);
        preferenceEdit.putString("trackerName", i_attribution.trackerName);
        preferenceEdit.putString("network", i_attribution.network);
        preferenceEdit.putString("campaign", i_attribution.campaign);
        preferenceEdit.putString("adgroup", i_attribution.adgroup);
        preferenceEdit.putString("creative", i_attribution.creative);
        preferenceEdit.apply();
    }
}
