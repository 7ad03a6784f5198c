// Stand-in for Baidu's map SDK (not served by any registry here): a coordinate.
package com.baidu.mapapi.model

data class LatLng(val latitude: Double, val longitude: Double)
