/*
 * Runs the patch in two stages on background threads: checkUpdate fetches the version config, the
 * event images and the file list, then hands the list to the check listener, and downloadFiles
 * fetches the chosen files in order, writing each one before moving on. The instance holds the
 * state both stages share (the download list and its index, the stored previous list and the
 * events), so two patches must not run at once. Progress and dialogs are posted to the parent
 * activity's UI thread. setApplication, setParentActivity and setConfig must come before
 * startPatch, and the listeners are called without null checks.
 */
package kr.co.sysavan.sspatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brings the game's patch files up to date from the patch server: the version config (where the
 * file list is, the log batch size and the events), the file list, and the files the game picks
 * from it. Share one instance through inst().
 */
public class SSPatcher {
	/**
	 * Each fetch may wait this long to connect and again for each read, so one slow file can take
	 * longer than 15 s in total.
	 */
	private static final int TIMEOUT_MS = 15000;
	/**
	 * The file list of the last fully finished patch is kept under PREF_LIST in this private
	 * preferences file; it is empty when no patch has finished yet.
	 */
	private static final String PREF_NAME = "sspatcher";
	private static final String PREF_LIST = "list";

	/**
	 * Called on the patch's background thread after a good check, with prevJsonData set to the
	 * list stored by the last finished patch.
	 */
	public interface OnCheckToBeUpdatedFileByGLThreadListener {
		/**
		 * Fills listToUpdate from the new file list. True means it is filled later: the patch
		 * waits for resumeOnCheckToBeUpdatedFileByGLThread().
		 */
		boolean onCheck(String jsonData, String prevJsonData, DownloadList listToUpdate);
	}

	/**
	 * downloadFileIndex counts the files written so far, starting at 1: three files give (1, 3),
	 * (2, 3), (3, 3), and an empty list gives no call.
	 */
	public interface OnDownloadStatusListener {
		void onDownloadStatus(int downloadFileIndex, int downloadTotalCount);
	}

	/**
	 * True when the image was tapped and its link opened; false when the close button passed the
	 * last event.
	 */
	public interface OnEventPopupClosedListener {
		void onClosed(boolean willBeLaunchOtherApp);
	}

	public interface OnPatchCompleteListener {
		void onComplete();
	}

	public interface OnFirstTimeAppInstallListener {
		void onFirstTime();
	}

	/**
	 * The order of addDownloadElement calls is the download order; each check replaces the list
	 * with a new, empty one.
	 */
	public static class DownloadList {
		final List<DownloadElement> mElements = new ArrayList<DownloadElement>();

		public void addDownloadElement(String url, String checksum, String localPath, boolean checkMD5) {
			mElements.add(new DownloadElement(url, checksum, localPath, checkMD5));
		}
	}

	/**
	 * With checkMD5 false the bytes are written without being compared to checksum.
	 */
	static class DownloadElement {
		final String url;
		final String checksum;
		final String localPath;
		final boolean checkMD5;

		DownloadElement(String url, String checksum, String localPath, boolean checkMD5) {
			this.url = url;
			this.checksum = checksum;
			this.localPath = localPath;
			this.checkMD5 = checkMD5;
		}
	}

	/**
	 * listUrl must be in the version JSON, while appInfoActionLogCntPerOnce becomes 0 when the
	 * JSON lacks it (optInt).
	 */
	public static class VersionConfig {
		public String listUrl = "";
		public int appInfoActionLogCntPerOnce = 0;
	}

	public static class ListConfig {
		public String data = "";	// the file list's JSON text
	}

	/**
	 * The link is empty when the config gives none (optString).
	 */
	static class Event {
		final Bitmap image;
		final String link;

		Event(Bitmap image, String link) {
			this.image = image;
			this.link = link;
		}
	}

	private static SSPatcher mInst = null;

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized SSPatcher inst() {
		if (mInst == null)
			mInst = new SSPatcher();
		return mInst;
	}

