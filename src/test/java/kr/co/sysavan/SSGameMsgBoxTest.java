/*
 * Tests SSGameMsgBox, which builds an AlertDialog from buttons added one at a time and reports the
 * answer to native code. The MsgBox shadow records those callbacks as strings in
 * NativeCalls.calls, and setup clears that list. The show helper resets the buttons, adds new
 * ones, shows a tagged box and idles the main looper. It then returns the newest dialog, and each
 * test presses or cancels it and checks the recorded callback.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.fendalix.ActionPainting.ActionPainting;
import com.fendalix.ActionPainting.NativeCalls;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "kr.co.sysavan", shadows = NativeCalls.MsgBox.class)
public class SSGameMsgBoxTest {
	@Before
	public void startGame() {
		Robolectric.setupActivity(ActionPainting.class);
		NativeCalls.calls.clear();
	}

	// each test asks with its own tag: a box left unanswered holds back the same box
	private static AlertDialog show(int tag, String... buttons) {
		// reset runs first so this box holds only the buttons passed here.
		SSGameMsgBox.reset();
		for (String b : buttons)
			SSGameMsgBox.addBtn(b);
		SSGameMsgBox.showMsgBox("Save", "Save the painting?", tag);
		// The dialog is shown through the main looper, so it exists only after the looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dlg, int which) {
		dlg.getButton(which).performClick();
		// Idling again lets the click's result reach native before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pressedButtonReachesNative() {
		// Both presses report index 1, the second button added. With "Yes","No" that button sits
		// on the negative slot, and with "Yes","Later","No" it sits on the neutral slot.
		press(show(7, "Yes", "No"), DialogInterface.BUTTON_NEGATIVE);
		press(show(7, "Yes", "Later", "No"), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Arrays.asList("onSSGameMsgBoxResult(7, 1)", "onSSGameMsgBoxResult(7, 1)"), NativeCalls.calls);
	}

	@Test
	public void inputBoxSendsTypedText() {
		SSGameMsgBox.reset();
		SSGameMsgBox.addBtn("OK");
		SSGameMsgBox.showMsgInputBox("Name", "Name your painting", 3);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dlg.findViewById(kr.co.sysavan.ssgamelib.R.id.editTextDialogUserInput)).setText("Blue sky");
		press(dlg, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("onSSGameMsgInputBoxResult(3, 0, Blue sky)"), NativeCalls.calls);
	}

	@Test
	public void cancelGives99() {
		// Cancelling instead of pressing a button reports result 99 for the tag.
		show(8, "Yes", "No").cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onSSGameMsgBoxResult(8, 99)"), NativeCalls.calls);
	}

	@Test
	public void sameBoxIsShownOnceUntilAnswered() {
		AlertDialog first = show(9, "Yes", "No");
		// While tag 9 is still unanswered, asking again shows no new dialog.
		show(9, "Yes", "No");
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		press(first, DialogInterface.BUTTON_POSITIVE);
		// Once the first box is answered, the same request shows a second dialog, so the count
		// goes from 1 to 2.
		show(9, "Yes", "No");
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}
}
