package com.fendalix.ActionPainting;

import android.app.Activity;
import android.os.Bundle;

import kr.co.sysavan.SSGameAppLaunch;
import kr.co.sysavan.SSGameIAP;
import kr.co.sysavan.SSGameMsgBox;
import kr.co.sysavan.SSGamePatcher;

/**
 * The game's screen. The native engine and its renderer are not part of this project: this
 * activity hands the application, itself and its queue to the bridges the native code calls.
 */
public class ActionPainting extends Activity implements SSGameAppLaunch.SSGameAppLaunchQueueMessage,
		SSGameMsgBox.SSGameMsgBoxQueueMessage, SSGamePatcher.SSGamePatcherQueueMessage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SSGameAppLaunch.setApplication(getApplication());
		SSGameAppLaunch.setQueueMessage(this);

		SSGameIAP.setApplication(getApplication());
		SSGameIAP.setActivity(this);

		SSGameMsgBox.setActivity(this);
		SSGameMsgBox.setQueueMessage(this);

		SSGamePatcher.setApplication(getApplication());
		SSGamePatcher.setActivity(this);
		SSGamePatcher.setQueueMessage(this);
	}

	// stands for the game thread's queue: the work runs on the UI thread
	@Override
	public void run(Runnable r) {
		runOnUiThread(r);
	}
}
