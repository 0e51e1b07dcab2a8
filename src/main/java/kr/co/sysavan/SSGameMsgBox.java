/*
 * Shows modal message or text-input dialogs on request from native code and reports the chosen
 * button back through native callbacks. Callers first set the button labels with reset and addBtn,
 * then call showMsgBox or showMsgInputBox, which post a ShowMsgBox message to mHandler so that
 * showInternal builds the dialog on the handler's thread. Button clicks and cancellation post a
 * MsgBoxMessage back to the same handler. msgBoxMessageInternal then hands the result to
 * mQueueMessage, which calls the native callback with the tag stored when the dialog was
 * requested. mPrevData drops a repeated request with the same title, message and tag until a
 * result has been delivered.
 */
package kr.co.sysavan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.ssgamelib.R;

public class SSGameMsgBox {

	/**
	 * Treats msg.what as an ordinal of Msg, so every sender must set what from Msg.ordinal() or
	 * the values() lookup fails.
	 */
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Msg m = Msg.values()[msg.what];
			switch (m) {
			case ShowMsgBox:
				showInternal(msg.getData());
				break;
			case MsgBoxMessage:
				msgBoxMessageInternal(msg.getData());
				break;
			}
		}
	};

	public interface SSGameMsgBoxQueueMessage extends CommonGLQueueMessage {
	};

	public static void setActivity(Activity act) {
		mAct = act;
	}

	public static void setQueueMessage(CommonGLQueueMessage q) {
		mQueueMessage = q;
	}

	public static void reset() {
		mArrBtns.clear();
	}
	
	public static void addBtn(String btn) {
		mArrBtns.add(btn);
	}

	private static Activity mAct = null;
	private static CommonGLQueueMessage mQueueMessage = null;
	/**
	 * A single shared tag: a newer accepted request overwrites it, and each result is reported
	 * with whatever tag is current when the result is delivered.
	 */
	private static int mTag = -1;
	/**
	 * Labels for the next dialog, in order. showInternal adds buttons only when the list holds 1,
	 * 2 or 3 labels; with any other count the dialog gets no buttons.
	 */
	private static ArrayList<String> mArrBtns = new ArrayList<String>();

	/**
	 * Key of the last accepted request in the form title_msg_tag, compared case-insensitively.
	 * Clearing it after a result lets the same request show again.
	 */
	private static String mPrevData = "";

	public static native void onSSGameMsgBoxResult(int tag, int result);

	public static native void onSSGameMsgInputBoxResult(int tag, int result,
			String inputText);

	enum Msg {
		ShowMsgBox, MsgBoxMessage
	}

	/**
	 * The bundle's idx is the button index 0 to 2, or 99 for a cancel. The type decides whether
	 * the input text is also passed.
	 */
	public static void msgBoxMessageInternal(final Bundle b) {
		mQueueMessage.run(new Runnable() {
			@Override
			public void run() {
				if (b.getString("type").equals("inputbox")) {
					onSSGameMsgInputBoxResult(mTag, b.getInt("idx"), b
							.getString("input"));
				} else {
					onSSGameMsgBoxResult(mTag, b.getInt("idx"));
				}
				mPrevData = ""; // 다시 호출 가능하게...
			}
		});
	}

	/**
	 * mAct must already be set, since the builder and the layout inflater both use it.
	 */
	public static void showInternal(Bundle b) {
		String title = b.getString("title");
		String msg = b.getString("msg");
		final String type = b.getString("type");

		AlertDialog.Builder dlg = new AlertDialog.Builder(mAct).setTitle(title)
				.setMessage(msg);
		EditText tmpEt = null;

		if (type.equals("inputbox")) {
			LayoutInflater li = (LayoutInflater) mAct
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View promptsView = li.inflate(R.layout.msginputbox, null);
			dlg.setView(promptsView);
			tmpEt = (EditText) promptsView
					.findViewById(R.id.editTextDialogUserInput);
		}

		// The anonymous listeners can only capture a final local. It stays null for a plain
		// message box, and the listeners use that to decide whether to add "input".
		final EditText edInputBox = tmpEt;

		// On cancel, an input box always reports an empty string, so any text typed before
		// cancelling is not passed on.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Message m = new Message();
				m.what = Msg.MsgBoxMessage.ordinal();

				// 99 marks a cancelled dialog
				Bundle bd = new Bundle();
				bd.putInt("idx", 99);
				bd.putString("type", type);
				if (edInputBox != null)
					bd.putString("input", "");
				m.setData(bd);

				mHandler.sendMessage(m);
			}
		});

		// With one button the dialog is not cancelable, so the cancel listener cannot fire and the
		// result is always idx 0.
		if (mArrBtns.size() == 1) {
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Message m = new Message();
					m.what = Msg.MsgBoxMessage.ordinal();

					Bundle b = new Bundle();
					b.putString("type", type);
					b.putInt("idx", 0);
					if (edInputBox != null)
						b.putString("input", edInputBox.getText()
								.toString());
					m.setData(b);

					mHandler.sendMessage(m);
				}
			};

			dlg.setPositiveButton(mArrBtns.get(0), l);
			dlg.setCancelable(false);
		} else if (mArrBtns.size() == 2) {
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Message m = new Message();
					m.what = Msg.MsgBoxMessage.ordinal();

					Bundle b = new Bundle();
					b.putString("type", type);
					// Positive maps to index 0 and negative to index 1, matching the order of the
					// labels in mArrBtns.
					if (which == DialogInterface.BUTTON_POSITIVE) {
						b.putInt("idx", 0);
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						b.putInt("idx", 1);
					}
					if (edInputBox != null)
						b.putString("input", edInputBox.getText()
								.toString());
					m.setData(b);

					mHandler.sendMessage(m);
				}
			};

			dlg.setPositiveButton(mArrBtns.get(0), l);
			dlg.setNegativeButton(mArrBtns.get(1), l);
		} else if (mArrBtns.size() == 3) {
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Message m = new Message();
					m.what = Msg.MsgBoxMessage.ordinal();

					Bundle b = new Bundle();
					b.putString("type", type);
					// The second label goes on the neutral button, so positive, neutral and
					// negative give indexes 0, 1 and 2.
					if (which == DialogInterface.BUTTON_POSITIVE) {
						b.putInt("idx", 0);
					} else if (which == DialogInterface.BUTTON_NEUTRAL) {
						b.putInt("idx", 1);
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						b.putInt("idx", 2);
					}
					if (edInputBox != null)
						b.putString("input", edInputBox.getText()
								.toString());
					m.setData(b);

					mHandler.sendMessage(m);
				}
			};

			dlg.setPositiveButton(mArrBtns.get(0), l);
			dlg.setNeutralButton(mArrBtns.get(1), l);
			dlg.setNegativeButton(mArrBtns.get(2), l);
		}

		dlg.show();
	}

	/**
	 * Example: title "A", msg "B" and tag 3 give "A_B_3". An identical call before that dialog's
	 * result arrives compares equal and is dropped. A different call replaces both the key and
	 * mTag, even if a dialog is still open.
	 */
	public static void showMsgBox(String title, String msg, int tag) {
		String prevData = mPrevData;
		mPrevData = String.format("%s_%s_%d", title, msg, tag);
		if (mPrevData.equalsIgnoreCase(prevData) == false) {
			mTag = tag;
			Message m = new Message();
			m.what = Msg.ShowMsgBox.ordinal();

			Bundle b = new Bundle();
			b.putString("title", title);
			b.putString("msg", msg);
			b.putString("type", "msgbox");
			m.setData(b);
			mHandler.sendMessage(m);
		}
	}

	/**
	 * Same duplicate check as showMsgBox, but the type "inputbox" makes showInternal add a text
	 * field and report its text.
	 */
	public static void showMsgInputBox(String title, String msg, int tag) {
		String prevData = mPrevData;
		mPrevData = String.format("%s_%s_%d", title, msg, tag);
		if (mPrevData.equalsIgnoreCase(prevData) == false) {
			mTag = tag;
			Message m = new Message();
			m.what = Msg.ShowMsgBox.ordinal();

			Bundle b = new Bundle();
			b.putString("title", title);
			b.putString("msg", msg);
			b.putString("type", "inputbox");
			m.setData(b);
			mHandler.sendMessage(m);
		}
	}
}
