/*
 * Receives geocoding and reverse-geocoding results and settles the promise held on a
 * BaiduMapGeocodeModule. On success each callback builds a bridge map and resolves with it. A null
 * or failed result rejects with an empty code and message. Both callbacks then clear
 * module.promise.
 */
package com.calnovan.react.baidumap.modules

import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.facebook.react.bridge.Arguments
import com.calnovan.react.baidumap.toWritableArray
import com.calnovan.react.baidumap.toWritableMap

import timber.log.Timber

class GeoCoderResultListener(private val module: BaiduMapGeocodeModule) : OnGetGeoCoderResultListener {
    override fun onGetGeoCodeResult(result: GeoCodeResult?) {
        // Success needs a non-null result whose error is NO_ERROR, and any other error code goes
        // to the reject branch.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            result.apply {
                val data = Arguments.createMap()
                data.putString("address", address)
                data.putDouble("latitude", location.latitude)
                data.putDouble("longitude", location.longitude)
                Timber.i("onGetGeoCodeResult >>>> data = %s", data)
                // With no pending promise the safe call does nothing.
                module.promise?.resolve(data)
            }
        } else {
            module.promise?.reject("", "")
        }
        // Cleared on both branches, so this listener settles each stored promise at most once.
        module.promise = null
    }

    override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            result.apply {
                // Starts from the converted location map and adds address fields to it, and each
                // addressDetail field is written as null when addressDetail is null.
                val data = location.toWritableMap()
                data.putString("country", addressDetail?.countryName)
                data.putString("countryCode", addressDetail?.countryCode?.toString())
                data.putString("province", addressDetail?.province)
                data.putString("city", addressDetail?.city)
                // Converted with toString, as countryCode and adCode are.
                data.putString("cityCode", cityCode.toString())
                data.putString("district", addressDetail?.district)
                data.putString("street", addressDetail?.street)
                data.putString("streetNumber", addressDetail?.streetNumber)
                data.putString("adCode", addressDetail?.adcode?.toString())
                data.putString("businessCircle", businessCircle)
                data.putString("address", address)
                data.putString("description", sematicDescription)
                // A null poiList stores a null array under poiList.
                data.putArray("poiList", poiList?.toWritableArray())
                Timber.i("onGetReverseGeoCodeResult >>>> data = %s", data)
                module.promise?.resolve(data)
            }
        } else {
            module.promise?.reject("", "")
        }
        // Cleared after resolve or reject, as in onGetGeoCodeResult.
        module.promise = null
    }

}
