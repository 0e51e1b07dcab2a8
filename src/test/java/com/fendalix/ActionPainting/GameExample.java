/*
 * Runs the whole game flow in one test method, because every step after the first needs the game
 * activity that the splash opens and the bridges its onCreate registers. Work posted to the main
 * looper runs only when the test idles the looper, so each bridge call is followed by idle() or
 * NativeCalls.idleUntil before its result is read.
 */
package com.fendalix.ActionPainting;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;

import java.io.File;

import kr.co.sysavan.SSGameAppLaunch;
import kr.co.sysavan.SSGameAppLaunchTest;
import kr.co.sysavan.SSGameIAP;
import kr.co.sysavan.SSGameMsgBox;
import kr.co.sysavan.SSGamePatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import patchserver.PatchServer;

/**
 * The start: Android (Robolectric) launches the app on a 1080x1920 Korean phone, and this example
 * plays the native game's part, calling the bridges and printing every native call that comes back.
 * Run it with: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR-w360dp-h640dp-xxhdpi", instrumentedPackages = "kr.co.sysavan",
		shadows = { NativeCalls.MsgBox.class, NativeCalls.IAP.class, NativeCalls.Patcher.class })
public class GameExample {
	// Runs every task queued on the main looper; Robolectric holds them until this is called.
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Idles first so that a posted start has run before the next started intent is read.
	private static void printStarted(String what) {
		idle();
		System.out.println(what + " started: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().toUri(0));
	}

	@Test
	public void play() throws Exception {
		// 1. the splash screen plays its logo to the end and opens the game screen
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		VideoView video = (VideoView) start.findViewById(R.id.videoPlayer);
		String uri = shadowOf(video).getVideoURIString();
		// The video URI's last path segment is a resource id, and its entry name is what gets
		// printed.
		System.out.println("logo video: " + start.getResources().getResourceEntryName(Integer.parseInt(Uri.parse(uri).getLastPathSegment())));
		// The video is ended by hand, since Robolectric does not play it.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		Intent next = shadowOf(start).getNextStartedActivity();
		System.out.println("splash finished: " + start.isFinishing() + ", opens " + next.getComponent().getClassName());
		// Built from the splash's intent; its onCreate hands the bridges the application, the
		// activity and its queue.
		ActionPainting game = Robolectric.buildActivity(ActionPainting.class, next).setup().get();

		// 2. message boxes
		SSGameMsgBox.reset();
		SSGameMsgBox.addBtn("Yes");
		SSGameMsgBox.addBtn("No");
		// Tag 1 is echoed back in the native result call that NativeCalls prints.
		SSGameMsgBox.showMsgBox("Save", "Save the painting?", 1);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		SSGameMsgBox.reset();
		SSGameMsgBox.addBtn("OK");
		SSGameMsgBox.showMsgInputBox("Name", "Name your painting", 2);
		idle();
		// The text field is filled before confirming, so the native input result carries that
		// text.
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) input.findViewById(kr.co.sysavan.ssgamelib.R.id.editTextDialogUserInput)).setText("Blue sky");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// 3. the patch, against the stand-in of the patch and log servers
		PatchServer server = new PatchServer(new File("stubs/patchserver/sample"), 0);
		// Plain HTTP goes through the local server as a proxy, so the example host names in the
		// config reach it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		SSGamePatcher.initPatcher("cms1", "app1", "game");
		// The patch runs on background threads, so the test polls until the native completion call
		// is recorded.
		NativeCalls.idleUntil(() -> NativeCalls.calls.contains("onPatchComplete()"));
		String stage1 = "http://game.patcher.example/data/stage1.txt";
		System.out.println("isPatchFileExist: " + SSGamePatcher.isPatchFileExist(stage1));
		System.out.println("getTextDataFromUrl: " + SSGamePatcher.getTextDataFromUrl(stage1).trim());
		System.out.println("getListConfig: " + SSGamePatcher.getListConfig());
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		SSGamePatcher.showEvents();
		idle();
		// The event popup is the last child added to the content view.
		ViewGroup event = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		System.out.println("event popup shown: " + event.getChildCount() + " views");
		// Child 1 is the close button, since showEvent adds the image first; the click shows the
		// next event or closes the popup.
		event.getChildAt(1).performClick();
		System.out.println("event popup closed: " + (content.indexOfChild(event) < 0));
		// Waits until the server has received a log before stopping it.
		NativeCalls.idleUntil(() -> !server.logs.isEmpty());
		server.stop();

		// 4. in-app purchase
		SSGameIAP.initIAP("public-key");
		// The purchase and restore results come back as recorded native calls.
		SSGameIAP.purchaseItem("ink.100", "100 ink", "$0.99", 1);
		SSGameIAP.restoreNonConsumableItems();

		// 5. other apps
		SSGameAppLaunchTest.installSketchbook();
		System.out.println("isInstalled(com.example.sketchbook): " + SSGameAppLaunch.isInstalled("com.example.sketchbook", ""));
		System.out.println("getProperPkgName(missing, sketchbook): " + SSGameAppLaunch.getProperPkgName("com.example.missing", "sketchbook"));
		System.out.println("isInstalled(com.example.missing): " + SSGameAppLaunch.isInstalled("com.example.missing", "nothing"));
		SSGameAppLaunch.runApp("com.example.sketchbook");
		// Each printStarted reads the intent the call above started.
		printStarted("runApp");
		SSGameAppLaunch.installApp("google", "com.example.sketchbook");
		printStarted("installApp");
	}
}
