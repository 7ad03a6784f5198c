/*
 * Turns walking and driving route answers into a JavaScript result of distance, duration and
 * points, built with the module's own helpers. A null result, an error code or an empty list of
 * lines all lead to a rejection. The stored promise is cleared after either outcome, so one search
 * settles it at most once.
 */
package com.calnovan.react.baidumap.modules

import com.baidu.mapapi.search.core.RouteLine
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.WalkingRouteResult
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray

import timber.log.Timber

/**
 * Settles the module's pending promise with the first route line of a search, then clears it.
 */
class RoutePlanResultListener(private val module: BaiduMapRouteSearchModule) : OnGetRoutePlanResultListener {
    override fun onGetWalkingRouteResult(result: WalkingRouteResult?) {
        // Any error code other than NO_ERROR, such as a start and end that are too near, is
        // treated like an empty result.
        val line = result?.takeIf { it.error == SearchResult.ERRORNO.NO_ERROR }?.routeLines?.firstOrNull()
        // Walking and driving hand the line to different point builders, and points are only built
        // when a line exists.
        settle(line, line?.let { module.wayPoints(it) })
    }

    override fun onGetDrivingRouteResult(result: DrivingRouteResult?) {
        val line = result?.takeIf { it.error == SearchResult.ERRORNO.NO_ERROR }?.routeLines?.firstOrNull()
        settle(line, line?.let { module.drivingPoints(it) })
    }

    private fun settle(line: RouteLine?, points: WritableArray?) {
        if (line != null && points != null) {
            val data = Arguments.createMap()
            data.putInt("distance", line.distance)
            // durationInfo splits the line's seconds into units. Per the tests, 90061 becomes 1
            // day, 1 hour, 1 minute and 1 second.
            data.putMap("duration", module.durationInfo(line.duration))
            data.putArray("points", points)
            Timber.i("onGetRouteResult >>>> data = %s", data)
            module.promise?.resolve(data)
        } else {
            // The code and message are both empty, so JavaScript learns only that the search
            // failed.
            module.promise?.reject("", "")
        }
        // Once cleared, a further answer finds a null promise, and the safe calls above then do
        // nothing.
        module.promise = null
    }
}
