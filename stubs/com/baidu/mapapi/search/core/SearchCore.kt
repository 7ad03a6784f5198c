// Stand-in for Baidu's map SDK: search results and route lines, computed here from their input.
package com.baidu.mapapi.search.core

import com.baidu.mapapi.model.LatLng
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/** Great-circle distance in metres. */
fun distance(from: LatLng, to: LatLng): Double {
    val lat1 = Math.toRadians(from.latitude)
    val lat2 = Math.toRadians(to.latitude)
    val h = sin((lat2 - lat1) / 2).pow(2) + cos(lat1) * cos(lat2) * sin(Math.toRadians(to.longitude - from.longitude) / 2).pow(2)
    return 2 * 6371000 * asin(sqrt(h))
}

open class SearchResult {
    enum class ERRORNO { NO_ERROR, RESULT_NOT_FOUND, ST_EN_TOO_NEAR }

    var error = ERRORNO.NO_ERROR
}

class PoiInfo(val name: String, val address: String, val location: LatLng)

class RouteStep(val wayPoints: List<LatLng>)

/** One straight step from `from` to `to`, its duration at the given speed. */
open class RouteLine(from: LatLng, to: LatLng, metresPerSecond: Double) {
    val distance = distance(from, to).roundToInt()
    val duration = (distance / metresPerSecond).roundToInt()
    val allStep = listOf(RouteStep(listOf(from, to)))
}
