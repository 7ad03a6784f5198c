// Stand-in for React Native's WritableArray, kept in a Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableArray {
    private final List<Object> values = new ArrayList<>();

    public void pushMap(ReadableMap map) {
        values.add(map);
    }

    public int size() {
        return values.size();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
