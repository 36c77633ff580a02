// Stand-in for the Baidu map SDK's Projection: a Web Mercator projection whose world is
// 256 * 2^zoom pixels wide, with the map centre in the middle of the MapView. The stand-in MapView
// places its markers and info window with it.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public Point toScreenLocation(LatLng latLng) {
		double size = 256 * Math.pow(2, map.zoom);
		LatLng centre = map.centre();
		double x = (x(latLng.longitude) - x(centre.longitude)) * size + map.view.getWidth() / 2.0;
		double y = (y(latLng.latitude) - y(centre.latitude)) * size + map.view.getHeight() / 2.0;
		return new Point((int) Math.floor(x + 0.5), (int) Math.floor(y + 0.5));
	}

	private static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
