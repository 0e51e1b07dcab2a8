package kr.co.sysavan.ssutils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Finds, starts and installs other apps.
 */
public class SSAppLaunch {
	// In game-engine mode the calls come from the game's thread, so activity starts go to the UI
	// thread.
	private static boolean mGameEngineMode = false;

	public static void setGameEngineMode(boolean gameEngineMode) {
		mGameEngineMode = gameEngineMode;
	}

	/**
	 * pkgName when it is installed, else the installed app that handles urlScheme, else "".
	 */
	public static String getProperPkgName(String pkgName, String urlScheme) {
		PackageManager pm = SSUtils.getApp().getPackageManager();
		if (pkgName != null && pkgName.length() > 0) {
			try {
				pm.getPackageInfo(pkgName, 0);
				return pkgName;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		if (urlScheme != null && urlScheme.length() > 0) {
			String url = urlScheme.contains(":") ? urlScheme : urlScheme + "://";
			List<ResolveInfo> apps = pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
			if (!apps.isEmpty()) {
				return apps.get(0).activityInfo.packageName;
			}
		}
		return "";
	}

	public static boolean isInstalled(String pkgName, String urlScheme) {
		return getProperPkgName(pkgName, urlScheme).length() > 0;
	}

	public static void RunApp(String pkgName) {
		Intent intent = SSUtils.getApp().getPackageManager().getLaunchIntentForPackage(pkgName);
		if (intent != null) {
			startActivity(intent);
		}
	}

	// Google Play is the only market: its page for appId opens.
	public static void ProcessInstall(String market, String appId) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
	}

	private static void startActivity(final Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Runnable start = new Runnable() {
			@Override
			public void run() {
				SSUtils.getApp().startActivity(intent);
			}
		};
		if (mGameEngineMode) {
			new Handler(Looper.getMainLooper()).post(start);
		} else {
			start.run();
		}
	}
}
