/* Stand-in for the Amplitude SDK's Amplitude (the real library is not served here): named client instances,
 * plus test hooks that read back what a client kept. */
package com.amplitude.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Amplitude {
    /** A logged event. */
    public record Event(String type, JSONObject properties) {}

    /** A logged revenue. */
    public record LoggedRevenue(String productId, double price, String revenueType, JSONObject eventProperties) {}

    /** What a client has kept so far. */
    public record State(String userId, Map<String, Object> userProperties, List<Event> events,
                        List<LoggedRevenue> revenues) {}

    private static final Map<String, AmplitudeClient> instances = new HashMap<>();

    /** A null or empty name means the default instance. */
    public static synchronized AmplitudeClient getInstance(String instanceName) {
        String name = instanceName == null || instanceName.isEmpty() ? "$default_instance" : instanceName;
        return instances.computeIfAbsent(name, AmplitudeClient::new);
    }

    // Test hook: a snapshot of the instance's (null = default) user id, user properties, events and revenues.
    public static State testState(String instanceName) {
        AmplitudeClient c = getInstance(instanceName);
        synchronized (c) {
            return new State(c.userId, new HashMap<>(c.userProperties), List.copyOf(c.events), List.copyOf(c.revenues));
        }
    }

    // Test hook: drops every instance, so the next getInstance gives a fresh, uninitialized client.
    public static synchronized void reset() {
        instances.clear();
    }
}
