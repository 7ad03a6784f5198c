// Stand-in for Baidu's route search: one route line from start to end, answered at once on the
// calling thread; ST_EN_TOO_NEAR where start and end are the same point.
package com.baidu.mapapi.search.route

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.RouteLine
import com.baidu.mapapi.search.core.SearchResult

/**
 * PlanNode here takes a point only, while Baidu's also offers withCityNameAndPlaceName, which this
 * stub lacks.
 */
class PlanNode private constructor(val location: LatLng) {
    companion object {
        @JvmStatic
        fun withLocation(location: LatLng) = PlanNode(location)
    }
}

open class RoutePlanOption {
    lateinit var start: PlanNode
    lateinit var end: PlanNode

    fun from(node: PlanNode) = apply { start = node }

    fun to(node: PlanNode) = apply { end = node }
}

class WalkingRoutePlanOption : RoutePlanOption()

class DrivingRoutePlanOption : RoutePlanOption()

class WalkingRouteLine(from: LatLng, to: LatLng) : RouteLine(from, to, 1.2)

class DrivingRouteLine(from: LatLng, to: LatLng) : RouteLine(from, to, 10.0)

open class RouteResult<L : RouteLine>(option: RoutePlanOption, line: (LatLng, LatLng) -> L) : SearchResult() {
    val routeLines = option.takeIf { it.start.location != it.end.location }?.let { listOf(line(it.start.location, it.end.location)) }

    init {
        if (routeLines == null) error = ERRORNO.ST_EN_TOO_NEAR
    }
}

class WalkingRouteResult(option: RoutePlanOption) : RouteResult<WalkingRouteLine>(option, ::WalkingRouteLine)

class DrivingRouteResult(option: RoutePlanOption) : RouteResult<DrivingRouteLine>(option, ::DrivingRouteLine)

interface OnGetRoutePlanResultListener {
    fun onGetWalkingRouteResult(result: WalkingRouteResult?)

    fun onGetDrivingRouteResult(result: DrivingRouteResult?)
}

class RoutePlanSearch private constructor() {
    private var listener: OnGetRoutePlanResultListener? = null

    fun setOnGetRoutePlanResultListener(listener: OnGetRoutePlanResultListener) {
        this.listener = listener
    }

    fun walkingSearch(option: RoutePlanOption): Boolean {
        listener?.onGetWalkingRouteResult(WalkingRouteResult(option))
        return true
    }

    fun drivingSearch(option: RoutePlanOption): Boolean {
        listener?.onGetDrivingRouteResult(DrivingRouteResult(option))
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance() = RoutePlanSearch()
    }
}
