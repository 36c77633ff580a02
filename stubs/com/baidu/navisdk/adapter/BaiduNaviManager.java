// Stand-in for the Baidu navigation SDK's BaiduNaviManager. There is no navigation engine: init
// succeeds (its listener hears initStart, onAuthResult(0) and initSuccess on the main thread), and
// launchNavigator plans the route as the straight line through its nodes: with a start and an end it
// keeps them for the guidance screen (getRoutePlanNodes) and answers onJumpToNavigator on the main
// thread, with fewer nodes onRoutePlanFailed.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduNaviManager {
	private static final BaiduNaviManager instance = new BaiduNaviManager();
	private static boolean naviInited;
	private static List<BNRoutePlanNode> routePlanNodes = Collections.emptyList();

	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	public static BaiduNaviManager getInstance() {
		return instance;
	}

	public static boolean isNaviInited() {
		return naviInited;
	}

	/** The nodes of the last route planned, start first. */
	public static List<BNRoutePlanNode> getRoutePlanNodes() {
		return routePlanNodes;
	}

	/** ttsCallback: the SDK's outer voice player; the stand-in speaks nothing. */
	public void init(Activity activity, String sdcardRootPath, String appFolderName,
			final NaviInitListener listener, Object ttsCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.initStart();
				listener.onAuthResult(0, "");
				naviInited = true;
				listener.initSuccess();
			}
		});
	}

	public void launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
			boolean isGPSNav, final RoutePlanListener listener) {
		final List<BNRoutePlanNode> planned = Collections.unmodifiableList(new ArrayList<BNRoutePlanNode>(nodes));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (planned.size() < 2) {
					listener.onRoutePlanFailed();
					return;
				}
				routePlanNodes = planned;
				listener.onJumpToNavigator();
			}
		});
	}
}
