package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.fendalix.ActionPainting.ActionPainting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "kr.co.sysavan")
public class SSGameAppLaunchTest {
	/**
	 * Both the launch test and the package lookups use this component, since it is the only app
	 * the fake package manager knows.
	 */
	static final ComponentName SKETCHBOOK = new ComponentName("com.example.sketchbook", "com.example.sketchbook.Main");

	/** the device has one other app: launchable, and answering sketchbook:// links */
	public static void installSketchbook() {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The activity must exist in the package manager before intent filters can be attached to
		// it.
		pm.addActivityIfNotPresent(SKETCHBOOK);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The MAIN/LAUNCHER filter gives the app a launch intent, which runApp needs in order to
		// start it.
		pm.addIntentFilterForActivity(SKETCHBOOK, launcher);
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addDataScheme("sketchbook");
		// The VIEW filter with the sketchbook scheme lets a lookup by scheme find the app when the
		// package name misses.
		pm.addIntentFilterForActivity(SKETCHBOOK, view);
	}

	Application app;

	@Before
	public void startGame() {
		Robolectric.setupActivity(ActionPainting.class);
		app = RuntimeEnvironment.getApplication();
		// The fake app is registered after the game activity is set up, so each test starts with
		// both present.
		installSketchbook();
	}

	private Intent nextStarted() {
		// Work posted to the main thread runs here first, so the intent is recorded before the
		// application shadow is asked for it.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void findsByPackageOrUrlScheme() {
		// A matching package name is enough even with an empty scheme.
		assertTrue(SSGameAppLaunch.isInstalled("com.example.sketchbook", ""));
		// An unknown package falls back to the app answering the scheme, and the result is that
		// app's package name.
		assertEquals("com.example.sketchbook", SSGameAppLaunch.getProperPkgName("com.example.missing", "sketchbook"));
		// If neither the package nor the scheme matches anything, the result is an empty string
		// rather than null.
		assertEquals("", SSGameAppLaunch.getProperPkgName("com.example.missing", "nothing"));
		assertFalse(SSGameAppLaunch.isInstalled("com.example.missing", "nothing"));
	}

	@Test
	public void runAppStartsItsLaunchIntent() {
		assertTrue(SSGameAppLaunch.runApp("com.example.sketchbook"));
		assertEquals(SKETCHBOOK, nextStarted().getComponent());
	}

	@Test
	public void installAppOpensTheMarketPage() {
		SSGameAppLaunch.installApp("google", "com.example.sketchbook");
		Intent market = nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.sketchbook", market.getDataString());
	}
}
