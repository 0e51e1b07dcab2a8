/*
 * Passes debug messages to Android's log under the caller's tag.
 */
package kr.co.sysavan.sspatcher;

import android.util.Log;

public class SSLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
