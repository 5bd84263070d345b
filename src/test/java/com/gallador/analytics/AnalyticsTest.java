/*
 * Checks the analytics bridges the engine calls into AppsFlyer and Amplitude under Robolectric,
 * with a shadow that routes setConversionData into Engine's log. Each test starts from a cleared
 * Engine log, an empty contacts provider and a fully set-up game activity, and ends by resetting
 * the AppsFlyer and Amplitude test state. AppsFlyer calls go through fromEngine, so they run on
 * the GL thread as the engine would make them. Results are read from the libraries' test state,
 * Engine's recorded calls and the Robolectric log.
 */
package com.gallador.analytics;

import com.amplitude.api.Amplitude;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerLib.Event;
import com.gallador.DeviceContacts;
import com.gallador.Engine;
import com.gallador.mysterymatch.MysteryMatchActivity;
import com.gallador.ogk.ThreadHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsTest.Natives.class)
public class AnalyticsTest {
    /**
     * Replaces AppsFlyerProvider's native setConversionData, so conversion results land in
     * Engine's log together with the thread that delivered them.
     */
    @Implements(AppsFlyerProvider.class)
    public static class Natives {
        @Implementation
        protected static void setConversionData(String network, String campaign, boolean organic) {
            Engine.record("setConversionData", network, campaign, organic);
        }
    }

    /**
     * A product with an id, a currency code and a value, used as trackRevenue's purchase argument.
     * AppsFlyer expects its fields as af_content_id, af_currency and af_revenue. Amplitude expects
     * them as the product id, price and revenue type.
     */
    private static final String GEMS = "{\"product_id\":\"gems\",\"currency_code\":\"USD\",\"currency_value\":1.99}";

    @Before
    public void setUp() {
        Engine.reset();
        // Installs an empty contacts provider before the activity is set up, because contacts are
        // read during the activity's start-up.
        DeviceContacts.install();
        Robolectric.buildActivity(MysteryMatchActivity.class).setup();
    }

    @After
    public void tearDown() {
        AppsFlyerLib.reset(); // the next test's application inits AppsFlyer afresh
        Amplitude.reset();
    }

