// Stand-in for the aggregator host's parameter object, written for this project: the plug-in's
// keys and values as the host configures them.
package com.zallazo.sdk;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {

    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, int value) {
        values.put(key, String.valueOf(value));
    }

    /**
     * The value of key, "" when the host did not set it.
     */
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /**
     * The value of key as a number, 0 when it is missing or not a number.
     */
    public int getInt(String key) {
        try {
            return Integer.parseInt(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
