/*
 * Lists the installed activities that answer one of two custom intent actions, one action per
 * public method, as sorted AppEntry arrays. Both methods query the PackageManager with the default
 * category and drop any activity whose package is in a fixed exclusion set. Each remaining entry
 * is labelled with the activity's loaded label, and the list is sorted by AppEntry's own ordering.
 * The exclusion set is static and is filled once, when the class loads.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import info.peldetro.kfc9.superakiraman.browserchooser.b.AppEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BrowserResolver {
	
	private static String[] excludedPackageNames = {
		"com.example.sampledev.browserchooser_free"
	};
	private static Set excludedPackageSet = null;
	
	static {
		// Copies the name array into a set, so each result's package is checked with one lookup.
		excludedPackageSet = new HashSet();
		for(String specifiedName: excludedPackageNames) {
			excludedPackageSet.add(specifiedName);
		}
	}

	public static AppEntry[] getSendUrlBrowsers(Context context) {
		ArrayList<AppEntry> browserInfoList = new ArrayList<AppEntry>();

		PackageManager pm = context.getPackageManager();

		// The Intent is never started; it only describes what an activity must handle to be
		// listed. An empty query result yields an empty array.
		Intent dummyIntent = new Intent("jp.sampledev.browserchooser.ACTION_SEND_URL",
				null);
		dummyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> list = pm
				.queryIntentActivities(dummyIntent, 0);

		for (ResolveInfo resolveInfo : list) {
			if (!excludedPackageSet.contains(resolveInfo.activityInfo.packageName)) {
				browserInfoList.add(new AppEntry(resolveInfo.loadLabel(pm).toString(),
						resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name));
			}
		}
		Collections.sort(browserInfoList);
		return browserInfoList.toArray(new AppEntry[browserInfoList.size()]);
	}

	public static AppEntry[] getConfigBrowsers(Context context) {
		ArrayList<AppEntry> browserInfo = new ArrayList<AppEntry>();

		PackageManager pm = context.getPackageManager();

		Intent dummyIntent = new Intent("jp.sampledev.browserchooser.ACTION_CONFIG", null);
		dummyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> list = pm
				.queryIntentActivities(dummyIntent, 0);

		for (ResolveInfo resolveInfo : list) {
			if (!excludedPackageSet.contains(resolveInfo.activityInfo.packageName)) {
				browserInfo.add(new AppEntry(resolveInfo.loadLabel(pm).toString(),
						resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name));
			}
		}
		Collections.sort(browserInfo);
		return browserInfo.toArray(new AppEntry[browserInfo.size()]);
	}
}
