/* Stand-in for the AppsFlyer SDK's AppsFlyerLib (the real library is not served here): keeps init, start,
 * customer user id and logged events in memory; the first start answers the conversion listener. */
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** A logged event: its name and a copy of its values. */
    public record Event(String name, Map<String, Object> values) {}

    /** What the stand-in has kept so far. */
    public record State(boolean started, String customerUserId, List<Event> events) {}

    private static final class Kept {
        final List<Event> events = new CopyOnWriteArrayList<>();
        volatile String devKey;
        volatile AppsFlyerConversionListener listener;
        volatile boolean started;
        volatile String customerUserId;
        volatile Map<String, Object> testConversionData;
    }

    private static volatile Kept k = new Kept();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        k.devKey = key;
        k.listener = conversionListener;
        Log.d(TAG, "init devKey=" + key);
    }

    /** The first start after init posts the conversion data to the listener on the main looper. */
    public synchronized void start(Context context) {
        if (k.devKey == null || k.started) {
            Log.w(TAG, k.devKey == null ? "start before init: ignored" : "start: already started");
            return;
        }
        k.started = true;
        Log.d(TAG, "start");
        final AppsFlyerConversionListener l = k.listener;
        final Map<String, Object> data = new HashMap<>(k.testConversionData != null ? k.testConversionData
                : Map.of("af_status", "Organic", "is_first_launch", true));
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onConversionDataSuccess(data));
        }
    }

    public void setCustomerUserId(String id) {
        k.customerUserId = id;
        Log.d(TAG, "customer user id=" + id);
    }

    public void logEvent(Context context, String name, Map<String, Object> values, AppsFlyerRequestListener l) {
        Map<String, Object> copy = values == null ? new HashMap<>() : new HashMap<>(values);
        k.events.add(new Event(name, copy));
        Log.d(TAG, "event " + name + " " + copy);
    }

    // Test hook: conversion data the first start reports instead of the organic one (null = organic).
    public static void setTestConversionData(Map<String, Object> data) {
        k.testConversionData = data == null ? null : new HashMap<>(data);
    }

    // Test hook: a snapshot of whether start() ran, the customer user id and the logged events.
    public static State testState() {
        return new State(k.started, k.customerUserId, List.copyOf(k.events));
    }

    // Test hook: puts all AppsFlyer stand-in state (AppsFlyerAdRevenue's too) back to fresh.
    public static void reset() {
        k = new Kept();
        AppsFlyerAdRevenue.reset();
    }
}
