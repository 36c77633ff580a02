/*
 * Builds a plain-text route summary once, when the screen opens, and never refreshes it. onCreate
 * collects the nodes. getGuideText turns each pair of neighbouring nodes into a bearing and a
 * great-circle distance through Location.distanceBetween, and getDistanceText formats each leg.
 * The text sits in a ScrollView added to the base layout's bottom frame, so long routes scroll.
 */
package com.lormerel.zhongxin.ui;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.example.showcar.R;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.utils.ConsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航诱导页。导航引擎是替身，没有逐段诱导：这里列出规划好的路线节点（起点、终点），
 * 以及每一段的方向和直线距离。路线取自 BaiduNaviManager 最近一次规划，
 * 没有时只显示 CarLocation 传来的起点 "routePlanNode"。返回键关闭本页。
 */
public class BNDemoGuideActivity extends BaseActivity {

	private DemoApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (DemoApplication) getApplication();
		app.addActivity(this);
		setBtnBack();
		setTitle("导航");

		// Copied into a new list, so adding the fallback node below cannot change the list that
		// getRoutePlanNodes returned.
		List<BNRoutePlanNode> nodes = new ArrayList<BNRoutePlanNode>(BaiduNaviManager.getRoutePlanNodes());
		Bundle extras = getIntent().getExtras();
		// The intent's node is used only when no planned route exists, so a planned route always
		// takes precedence over the passed start point.
		if (nodes.isEmpty() && extras != null && extras.getSerializable(CarLocation.ROUTE_PLAN_NODE) != null) {
			nodes.add((BNRoutePlanNode) extras.getSerializable(CarLocation.ROUTE_PLAN_NODE));
		}

		TextView tvGuide = new TextView(this);
		tvGuide.setPadding(30, 30, 30, 30);
		tvGuide.setTextSize(16);
		tvGuide.setText(getGuideText(nodes));
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(tvGuide);
		FrameLayout container = (FrameLayout) findViewById(R.id.base_other_bottom);
		container.addView(scrollView);
	}

	/**
	 * 每个节点一行，两节点之间一行 "向<方向>行驶<距离>"
	 */
	private String getGuideText(List<BNRoutePlanNode> nodes) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < nodes.size(); i++) {
			BNRoutePlanNode node = nodes.get(i);
			if (i > 0) {
				BNRoutePlanNode last = nodes.get(i - 1);
				// distanceBetween writes metres into results[0] and the initial bearing into
				// results[1]; two slots are enough because the final bearing is not requested.
				float[] results = new float[2];
				Location.distanceBetween(last.getLatitude(), last.getLongitude(), node.getLatitude(), node.getLongitude(), results);
				// 初始方位角为 -180 到 180，换成 0 到 360 的航向
				double heading = (results[1] + 360) % 360;
				builder.append("向").append(ConsUtils.computeFangXiang(this, 1, heading)).append("行驶")
						.append(getDistanceText(results[0])).append("\n");
			}
			String label;
			// Index 0 is tested first, so a single node is labelled only as the start; the end
			// label needs at least two nodes.
			if (i == 0) {
				label = "起点";
			} else if (i == nodes.size() - 1) {
				label = "终点";
			} else {
				label = "途经点";
			}
			builder.append(label).append("：");
			if (!TextUtils.isEmpty(node.getName())) {
				builder.append(node.getName()).append(" ");
			}
			builder.append(String.format("%.6f, %.6f", node.getLatitude(), node.getLongitude())).append("\n");
		}
		return builder.toString();
	}

	private String getDistanceText(float meters) {
		// Below 1000 m the value is truncated to whole metres, so 999.7 shows 999; from 1000 m it
		// shows kilometres with one decimal, so 1260 shows 1.3.
		if (meters < 1000) {
			return (int) meters + ConsUtils.getString(this, R.string.mi);
		}
		return String.format("%.1f", meters / 1000) + ConsUtils.getString(this, R.string.list_gongli);
	}

	@Override
	void onBack() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the application's FinishActivity, the counterpart of the addActivity
		// call in onCreate, instead of the default back handling.
		app.FinishActivity(this);
	}

	@Override
	void onCarNumClick() {

	}
}
