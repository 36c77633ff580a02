// Stand-in for the Baidu map SDK's TransitRouteResult:
// the result of a transit route search. The code implements the listener for it
// but never starts a search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
