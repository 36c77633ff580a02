// Stand-in for the Baidu map SDK's DrivingRouteLine and its DrivingStep. The code names them only as
// field types and never plans a route with them.
package com.baidu.mapapi.search.route;

public class DrivingRouteLine {

	public static class DrivingStep {
	}
}
