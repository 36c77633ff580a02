// Stand-in for the Baidu map SDK's DrivingRouteResult:
// the result of a driving route search. The code implements the listener for it
// but never starts a search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
