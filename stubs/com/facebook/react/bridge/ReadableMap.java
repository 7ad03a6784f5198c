// Stand-in for React Native's ReadableMap, kept in a Java map.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReadableMap {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    public double getDouble(String name) {
        // A missing key throws NullPointerException here, where React Native throws
        // NoSuchKeyException.
        return ((Number) values.get(name)).doubleValue();
    }

    public String getString(String name) {
        return (String) values.get(name);
    }

    public ReadableMap getMap(String name) {
        return (ReadableMap) values.get(name);
    }

    public WritableArray getArray(String name) {
        return (WritableArray) values.get(name);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
