// Stand-in for the Baidu map SDK's BitmapDescriptor: the image of a marker, kept as the drawable
// resource the stand-in MapView shows.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
