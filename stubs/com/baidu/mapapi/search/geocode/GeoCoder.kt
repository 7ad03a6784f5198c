// Stand-in for Baidu's geocoder: answers at once on the calling thread from a small table of places.
package com.baidu.mapapi.search.geocode

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.core.SearchResult.ERRORNO
import com.baidu.mapapi.search.core.distance
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult.AddressComponent

private val PLACES = listOf(
    AddressComponent("天安门", "北京市", "东城区", "东长安街", "", 110101, 131, LatLng(39.908692, 116.397477)),
    AddressComponent("故宫博物院", "北京市", "东城区", "景山前街", "4号", 110101, 131, LatLng(39.916345, 116.397155)),
    AddressComponent("王府井", "北京市", "东城区", "王府井大街", "", 110101, 131, LatLng(39.914901, 116.410844)),
    AddressComponent("外滩", "上海市", "黄浦区", "中山东一路", "", 310101, 289, LatLng(31.240018, 121.490317)),
)

private const val NEAR_METRES = 2000.0

class GeoCodeOption {
    var city = ""
    var address = ""

    fun city(city: String) = apply { this.city = city }

    fun address(address: String) = apply { this.address = address }
}

class ReverseGeoCodeOption {
    lateinit var location: LatLng

    fun location(location: LatLng) = apply { this.location = location }
}

class GeoCodeResult : SearchResult() {
    var address: String? = null
    lateinit var location: LatLng
}

class ReverseGeoCodeResult : SearchResult() {
    /** A place of the stand-in's table, and its address details. */
    class AddressComponent(val name: String, val city: String, val district: String, val street: String,
                           val streetNumber: String, val adcode: Int, val cityCode: Int, val location: LatLng) {
        val countryName = "中国"
        val countryCode = 0
        val province = city
        val address = city + district + street + streetNumber
    }

    lateinit var location: LatLng
    var addressDetail: AddressComponent? = null
    var cityCode = 0
    var businessCircle: String? = null
    var address: String? = null
    var sematicDescription: String? = null
    var poiList: List<PoiInfo>? = null
}

interface OnGetGeoCoderResultListener {
    fun onGetGeoCodeResult(result: GeoCodeResult?)

    fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?)
}

class GeoCoder private constructor() {
    private var listener: OnGetGeoCoderResultListener? = null

    fun setOnGetGeoCodeResultListener(listener: OnGetGeoCoderResultListener) {
        this.listener = listener
    }

    fun geocode(option: GeoCodeOption): Boolean {
        // Matches by text only, and the first row wins: its city must start with option.city (an
        // empty city matches every row) and option.address must occur in its address plus name,
        // where Baidu geocodes the text on its servers.
        val place = PLACES.firstOrNull { it.city.startsWith(option.city) && (it.address + it.name).contains(option.address) }
        listener?.onGetGeoCodeResult(GeoCodeResult().apply {
            if (place == null) {
                error = ERRORNO.RESULT_NOT_FOUND
            } else {
                address = place.address
                location = place.location
            }
        })
        return true
    }

    fun reverseGeoCode(option: ReverseGeoCodeOption): Boolean {
        // Only table places within 2000 metres count, nearest first, so any point farther from all
        // four gives RESULT_NOT_FOUND.
        val near = PLACES.map { it to distance(it.location, option.location) }
            .filter { it.second <= NEAR_METRES }.sortedBy { it.second }.map { it.first }
        listener?.onGetReverseGeoCodeResult(ReverseGeoCodeResult().apply {
            val place = near.firstOrNull()
            if (place == null) {
                error = ERRORNO.RESULT_NOT_FOUND
            } else {
                location = option.location
                addressDetail = place
                cityCode = place.cityCode
                businessCircle = place.district
                address = place.address
                sematicDescription = place.name + "附近"
                poiList = near.map { PoiInfo(it.name, it.address, it.location) }
            }
        })
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance() = GeoCoder()
    }
}
