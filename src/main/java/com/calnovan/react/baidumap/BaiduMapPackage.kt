/*
 * Registers the two map native modules with React Native. Callers that fetch modules by index rely
 * on this order: route search first, geocoding second.
 */
package com.calnovan.react.baidumap

import com.calnovan.react.baidumap.modules.BaiduMapGeocodeModule
import com.calnovan.react.baidumap.modules.BaiduMapRouteSearchModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class BaiduMapPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(BaiduMapRouteSearchModule(reactContext), BaiduMapGeocodeModule(reactContext))
    }
}
