/*
 * Calls the map modules directly, using the same JSON-to-map conversion as BaiduMapExample, and
 * checks what their promises receive. Resolved values are compared by their printed form, so
 * formatting is part of every expectation. Rejections are only counted.
 */
package com.calnovan.react.baidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calnovan.react.baidumap.modules.BaiduMapGeocodeModule;
import com.calnovan.react.baidumap.modules.BaiduMapRouteSearchModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class BaiduMapTest {
    private final List<NativeModule> modules = new BaiduMapPackage().createNativeModules(new ReactApplicationContext(null));
    /**
     * These indexes follow the package's list order: route search first, geocoding second.
     */
    private final BaiduMapRouteSearchModule routeSearch = (BaiduMapRouteSearchModule) modules.get(0);
    private final BaiduMapGeocodeModule geocode = (BaiduMapGeocodeModule) modules.get(1);
    private ReadableMap resolved;
    /**
     * Rejections are only counted, because no assertion reads their code or message.
     */
    private int rejections;
    private final Promise promise = new Promise() {
        public void resolve(Object value) {
            resolved = (ReadableMap) value;
        }

        public void reject(String code, String message) {
            rejections++;
        }
    };

    private static WritableMap map(String json) throws Exception {
        return BaiduMapExample.toMap(new JSONObject(json));
    }

    /**
     * Two points about 1.3 km apart, used for both the walking and the driving search.
     */
    private static final String ROUTE = "{from:{latitude:39.9087,longitude:116.3975},to:{latitude:39.9149,longitude:116.4108}}";

    /**
     * The ending shared by both route results: the points are the start and end given in ROUTE.
     */
    private static final String POINTS = ", points=[{latitude=39.9087, longitude=116.3975}, {latitude=39.9149, longitude=116.4108}]}";

    @Test
    public void walkingSearchResolvesRoute() throws Exception {
        routeSearch.walkingSearch(map(ROUTE), promise);
        // Walking takes 18 min 26 s, which is 1106 seconds, for 1327 m.
        assertEquals("{distance=1327, duration={minutes=18, seconds=26}" + POINTS, resolved.toString());
    }

    @Test
    public void drivingSearchResolvesRoute() throws Exception {
        routeSearch.drivingSearch(map(ROUTE), promise);
        // Driving covers the same 1327 m in 133 seconds.
        assertEquals("{distance=1327, duration={minutes=2, seconds=13}" + POINTS, resolved.toString());
    }

    @Test
    public void geocodeResolvesAddressInCity() throws Exception {
        geocode.geocode(map("{city:北京市,address:故宫}"), promise);
        // Resolves to one flat map holding the address and its coordinates.
        assertEquals("{address=北京市东城区景山前街4号, latitude=39.916345, longitude=116.397155}", resolved.toString());
    }

    @Test
    public void reverseGeoCodeResolvesAddressAndNearbyPois() throws Exception {
        geocode.reverseGeoCode(map("{latitude:39.9088,longitude:116.3976}"), promise);
        assertEquals("110101", resolved.getString("adCode"));
        assertEquals("北京市东城区东长安街", resolved.getString("address"));
        // Reverse geocoding also lists three nearby POIs.
        assertEquals(3, resolved.getArray("poiList").size());
    }

    @Test
    public void searchesWithoutAnswerRejectAndClearPromise() throws Exception {
        // A start and end at the same point give no route, so the walking search rejects.
        routeSearch.walkingSearch(map("{from:{latitude:39.9,longitude:116.4},to:{latitude:39.9,longitude:116.4}}"), promise);
        // The same landmark sought in a different city gives no result.
        geocode.geocode(map("{city:上海市,address:故宫}"), promise);
        // The point at 0,0 has no address, so reverse geocoding rejects.
        geocode.reverseGeoCode(map("{latitude:0,longitude:0}"), promise);
        assertEquals(3, rejections);
        assertNull(resolved);
        // Both promise fields are null afterwards, because the listeners clear them after a
        // rejection as well.
        assertNull(routeSearch.getPromise());
        assertNull(geocode.getPromise());
    }

    @Test
    public void durationInfoSplitsSecondsLeavingOutZeroUnits() throws Exception {
        // 90061 seconds is 86400 + 3600 + 60 + 1, so every unit from dates down to seconds is 1.
        assertEquals("{dates=1, hours=1, minutes=1, seconds=1}", routeSearch.durationInfo(90061).toString());
        // 45 seconds leaves every larger unit at 0, and those zero units are left out of the map.
        assertEquals("{seconds=45}", routeSearch.durationInfo(45).toString());
    }
}
