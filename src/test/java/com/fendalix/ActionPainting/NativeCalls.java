/*
 * Robolectric shadows, registered in GameExample's Config, replace the bridges' native methods.
 * Each records its call into calls and prints it, so the example can wait for a call and show the
 * order. filesToUpdate decides which list onCheckToBeUpdatedFile hands back to the patch.
 */
package com.fendalix.ActionPainting;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.sysavan.SSGameIAP;
import kr.co.sysavan.SSGameMsgBox;
import kr.co.sysavan.SSGamePatcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of the bridges: Robolectric shadows of their native methods, which print
 * and record each call.
 */
public class NativeCalls {
	/**
	 * A copy-on-write list, so calls added from any thread are safely seen by idleUntil's checks
	 * on the test thread.
	 */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();
	/** onCheckToBeUpdatedFile's answer: the files to fetch; null takes the whole list */
	public static String filesToUpdate = null;

	static void record(String call) {
		System.out.println("native: " + call);
		calls.add(call);
	}

	/** Runs the UI thread's queue, as the device would, until done answers true (20 s at most). */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// The deadline is 20000 ms after the first call.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Each round runs queued UI tasks and then sleeps 20 ms so that background work can
			// move on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle runs tasks posted after the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Implements(SSGameMsgBox.class)
	public static class MsgBox {
		@Implementation
		protected static void onSSGameMsgBoxResult(int tag, int result) {
			record("onSSGameMsgBoxResult(" + tag + ", " + result + ")");
		}

		@Implementation
		protected static void onSSGameMsgInputBoxResult(int tag, int result, String inputText) {
			record("onSSGameMsgInputBoxResult(" + tag + ", " + result + ", " + inputText + ")");
		}
	}

	@Implements(SSGameIAP.class)
	public static class IAP {
		@Implementation
		protected static void SSGameIAP_PurchaseProductResult(String productId, int purchaseType) {
			record("SSGameIAP_PurchaseProductResult(" + productId + ", " + purchaseType + ")");
		}

		@Implementation
		protected static void SSGameIAP_RestoreProductResult(String productIds, int purchaseType) {
			record("SSGameIAP_RestoreProductResult(" + productIds + ", " + purchaseType + ")");
		}
	}

	@Implements(SSGamePatcher.class)
	public static class Patcher {
		@Implementation
		protected static String onCheckToBeUpdatedFile(String jsonData) {
			record("onCheckToBeUpdatedFile(" + jsonData + ")");
			// With filesToUpdate unset, the whole new list is echoed back, so every listed file is
			// fetched.
			return filesToUpdate != null ? filesToUpdate : jsonData;
		}

		@Implementation
		protected static void onNotiDownloadStatus(int downloadFileIndex, int downloadTotalCount) {
			record("onNotiDownloadStatus(" + downloadFileIndex + ", " + downloadTotalCount + ")");
		}

		@Implementation
		protected static void onEventPopupClosed(boolean willBeLaunchOtherApp) {
			record("onEventPopupClosed(" + willBeLaunchOtherApp + ")");
		}

		@Implementation
		protected static void onFirstTimeAppInstall() {
			record("onFirstTimeAppInstall()");
		}

		@Implementation
		protected static void onPatchComplete() {
			record("onPatchComplete()");
		}
	}
}
