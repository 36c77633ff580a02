// Stand-in for the Baidu map SDK's MapStatusUpdate: a new centre and/or zoom level for the map
// (null / NaN where the update leaves it as it is).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng target;
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
