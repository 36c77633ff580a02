// Stand-in for the Baidu map SDK's MapView. There are no map tiles: it fills its area with a plain
// colour for the map type, draws the polylines, shows an ImageView of each marker's image (bottom
// centre at the marker's position, a tap goes to the OnMarkerClickListener) and the info window's
// view on top, all placed by the map's Projection.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapView extends ViewGroup {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Map<Marker, ImageView> markerViews = new HashMap<Marker, ImageView>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in draws no zoom buttons. */
	public void showZoomControls(boolean show) {
	}

	/** The SDK's lifecycle calls; the stand-in holds no native map resources to pause or free. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/** Puts the views of the map's markers and info window in this view. */
	void update() {
		removeAllViews();
		Map<Marker, ImageView> views = new HashMap<Marker, ImageView>();
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Marker) {
				final Marker marker = (Marker) overlay;
				ImageView view = markerViews.get(marker);
				if (view == null) {
					view = new ImageView(getContext());
					view.setImageResource(marker.icon.resourceId);
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							map.markerClicked(marker);
						}
					});
				}
				views.put(marker, view);
				addView(view);
			}
		}
		markerViews = views;
		if (map.infoWindow != null) {
			addView(map.infoWindow.view);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = map.getProjection();
		for (Map.Entry<Marker, ImageView> entry : markerViews.entrySet()) {
			place(entry.getValue(), projection.toScreenLocation(entry.getKey().getPosition()), 0);
		}
		if (map.infoWindow != null) {
			place(map.infoWindow.view, projection.toScreenLocation(map.infoWindow.position), map.infoWindow.yOffset);
		}
	}

	private void place(View view, Point point, int yOffset) {
		int w = view.getMeasuredWidth();
		int h = view.getMeasuredHeight();
		int left = point.x - w / 2;
		int bottom = point.y + yOffset;
		view.layout(left, bottom - h, left + w, bottom);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(map.getMapType() == BaiduMap.MAP_TYPE_SATELLITE ? 0xFF3B5230 : 0xFFF1EEE6);
		Projection projection = map.getProjection();
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Polyline) {
				Polyline line = (Polyline) overlay;
				paint.setColor(line.getColor());
				paint.setStrokeWidth(line.getWidth());
				List<LatLng> points = line.getPoints();
				for (int i = 1; i < points.size(); i++) {
					Point a = projection.toScreenLocation(points.get(i - 1));
					Point b = projection.toScreenLocation(points.get(i));
					canvas.drawLine(a.x, a.y, b.x, b.y, paint);
				}
			}
		}
		super.dispatchDraw(canvas);
	}
}
