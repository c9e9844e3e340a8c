/*
 * Reports whether the active network is a connected Wi-Fi link. With no active network, or one
 * that is not connected or is of another type, the result is false.
 */
package app.page.title;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network conditions under which short URLs are expanded automatically.
 */
public class ExpandPolicy {

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