	private Activity mAct = null;
	private Application mApp = null;
	private String mVersionUrl = "";
	private String mCmsId = "";
	private String mAppId = "";
	private boolean mShowSplashWindow = true;
	private ProgressDialog mProgress = null;

	private OnCheckToBeUpdatedFileByGLThreadListener mOnCheckListener = null;
	private OnDownloadStatusListener mOnDownloadStatusListener = null;
	private OnEventPopupClosedListener mOnEventPopupClosedListener = null;
	private OnPatchCompleteListener mOnPatchCompleteListener = null;
	private OnFirstTimeAppInstallListener mOnFirstTimeListener = null;

	private VersionConfig mVersionConfig = new VersionConfig();
	private ListConfig mListConfig = new ListConfig();
	private List<Event> mEvents = new ArrayList<Event>();
	/**
	 * Read at each check; decides whether a failed check can fall back to it and whether
	 * onFirstTime fires.
	 */
	private String mPrevList = "";
	private DownloadList mDownloadList = new DownloadList();
	/**
	 * Index of the next file to fetch; a failure leaves it unchanged so that a retry resumes at
	 * that file.
	 */
	private int mDownloadIndex = 0;

	public void setParentActivity(Activity act) {
		mAct = act;
	}

	/**
	 * Also gives FileHelper the application, so downloaded files are written under its files
	 * folder.
	 */
	public void setApplication(Application app) {
		mApp = app;
		FileHelper.inst().setApplication(app);
	}

	/**
	 * cmsId and appId are used only for the web log's default info in startPatch.
	 */
	public void setConfig(String versionUrl, String cmsId, String appId) {
		mVersionUrl = versionUrl;
		mCmsId = cmsId;
		mAppId = appId;
	}

	/**
	 * False hides only the progress dialog; notice and fatal dialogs still appear.
	 */
	public void setShowSplashWindow(boolean show) {
		mShowSplashWindow = show;
	}

	public void setOnCheckToBeUpdatedFileByGLThreadListener(OnCheckToBeUpdatedFileByGLThreadListener l) {
		mOnCheckListener = l;
	}

	public void setOnDownloadStatusListener(OnDownloadStatusListener l) {
		mOnDownloadStatusListener = l;
	}

	public void setOnEventPopupClosedListener(OnEventPopupClosedListener l) {
		mOnEventPopupClosedListener = l;
	}

	public void setOnPatchCompleteListener(OnPatchCompleteListener l) {
		mOnPatchCompleteListener = l;
	}

	public void setOnFirstTimeAppInstallListener(OnFirstTimeAppInstallListener l) {
		mOnFirstTimeListener = l;
	}

	/**
	 * Both getters return the live objects, which each check overwrites in place.
	 */
	public VersionConfig getVersionConfig() {
		return mVersionConfig;
	}

	public ListConfig getListConfig() {
		return mListConfig;
	}

	/**
	 * Starts the event log and checks for updates off the UI thread.
	 */
	public void startPatch() {
		// The web log setup and sendUBID run on the calling thread before the check starts.
		SSWebLog.inst().setDefaultInfo(mApp, mCmsId, mAppId);
		SSWebLog.inst().sendUBID();
		showProgress(StringRes.getStrings(mAct).check_update());
		// The check does network I/O, so it runs on a new thread; the progress message is posted
		// to the UI thread first.
		inBackground(new Runnable() {
			@Override
			public void run() {
				checkUpdate();
			}
		});
	}

	/**
	 * Runs downloadFiles on a new thread from mDownloadIndex; the check listener calls this after
	 * answering true, and a failed download's confirm calls it to retry.
	 */
	public void resumeOnCheckToBeUpdatedFileByGLThread() {
		inBackground(new Runnable() {
			@Override
			public void run() {
				downloadFiles();
			}
		});
	}

