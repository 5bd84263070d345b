/* Stand-in for the Amplitude SDK's Identify (the real library is not served here): a list of user property names to unset. */
package com.amplitude.api;

import java.util.ArrayList;
import java.util.List;

public class Identify {
    final List<String> unsets = new ArrayList<>();

    public Identify unset(String property) {
        unsets.add(property);
        return this;
    }
}
