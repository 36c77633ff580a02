// Stand-in for the Baidu map SDK's BaiduMap: the state of a MapView (overlays, info window, map
// type, traffic switch, centre and zoom), which the stand-in MapView shows. The getters let a test
// see that state.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	InfoWindow infoWindow;
	LatLng target;
	float zoom = 12;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean trafficEnabled;
	private OnMarkerClickListener onMarkerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
		view.invalidate();
	}

	public int getMapType() {
		return mapType;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
		view.invalidate();
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		view.requestLayout();
		view.invalidate();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		view.update();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		overlay.map = null;
		view.update();
	}

	/** The overlays on the map, oldest first. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		infoWindow = null;
		view.update();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
		view.update();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		view.update();
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	void markerClicked(Marker marker) {
		if (onMarkerClickListener != null) {
			onMarkerClickListener.onMarkerClick(marker);
		}
	}

	/** The map centre: the last one a status update gave, else the first marker, else 0,0. */
	LatLng centre() {
		if (target != null) {
			return target;
		}
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				return ((Marker) overlay).getPosition();
			}
		}
		return new LatLng(0, 0);
	}
}
