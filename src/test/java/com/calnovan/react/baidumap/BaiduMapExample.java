/*
 * A command-line runner that calls a map module method the way the React Native bridge would. Its
 * arguments are the module name, the method name and the option as JSON. The JSON becomes a React
 * map, and the matching @ReactMethod is called with a promise that prints what it receives. The
 * tests reuse toMap for their own inputs.
 */
package com.calnovan.react.baidumap;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Does the React Native host's part: MODULE METHOD {option as JSON}. Prints what the promise receives.
 */
public class BaiduMapExample {
    /**
     * Nested objects recurse, so {from:{latitude:1}} becomes a map holding a map.
     */
    static WritableMap toMap(JSONObject json) throws Exception {
        WritableMap map = Arguments.createMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, toMap((JSONObject) value));
            } else if (value instanceof Number) {
                // Every number becomes a double, which matches the modules reading coordinates
                // with getDouble.
                map.putDouble(key, ((Number) value).doubleValue());
            } else {
                // Strings, booleans, arrays and JSON null all end up as strings.
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    public static void main(String[] args) throws Exception {
        Promise promise = new Promise() {
            public void resolve(Object value) {
                System.out.println("resolve: " + value);
            }

            public void reject(String code, String message) {
                System.out.println("reject: " + code + " " + message);
            }
        };
        // Every module in the package is checked, so the first argument selects one by its getName
        // value.
        for (NativeModule module : new BaiduMapPackage().createNativeModules(new ReactApplicationContext(null))) {
            for (Method method : module.getClass().getMethods()) {
                // Matching uses the module's registered name, for example BaiduMapGeocode geocode,
                // not its class name.
                if (module.getName().equals(args[0]) && method.getName().equals(args[1]) && method.isAnnotationPresent(ReactMethod.class)) {
                    // Assumes the method takes exactly an option map and a promise, as geocode and
                    // reverseGeoCode do.
                    method.invoke(module, toMap(new JSONObject(args[2])), promise);
                }
            }
        }
    }
}