	private void checkUpdate() {
		StringRes str = StringRes.getStrings(mAct);
		// Per-run state is reset here, so the listener always fills a fresh list and downloads
		// start from index 0.
		mPrevList = prefs().getString(PREF_LIST, "");
		mDownloadList = new DownloadList();
		mDownloadIndex = 0;

		String failure = null;
		// With no network no request is made; the airplane-mode setting only picks which message
		// is shown.
		if (SSWebLog.inst().getNetworkMode() == SSWebLog.NetworkMode.None) {
			boolean airplane = Settings.Global.getInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
			failure = airplane ? str.network_airplane() : str.network_not_available();
		} else {
			try {
				// A failed request, a non-200 status or malformed JSON (including a missing
				// listUrl or event image) fails the whole check with the timeout message.
				JSONObject version = new JSONObject(new String(fetch(mVersionUrl), "utf-8"));
				mVersionConfig.listUrl = version.getString("listUrl");
				mVersionConfig.appInfoActionLogCntPerOnce = version.optInt("appInfoActionLogCntPerOnce");
				List<Event> events = new ArrayList<Event>();
				JSONArray ja = version.optJSONArray("events");
				for (int i = 0; ja != null && i < ja.length(); i++) {
					byte[] image = fetch(ja.getJSONObject(i).getString("image"));
					events.add(new Event(BitmapFactory.decodeByteArray(image, 0, image.length), ja.getJSONObject(i).optString("link")));
				}
				// Events are gathered in a local list and assigned only after every image has been
				// fetched, so a failed check keeps the earlier events.
				mEvents = events;
				// The list is fetched last, after the config and all event images.
				mListConfig.data = new String(fetch(mVersionConfig.listUrl), "utf-8");
			} catch (IOException e) {
				failure = str.network_timeout();
			} catch (JSONException e) {
				failure = str.network_timeout();
			}
		}

		if (failure == null) {
			// False means listToUpdate is already filled, so the downloads run right away on this
			// same thread.
			if (!mOnCheckListener.onCheck(mListConfig.data, mPrevList, mDownloadList))
				downloadFiles();
		} else if (mPrevList.length() > 0) {
			// the list an earlier run stored is still good to play with
			mListConfig.data = mPrevList;
			// The notice cannot be cancelled; its confirm completes the patch on the UI thread
			// with the stored list and saves nothing.
			showDialog(str.notice_dlg_title(), failure, new Runnable() {
				@Override
				public void run() {
					complete();
				}
			});
		} else {
			// With no stored list the game has nothing to run, so confirming the fatal dialog
			// finishes the activity.
			showDialog(str.fatal_dlg_title(), str.fatal_failed_to_connect_to_server(), new Runnable() {
				@Override
				public void run() {
					mAct.finish();
				}
			});
		}
	}

	// From the first file not yet stored; a failure asks to confirm and then tries again.
	private void downloadFiles() {
		StringRes str = StringRes.getStrings(mAct);
		showProgress(str.patcher_updating_now());
		List<DownloadElement> list = mDownloadList.mElements;
		while (mDownloadIndex < list.size()) {
			DownloadElement element = list.get(mDownloadIndex);
			String failure = null;
			try {
				byte[] data = fetch(element.url);
				// A checksum mismatch counts as a failure, just like a failed fetch, and the file
				// is not written.
				if (element.checkMD5 && !md5(data).equalsIgnoreCase(element.checksum))
					failure = str.network_file_invalid();
				else
					FileHelper.inst().writeFileToLocal(element.localPath, data);
			} catch (IOException e) {
				// A failed write also ends up here, with the not-downloaded message.
				failure = str.network_file_not_downloaded();
			}
			if (failure != null) {
				showDialog(str.notice_dlg_title(), failure, new Runnable() {
					@Override
					public void run() {
						resumeOnCheckToBeUpdatedFileByGLThread();
					}
				});
				// Returns without advancing mDownloadIndex. For example, with three files where
				// the second fails, the index stays 1 and the confirmed retry fetches the second
				// and third files.
				return;
			}
			mDownloadIndex++;
			mOnDownloadStatusListener.onDownloadStatus(mDownloadIndex, list.size());
		}

		// The new list is stored only after every file has been written, so an interrupted patch
		// leaves the old list as the fallback; commit writes it before continuing.
		prefs().edit().putString(PREF_LIST, mListConfig.data).commit();
		// An empty stored list marks the first finished patch, so onFirstTime fires before
		// onComplete.
		if (mPrevList.length() == 0)
			mOnFirstTimeListener.onFirstTime();
		complete();
	}

