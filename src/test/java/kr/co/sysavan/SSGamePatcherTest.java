/*
 * Runs SSGamePatcher end to end against a local PatchServer that serves the sample folder. Setup
 * starts the server on a free port and routes the JVM's plain-HTTP traffic to it through proxy
 * settings. It then creates the game activity and clears the recorded native calls and the static
 * filesToUpdate. patch() starts a run and waits until native is told it is complete. Other tests
 * stop the server, drop the network or set filesToUpdate to reach the notice dialogs; one opens
 * the event overlay and closes it.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.fendalix.ActionPainting.ActionPainting;
import com.fendalix.ActionPainting.NativeCalls;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import patchserver.PatchServer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "kr.co.sysavan", shadows = NativeCalls.Patcher.class)
public class SSGamePatcherTest {
	/**
	 * The path is relative, so the tests must run with the project root as the working directory.
	 */
	static final File SAMPLE = new File("stubs/patchserver/sample");
	static final String STAGE1 = "http://game.patcher.example/data/stage1.txt";

	PatchServer server;
	ActionPainting act;

	@Before
	public void startGame() throws Exception {
		server = new PatchServer(SAMPLE, 0);
		// Any plain-HTTP host, including the one in STAGE1, reaches the local server through this
		// proxy. The properties are set before the activity is created.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		act = Robolectric.setupActivity(ActionPainting.class);
		NativeCalls.calls.clear();
		// filesToUpdate is static, so clearing it keeps a list set by an earlier test out of this
		// one.
		NativeCalls.filesToUpdate = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void patch() throws Exception {
		SSGamePatcher.initPatcher("cms1", "app1", "game");
		// Waits until the completion callback has been recorded in NativeCalls.calls.
		NativeCalls.idleUntil(() -> NativeCalls.calls.contains("onPatchComplete()"));
	}

	private static AlertDialog dialogShown() throws Exception {
		// Waits until a notice dialog has been shown, then returns it.
		NativeCalls.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void patchFetchesTheChosenFiles() throws Exception {
		String list = new String(Files.readAllBytes(new File(SAMPLE, "list.json").toPath()), "utf-8");
		patch();
		// Native first gets the full text of list.json to choose from. Then come two progress
		// calls (1 of 2, then 2 of 2), the first-install notice and completion.
		assertEquals(Arrays.asList("onCheckToBeUpdatedFile(" + list + ")", "onNotiDownloadStatus(1, 2)", "onNotiDownloadStatus(2, 2)",
				"onFirstTimeAppInstall()", "onPatchComplete()"), NativeCalls.calls);
		assertTrue(SSGamePatcher.isPatchFileExist(STAGE1));
		// The downloaded file is read back by its original URL.
		assertEquals("stage 1: paint the red square\n", SSGamePatcher.getTextDataFromUrl(STAGE1));
		assertEquals(list, SSGamePatcher.getListConfig());

		NativeCalls.calls.clear();
		// A second run on the same install must not report first install again.
		patch();
		assertFalse(NativeCalls.calls.contains("onFirstTimeAppInstall()"));
	}

	@Test
	public void serverDownCompletesOnTheListStoredBefore() throws Exception {
		patch();
		String list = SSGamePatcher.getListConfig();
		// With the server down, the run shows the unstable-network notice; confirming it still
		// completes, and the list stored by the first run stays in place.
		server.stop();
		NativeCalls.calls.clear();
		SSGamePatcher.initPatcher("cms1", "app1", "game");
		AlertDialog dlg = dialogShown();
		assertEquals("Update cannot process while the network connection is unstable.", shadowOf(dlg).getMessage());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NativeCalls.idleUntil(() -> NativeCalls.calls.contains("onPatchComplete()"));
		assertEquals(list, SSGamePatcher.getListConfig());
	}

	@Test
	public void checksumMismatchGivesInvalidFileNotice() throws Exception {
		// Supplies an update list naming stage1 with this checksum. The run must end in the
		// not-found notice with no completion and no file kept.
		NativeCalls.filesToUpdate = "[{\"url\": \"" + STAGE1 + "\", \"checksum\": \"00000000000000000000000000000000\"}]";
		SSGamePatcher.initPatcher("cms1", "app1", "game");
		assertEquals("Update files are not found.", shadowOf(dialogShown()).getMessage());
		assertFalse(NativeCalls.calls.contains("onPatchComplete()"));
		assertFalse(SSGamePatcher.isPatchFileExist(STAGE1));
	}

	@Test
	public void noNetworkOnFirstRunIsFatal() throws Exception {
		// A null active network reads as no connection. On a run with nothing patched yet, the
		// notice's button finishes the activity.
		shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SSGamePatcher.initPatcher("cms1", "app1", "game");
		AlertDialog dlg = dialogShown();
		assertTrue(shadowOf(dlg).getMessage().toString().startsWith("Connection to server failed."));
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
	}

	@Test
	public void eventsShowOverTheGameAndClose() throws Exception {
		patch();
		ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
		int children = content.getChildCount();
		SSGamePatcher.showEvents();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(children + 1, content.getChildCount());
		// The overlay is added as the last child of the content view. Its second child is the
		// button that closes it.
		ViewGroup overlay = (ViewGroup) content.getChildAt(children);
		((Button) overlay.getChildAt(1)).performClick();
		// Closing removes the overlay and reports onEventPopupClosed(false).
		assertEquals(children, content.getChildCount());
		assertTrue(NativeCalls.calls.contains("onEventPopupClosed(false)"));
	}

	@Test
	public void localPathsAndChecksums() throws Exception {
		// STAGE1 maps to "data_stage1.txt": the path after the host with its slash turned into an
		// underscore. An empty URL gives an empty path.
		assertEquals("data_stage1.txt", SSGamePatcher.convertUrlToLocalPath(STAGE1));
		assertEquals("", SSGamePatcher.convertUrlToLocalPath(""));
		assertEquals("37296ce4aeef9331ade132534ff5f6d1", SSGamePatcher.calcMD5(new File(SAMPLE, "data/stage1.txt").getPath()));
		// A missing file gives an empty checksum rather than an exception.
		assertEquals("", SSGamePatcher.calcMD5("missing.txt"));
	}
}
