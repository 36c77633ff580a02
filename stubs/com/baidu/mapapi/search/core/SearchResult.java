// Stand-in for the Baidu map SDK's SearchResult: the base of search results, with their error code.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, AMBIGUOUS_ROURE_ADDR
	}

	public ERRORNO error;
}
