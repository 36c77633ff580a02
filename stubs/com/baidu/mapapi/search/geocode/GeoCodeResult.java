// Stand-in for the Baidu map SDK's GeoCodeResult (address to position). The stand-in GeoCoder does
// no forward search, so none is ever made.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