	/**
	 * Runs on the patch thread after downloads, or on the UI thread after a confirmed notice.
	 */
	private void complete() {
		dismissProgress();
		mOnPatchCompleteListener.onComplete();
	}

	/**
	 * Shows the events one at a time in layout: the image opens its link, the close button the
	 * next event. False when there is none.
	 */
	public boolean checkEvents(RelativeLayout layout) {
		if (mEvents.isEmpty())
			return false;
		// Builds views, so checkEvents must be called on the UI thread.
		showEvent(layout, 0);
		return true;
	}

	/**
	 * Replaces the layout's views with the image, which fills it, and then a close button at the
	 * top right; the image is child 0 and the button child 1.
	 */
	private void showEvent(final RelativeLayout layout, final int index) {
		final Context c = layout.getContext();
		final Event event = mEvents.get(index);
		layout.removeAllViews();

		ImageView image = new ImageView(c);
		image.setImageBitmap(event.image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the image ends the popups: any later events are not shown.
				layout.removeAllViews();
				c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.link)));
				mOnEventPopupClosedListener.onClosed(true);
			}
		});
		layout.addView(image, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		Button close = new Button(c);
		close.setText("X");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With two events, closing index 0 shows index 1; closing index 1 (2 < 2 is false)
				// clears the layout and reports false.
				if (index + 1 < mEvents.size()) {
					showEvent(layout, index + 1);
				} else {
					layout.removeAllViews();
					mOnEventPopupClosedListener.onClosed(false);
				}
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(close, lp);
	}

	private SharedPreferences prefs() {
		return mApp.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Each call starts a fresh thread named sspatcher, and nothing waits for it.
	 */
	private static void inBackground(Runnable r) {
		new Thread(r, "sspatcher").start();
	}

	/**
	 * The first call creates the dialog; later calls only change its message.
	 */
	private void showProgress(final String msg) {
		if (!mShowSplashWindow)
			return;
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgress == null)
					mProgress = ProgressDialog.show(mAct, null, msg);
				else
					mProgress.setMessage(msg);
			}
		});
	}

	/**
	 * Posted even when the splash window is hidden; the null check covers that case.
	 */
	private void dismissProgress() {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgress != null)
					mProgress.dismiss();
				// Cleared so that the next showProgress creates a new dialog.
				mProgress = null;
			}
		});
	}

	private void showDialog(final String title, final String msg, final Runnable onConfirm) {
		// Both posts go to the same UI queue in order, so the progress dialog closes before the
		// alert opens.
		dismissProgress();
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mAct).setTitle(title).setMessage(msg).setCancelable(false)
						.setPositiveButton(StringRes.getStrings(mAct).dlg_confirm(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onConfirm.run();
							}
						}).show();
			}
		});
	}

	private static byte[] fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			// Any final status other than 200 throws, with the URL and the code in the message.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(String.format("%s : %d", url, conn.getResponseCode()));
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reads 8 KB at a time until the end of the stream; the whole body is kept in memory.
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} finally {
			// Runs even when the status check throws.
			conn.disconnect();
		}
	}

	private static String md5(byte[] data) {
		try {
			// Signum 1 makes the digest read as unsigned, and %032x keeps leading zeros: a digest
			// starting with byte 0x0f would otherwise print as 31 digits. The caller compares
			// ignoring case.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
