/*
 * Converts between React Native maps and coordinates, and turns a POI list into an array of flat
 * latitude, longitude, name and address maps.
 */
package com.calnovan.react.baidumap

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

fun ReadableMap.toLatLng(): LatLng {
    // getDouble throws on a missing key, so the input map must carry both latitude and longitude.
    return LatLng(getDouble("latitude"), getDouble("longitude"))
}

fun LatLng.toWritableMap(): WritableMap {
    val map = Arguments.createMap()
    map.putDouble("latitude", latitude)
    map.putDouble("longitude", longitude)
    return map
}

fun List<PoiInfo>.toWritableArray(): WritableArray {
    val array = Arguments.createArray()
    forEach { poi ->
        val map = poi.location.toWritableMap()
        map.putString("name", poi.name)
        map.putString("address", poi.address)
        array.pushMap(map)
    }
    return array
}
