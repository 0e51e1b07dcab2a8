package kr.co.sysavan.ssutils;

import android.app.Application;

/**
 * Holds the application for the ssutils helpers.
 */
public class SSUtils {
	private static Application mApp = null;

	public static void setApp(Application app) {
		mApp = app;
	}

	public static Application getApp() {
		return mApp;
	}
}
