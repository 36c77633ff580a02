// Stand-in for the Baidu location SDK's LocationClient. It hands on the platform's position
// (LocationManager): each start() delivers one fix to the registered listeners on the main thread,
// the newest last known position of the GPS (when the option opens it) or network provider, or else
// the first update those providers report. The coordinates are converted to BD-09 when the option
// asks for "bd09ll" and are WGS-84 otherwise.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean waiting;

	private final Runnable lastKnown = new Runnable() {
		@Override
		public void run() {
			Location best = null;
			for (String provider : providers()) {
				try {
					Location l = locationManager.getLastKnownLocation(provider);
					if (l != null && (best == null || l.getTime() > best.getTime())) {
						best = l;
					}
				} catch (RuntimeException e) {
					// provider missing or no permission: ask the others
				}
			}
			if (best != null) {
				deliver(best);
				return;
			}
			for (String provider : providers()) {
				try {
					locationManager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
				} catch (RuntimeException e) {
					// provider missing or no permission
				}
			}
		}
	};

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			locationManager.removeUpdates(this);
			deliver(location);
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		waiting = true;
		handler.removeCallbacks(lastKnown);
		handler.post(lastKnown);
	}

	public void stop() {
		waiting = false;
		handler.removeCallbacks(lastKnown);
		locationManager.removeUpdates(updates);
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		return providers;
	}

	private void deliver(Location location) {
		if (!waiting) {
			return;
		}
		waiting = false;
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		if ("bd09ll".equals(option.coorType)) {
			LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
					.coord(new LatLng(lat, lng)).convert();
			lat = bd.latitude;
			lng = bd.longitude;
		}
		String addr = null;
		if (option.isNeedAddress || "all".equals(option.addrType)) {
			// no address server here: the address is the position itself
			addr = String.format(Locale.US, "%s%.4f %s%.4f", lat < 0 ? "南纬" : "北纬", Math.abs(lat),
					lng < 0 ? "西经" : "东经", Math.abs(lng));
		}
		BDLocation bdLocation = new BDLocation(lat, lng, addr);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
