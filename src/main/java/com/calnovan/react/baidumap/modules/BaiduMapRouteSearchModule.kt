/*
 * Exposes walking and driving route planning to JavaScript as the BaiduMapRouteSearch native
 * module. Each search call stores its promise in the shared promise field, turns the from and to
 * maps into locations, and starts an asynchronous search on one RoutePlanSearch instance. That
 * instance's registered RoutePlanResultListener is given this module. The durationInfo, wayPoints
 * and drivingPoints helpers turn route data into bridge maps and arrays.
 */
package com.calnovan.react.baidumap.modules

import com.baidu.mapapi.search.route.DrivingRouteLine
import com.baidu.mapapi.search.route.DrivingRoutePlanOption
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.WalkingRouteLine
import com.baidu.mapapi.search.route.WalkingRoutePlanOption
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.calnovan.react.baidumap.toLatLng
import com.calnovan.react.baidumap.toWritableMap

import timber.log.Timber

class BaiduMapRouteSearchModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    /**
     * Holds the promise of the latest search call, and each call overwrites it.
     */
    var promise: Promise? = null

    /**
     * Built on first use, so the search client and its listener are set up once, when the first
     * search is requested.
     */
    private val routeSearch by lazy {
        RoutePlanSearch.newInstance().apply {
            setOnGetRoutePlanResultListener(RoutePlanResultListener(this@BaiduMapRouteSearchModule))
        }
    }

    override fun getName(): String {
        return "BaiduMapRouteSearch"
    }

    /**
     * Returning true lets this module replace another module registered under the same name.
     */
    override fun canOverrideExistingModule(): Boolean {
        return true
    }

    /**
     * Splits a duration in seconds into days, hours, minutes and seconds, taking away each whole
     * unit before the next; 90061 gives dates 1, hours 1, minutes 1, seconds 1.
     */
    fun durationInfo(duration: Int): WritableMap {
        Timber.i("durationInfo >>> duration = %s", duration)
        var d = duration
        val map = Arguments.createMap()
        val days = d / (60 * 60 * 24)

        // Parts that are zero are left out of the map, but seconds is always written, even when it
        // is 0.
        if (days > 0) {
            map.putInt("dates", days)
            d -= (60 * 60 * 24) * days
        }
        val hours = d / (60 * 60)
        if (hours > 0) {
            map.putInt("hours", hours)
            d -= (60 * 60) * hours
        }
        val minutes = d / 60
        if (minutes > 0) {
            map.putInt("minutes", minutes)
            d -= 60 * minutes
        }
        val seconds = d
        map.putInt("seconds", seconds)
        return map
    }

    /**
     * Flattens the way points of every step into one array of point maps, in step order; null or
     * empty steps give an empty array.
     */
    fun wayPoints(walkingRouteLine: WalkingRouteLine): WritableArray {
        val array = Arguments.createArray()
        if (walkingRouteLine.allStep != null && walkingRouteLine.allStep.size > 0) {
            walkingRouteLine.allStep.forEach { step ->
                step.wayPoints.forEach { point ->
                    array.pushMap(point.toWritableMap())
                }
            }
        }
        return array
    }

    /**
     * Same flattening as wayPoints, for a driving route.
     */
    fun drivingPoints(drivingRouteLine: DrivingRouteLine): WritableArray {
        val array = Arguments.createArray()
        if (drivingRouteLine.allStep != null && drivingRouteLine.allStep.size > 0) {
            drivingRouteLine.allStep.forEach { step ->
                step.wayPoints.forEach { point ->
                    array.pushMap(point.toWritableMap())
                }
            }
        }
        return array
    }

    @ReactMethod
    fun walkingSearch(option: ReadableMap, promise: Promise) {
        // Stored before the keys are checked, so even a rejected call replaces an earlier pending
        // promise.
        this.promise = promise
        if (option.hasKey("from") && option.hasKey("to")) {
            Timber.i("walkingSearch >>> option = %s", option)
            val fromPlan = PlanNode.withLocation(option.getMap("from")!!.toLatLng())
            val toPlan = PlanNode.withLocation(option.getMap("to")!!.toLatLng())
            // Returns at once, and the result arrives later through the listener registered on
            // routeSearch.
            routeSearch.walkingSearch(WalkingRoutePlanOption().from(fromPlan).to(toPlan))
        } else {
            // If from or to is missing, the call rejects with an empty code and message and starts
            // no search.
            promise.reject("", "")
        }
    }

    @ReactMethod
    fun drivingSearch(option: ReadableMap, promise: Promise) {
        // As in walkingSearch, the promise is stored first and the outcome comes back through the
        // shared listener.
        this.promise = promise
        if (option.hasKey("from") && option.hasKey("to")) {
            Timber.i("drivingSearch >>> option = %s", option)
            val fromPlan = PlanNode.withLocation(option.getMap("from")!!.toLatLng())
            val toPlan = PlanNode.withLocation(option.getMap("to")!!.toLatLng())
            routeSearch.drivingSearch(DrivingRoutePlanOption().from(fromPlan).to(toPlan))
        } else {
            promise.reject("", "")
        }
    }
}
