/*
 * Exposes forward and reverse geocoding to JavaScript under the name BaiduMapGeocode. Each call
 * stores its promise in a shared field, then starts a search on a single geocoder that is created
 * lazily. That geocoder's result listener is given this module, which is how it reaches the stored
 * promise.
 */
package com.calnovan.react.baidumap.modules

import com.baidu.mapapi.search.geocode.GeoCodeOption
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.calnovan.react.baidumap.toLatLng

import timber.log.Timber

class BaiduMapGeocodeModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    /**
     * Only one pending promise is held. A second call before the first answer overwrites it, and
     * the first promise can then no longer be reached through this field.
     */
    var promise: Promise? = null

    /**
     * The geocoder is built on first use, so the listener that needs this module is attached once
     * and serves every later call.
     */
    private val geoCoder by lazy {
        GeoCoder.newInstance().apply {
            setOnGetGeoCodeResultListener(GeoCoderResultListener(this@BaiduMapGeocodeModule))
        }
    }

    override fun getName(): String {
        return "BaiduMapGeocode"
    }

    /**
     * Allows this module to replace an already registered module with the same name.
     */
    override fun canOverrideExistingModule(): Boolean {
        return true
    }

    @ReactMethod
    fun geocode(option: ReadableMap, promise: Promise) {
        // The promise is stored before the search starts, because an answer delivered during the
        // search call would otherwise find no promise.
        this.promise = promise
        Timber.i("geocode >>> option = %s", option)
        // City narrows the address lookup. In the tests, the same address sought in a different
        // city is rejected.
        geoCoder.geocode(GeoCodeOption().city(option.getString("city")).address(option.getString("address")))
    }

    @ReactMethod
    fun reverseGeoCode(option: ReadableMap, promise: Promise) {
        this.promise = promise
        Timber.i("reverseGeoCode >>> option = %s", option)
        // The option map itself is the coordinate, so latitude and longitude must sit at its top
        // level.
        geoCoder.reverseGeoCode(ReverseGeoCodeOption().location(option.toLatLng()))
    }
}
