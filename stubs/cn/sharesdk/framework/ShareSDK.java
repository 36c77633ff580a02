// Stand-in for the ShareSDK entry class used by this app: initSDK / stopSDK. The stand-in shares through
// Android's own chooser (OnekeyShare), so there is nothing to start or stop.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