    /**
     * Runs the block on the GL thread and then settles, so the asserts see everything the block
     * queued, including the conversion callback.
     */
    private static void fromEngine(Runnable calls) {
        ThreadHelper.callOnGLThread(calls);
        Engine.settle();
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void appsFlyerConversionReachesEngine() {
        // Setting up the activity in setUp is expected to have initialized AppsFlyer already,
        // which it logs under this tag.
        assertTrue(logged("AppsFlyerAdRevenue", "initialized"));
        fromEngine(() -> AppsFlyerProvider.start(false));
        Engine.Call conversion = Engine.last("setConversionData");
        // With no test conversion data, the engine gets an empty network and campaign, and organic
        // is true.
        assertArrayEquals(new Object[] {"", "", true}, conversion.args);
        // The callback must arrive on the GL thread, whatever thread AppsFlyer answered on.
        assertEquals("GLThread", conversion.thread);
    }

    @Test
    public void appsFlyerEventsAreLogged() {
        fromEngine(() -> {
            AppsFlyerProvider.updateUserId("u1");
            AppsFlyerProvider.track("level", "{\"n\":3}");
            AppsFlyerProvider.trackRevenue("buy", "{\"x\":1}", GEMS);
        });
        assertEquals("u1", AppsFlyerLib.testState().customerUserId());
        // Events arrive in call order. The revenue event keeps its own properties and adds the
        // product's id, currency and value, with the value as the string "1.99".
        assertEquals(List.of(new Event("level", Map.of("n", 3)), new Event("buy",
            Map.of("x", 1, "af_content_id", "gems", "af_currency", "USD", "af_revenue", "1.99"))),
            AppsFlyerLib.testState().events());
    }

    @Test
    public void appsFlyerNonOrganicGooglePlayAndBadInput() {
        // Non-organic data gives network fb and campaign c1, which the engine should receive with
        // organic false.
        AppsFlyerLib.setTestConversionData(Map.of("af_status", "Non-organic", "media_source", "fb", "campaign", "c1"));
        fromEngine(() -> {
            AppsFlyerProviderGooglePlay.start(true);
            // Malformed properties still log the event, with no properties. A product without
            // currency_value adds no revenue fields. Null properties also give an empty map.
            AppsFlyerProvider.track("bad", "{oops");
            AppsFlyerProvider.trackRevenue("partial", "{\"x\":1}", "{\"product_id\":\"gems\",\"currency_code\":\"USD\"}");
            AppsFlyerProvider.trackRevenue("none", null, "{oops");
        });
        assertArrayEquals(new Object[] {"fb", "c1", false}, Engine.last("setConversionData").args);
        // Starting the Google Play variant with true is expected to observe Google purchases in
        // sandbox mode with automatic in-app logging.
        assertTrue(logged("AppsFlyerPurchase", "observing GOOGLE (sandbox=true, autoLogInApps=true)"));
        assertEquals(List.of(new Event("bad", Map.of()), new Event("partial", Map.of("x", 1)), new Event("none", Map.of())),
            AppsFlyerLib.testState().events());
    }

    @Test
    public void amplitudeKeepsWhatTheEngineSends() {
        // The sample group falls in 0 to 99 and stays the same on a second call.
        int group = AmplitudeProvider.getSampleGroup();
        assertTrue(group >= 0 && group < 100);
        assertEquals(group, AmplitudeProvider.getSampleGroup());
        AmplitudeProvider.init("key");
        String device = AmplitudeProvider.getDistinctId();
        assertNotNull(device);
        AmplitudeProvider.updateUserId("u1");
        AmplitudeProvider.track("level", "{\"n\":3}");
        AmplitudeProvider.upsertUserProperties("{\"lvl\":5,\"vip\":true}");
        // Deleting vip after the upsert leaves only lvl, which the user-properties assert checks.
        AmplitudeProvider.deleteUserProperties(new String[] {"vip"});
        AmplitudeProvider.trackRevenue("buy", "{\"x\":1}", GEMS);

        Amplitude.State state = Amplitude.testState(null);
        assertEquals("u1", state.userId());
        assertEquals(Map.of("lvl", 5), state.userProperties());
        assertEquals("level {\"n\":3}", state.events().get(0).type() + " " + state.events().get(0).properties());
        Amplitude.LoggedRevenue revenue = state.revenues().get(0);
        // The product maps to id gems, price 1.99 and revenue type USD, the currency code; the
        // event's own properties ride along unchanged.
        assertEquals("gems 1.99 USD {\"x\":1}", revenue.productId() + " " + revenue.price() + " "
            + revenue.revenueType() + " " + revenue.eventProperties());
        // After a reset and a fresh init, the distinct id must match the earlier one, so the
        // device id outlives Amplitude's state.
        Amplitude.reset();
        AmplitudeProvider.init("key");
        assertEquals(device, AmplitudeProvider.getDistinctId());
    }

    @Test
    public void amplitudeBadInput() {
        AmplitudeProvider.init("key");
        AmplitudeProvider.track("bad", "{oops");
        AmplitudeProvider.upsertUserProperties("{oops");
        // Each product is missing one field or has a non-numeric value: no id, no value, no
        // currency, then the value "free".
        for (String product : new String[] {"{\"currency_code\":\"USD\",\"currency_value\":1}",
                "{\"product_id\":\"gems\",\"currency_code\":\"USD\"}", "{\"product_id\":\"gems\",\"currency_value\":1}",
                "{\"product_id\":\"gems\",\"currency_code\":\"USD\",\"currency_value\":\"free\"}"}) {
            AmplitudeProvider.trackRevenue("buy", null, product);
        }
        Amplitude.State state = Amplitude.testState(null);
        // Malformed event properties still log the event, with an empty property object.
        assertEquals("{}", state.events().get(0).properties().toString());
        assertTrue(state.userProperties().isEmpty());
        assertTrue(state.revenues().isEmpty());
        // None of the four bad products may reach logRevenueV2, not even far enough to be logged.
        assertFalse(logged("Amplitude", "logRevenueV2"));
    }
}
