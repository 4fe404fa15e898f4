/*
 * Asks the package manager once for activities answering MAIN with the LAUNCHER category and keeps
 * that list in a static field shared by all callers. Name lookups are served from it until
 * clearCache drops it.
 */
package com.bravoria.assistive.touch.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class LauncherAppCache {

	private static List<ResolveInfo> cache;

	public static List<ResolveInfo> getLauncherActivities(PackageManager pm) {

		if (cache == null) {
			Intent main = new Intent(Intent.ACTION_MAIN, null);
			main.addCategory(Intent.CATEGORY_LAUNCHER);
			cache = pm.queryIntentActivities(main, 0);

		}

		return cache;
	}

	/**
	 * Linear match on the activity class name, returning null when nothing matches.
	 */
	public static ResolveInfo findLauncherActivity(PackageManager pm, String launcherName) {
		for (ResolveInfo info : getLauncherActivities(pm)) {
			if (info.activityInfo.name.equals(launcherName)) {
				return info;
			}

		}
		return null;
	}

	public static void clearCache() {
		if (cache != null) {
			cache.clear();
			cache = null;
		}
		System.gc();
	}

}
