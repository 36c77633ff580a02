// Stand-in for the Baidu map SDK's ReverseGeoCodeResult. With no address server, the address is the
// position written out, e.g. "北纬39.9151 东经116.4040".
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class ReverseGeoCodeResult extends SearchResult {
	private final String address;

	ReverseGeoCodeResult(LatLng location) {
		error = ERRORNO.NO_ERROR;
		address = String.format(Locale.US, "%s%.4f %s%.4f", location.latitude < 0 ? "南纬" : "北纬",
				Math.abs(location.latitude), location.longitude < 0 ? "西经" : "东经", Math.abs(location.longitude));
	}

	public String getAddress() {
		return address;
	}
}
