// Stand-in for the Baidu map SDK's RoutePlanSearch. The code creates it and sets its listener but
// never starts a search, so no result is ever due and the listener is not kept.
package com.baidu.mapapi.search.route;

public class RoutePlanSearch {

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
	}

	/** Releases the search; the stand-in holds nothing. */
	public void destroy() {
	}
}
