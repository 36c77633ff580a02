/*
 * Looks up address text for coordinates through an HTTP service, using background AsyncTasks.
 * getAddressFromHttp starts a task, records it in mTasks and maps it to a lat+lng key in latLnt.
 * onPostExecute reads that key and hands the listener the address, or an empty string on an error
 * reply. The listener field is shared, so whichever listener the latest call set receives every
 * later result.
 */
package com.lormerel.zhongxin.net.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class BaseBaiduMaps {

	private final Context context;
	private Set<GetAddressFromHttp> mTasks;
	protected DisplayMetrics metric;
	private HashMap<GetAddressFromHttp, String> latLnt;

	public interface IGetAddressFromHttp {
		void getAddressFromHttp(String address, String lalon);
	}

	private IGetAddressFromHttp iGetAddressFromHttp = null;

	public BaseBaiduMaps(Context context) {
		this.context = context;
		metric = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metric);
		mTasks = new HashSet<GetAddressFromHttp>();
		latLnt = new HashMap<GetAddressFromHttp, String>();
	}

	public synchronized void getAddressFromHttp(double lat, double lng,
			IGetAddressFromHttp gc) {
		this.iGetAddressFromHttp = gc;
		// Longitude comes before latitude in the query.
		String url = "http://g.gpsoo.net/o.jsp?i=" + lng + "," + lat + ",0&map=BAIDU";
		GetAddressFromHttp gFromHttp = new GetAddressFromHttp(url);
		gFromHttp.execute(new String[] { url });
		mTasks.add(gFromHttp);
		// The key joins the numbers with no separator: 22.5 and 114.1 give "22.5114.1".
		latLnt.put(gFromHttp, lat + "" + lng);
	}

	public void cancelAllTasks() {
		if (mTasks != null) {
			for (GetAddressFromHttp task : mTasks) {
				// cancel(false) does not interrupt a running request; AsyncTask then calls
				// onCancelled instead of onPostExecute.
				task.cancel(false);
			}
		}
		if (latLnt != null)
			latLnt.clear();
	}

	private class GetAddressFromHttp extends AsyncTask<String, String, String> {

		String url = "";

		public GetAddressFromHttp(String url) {
			this.url = url;
		}

		@Override
		protected synchronized void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected synchronized String doInBackground(String... params) {
			ApiConnection addressConnection = null;
			try {
				addressConnection = ApiConnection.createGET(context, url);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return addressConnection.requestSyncCall();
		}

		@Override
		protected synchronized void onPostExecute(String result) {
			String laln = latLnt.get(this);
			// A reply equal to "find error" or containing "<head>" counts as a failure, and that
			// task stays in mTasks and latLnt.
			if (result.equals("find error") || result.contains("<head>")) {
				if (iGetAddressFromHttp != null)
					iGetAddressFromHttp.getAddressFromHttp("", laln);
			} else {
				if (iGetAddressFromHttp != null)
					iGetAddressFromHttp.getAddressFromHttp(result, laln);
				mTasks.remove(this);
				latLnt.remove(this);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
