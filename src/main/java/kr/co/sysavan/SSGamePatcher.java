/*
 * Connects native code to the SSPatcher library. initPatcher stores the ids and posts InitPatcher;
 * the handler then configures SSPatcher with the activity, application, version URL and listeners,
 * and starts the patch. Each listener forwards its event to a native method through mQueueMessage.
 * The file check makes a round trip: native code filters the JSON, the entries it returns are
 * added to the download list, and a ResumePatcher message lets the patcher continue. Helper
 * methods map remote URLs to flat local file names, read patched files, compute an MD5 and overlay
 * a layout for event popups. setActivity, setApplication and setQueueMessage have to be called
 * before initPatcher or showEvents.
 */
package kr.co.sysavan;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.sspatcher.FileHelper;
import kr.co.sysavan.sspatcher.SSPatcher;
import kr.co.sysavan.sspatcher.SSWebLog;

public class SSGamePatcher {
	public interface SSGamePatcherQueueMessage extends CommonGLQueueMessage {
	};

	// //////////////////////////// url
	static final String VersionUrl = "patcher.example/version";
	static final String WebLogUrl = "http://weblog.example/q.php";

	// ////////////////// SSPatcher Listener
	public static native String onCheckToBeUpdatedFile(String jsonData);

	public static native void onNotiDownloadStatus(int downloadFileIndex,
			int downloadTotalCount);

	public static native void onEventPopupClosed(boolean willBeLaunchOtherApp);

	public static native void onFirstTimeAppInstall();

	public static native void onPatchComplete();

	/**
	 * Set through the static setters and read later on the handler's thread by initPatcherInternal
	 * and showEventsInternal.
	 */
	static Activity mAct = null;
	static Application mApp = null;
	static CommonGLQueueMessage mQueueMessage;

	static String mCmsId = "";
	static String mAppId = "";
	static String mDnsPrefix = "";

	public static void setActivity(Activity act) {
		mAct = act;
	}

	public static void setApplication(Application app) {
		mApp = app;
	}

	public static void setQueueMessage(CommonGLQueueMessage q) {
		mQueueMessage = q;
	}

	public static String convertUrlToLocalPath(String url) {
		String ret = "";

		if (url.length() > 0) {
			ret = Uri.parse(url).getPath();
			ret = ret.substring(1).replace("/", "_");
		}

		return ret;
	}

	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what must be a Msg ordinal. ResumePatcher is sent from the queued file-check
			// runnable once native filtering has finished.
			Msg m = Msg.values()[msg.what];
			switch (m) {
			case InitPatcher:
				initPatcherInternal();
				break;
			case ShowEvents:
				showEventsInternal();
				break;
			case ResumePatcher:
				SSPatcher.inst().resumeOnCheckToBeUpdatedFileByGLThread();
				break;
			}
		}
	};

	enum Msg {
		InitPatcher, ResumePatcher, ShowEvents
	}

	public static void initPatcherInternal() {
		SSWebLog.inst().setServerUrl(WebLogUrl);

		SSPatcher patcher = SSPatcher.inst();
		patcher.setParentActivity(mAct);
		patcher.setApplication(mApp);
		patcher.setConfig("http://" + mDnsPrefix + "." + VersionUrl, mCmsId,
				mAppId);
		patcher.setShowSplashWindow(false);

		// 필요한 리스너들 세팅...
		// 실제로 이 레벨에서 필요한 리스너는 아래와 같다.
		patcher.setOnCheckToBeUpdatedFileByGLThreadListener(new SSPatcher.OnCheckToBeUpdatedFileByGLThreadListener() {
			@Override
			public boolean onCheck(final String jsonData,
					final String prevJsonData,
					final SSPatcher.DownloadList listToUpdate) {
				mQueueMessage.run(new Runnable() {
					@Override
					public void run() {
						// The native method returns a JSON array of objects with "url" and
						// "checksum" keys. A null or empty string adds nothing.
						String jsonToFiltered = onCheckToBeUpdatedFile(jsonData);

						if ((jsonToFiltered != null)
								&& (jsonToFiltered.length() > 0)) {
							try {
								JSONArray jaRoot = new JSONArray(
										jsonToFiltered);

								for (int i = 0; i < jaRoot.length(); i++) {
									JSONObject joElement = jaRoot
											.getJSONObject(i);
									if (joElement != null) {
										String url = joElement
												.optString("url");
										String checksum = joElement
												.optString("checksum");
										String localPath = convertUrlToLocalPath(url);

										listToUpdate.addDownloadElement(url,
												checksum, localPath, true);
									}
								}
							} catch (JSONException e) {
								// A parse error stops adding the remaining entries, but any
								// entries added before it stay in the list.
								e.printStackTrace();
							}
						}

						// Sent after every outcome, including empty output or a parse error, so
						// the patcher is resumed in every case.
						mHandler.sendEmptyMessage(Msg.ResumePatcher.ordinal());
					}
				});
				return true;
			}
		});

		patcher.setOnDownloadStatusListener(new SSPatcher.OnDownloadStatusListener() {
			@Override
			public void onDownloadStatus(final int downloadFileIndex,
					final int downloadTotalCount) {
				mQueueMessage.run(new Runnable() {
					@Override
					public void run() {
						onNotiDownloadStatus(downloadFileIndex, downloadTotalCount);
					}
				});
			}
		});

		patcher.setOnEventPopupClosedListener(new SSPatcher.OnEventPopupClosedListener() {
			@Override
			public void onClosed(final boolean willBeLaunchOtherApp) {
				mQueueMessage.run(new Runnable() {
					@Override
					public void run() {
						onEventPopupClosed(willBeLaunchOtherApp);
					}
				});
			}
		});

		patcher.setOnPatchCompleteListener(new SSPatcher.OnPatchCompleteListener() {
			@Override
			public void onComplete() {
				// The web log is flushed, using the batch count from the version config, before
				// native code is told the patch is complete.
				SSWebLog.inst().setActionLogCntPerOnce(
						SSPatcher.inst().getVersionConfig().appInfoActionLogCntPerOnce);
				SSWebLog.inst().sendLogToServer();

				mQueueMessage.run(new Runnable() {
					@Override
					public void run() {
						onPatchComplete();
					}
				});
			}
		});

		patcher.setOnFirstTimeAppInstallListener(new SSPatcher.OnFirstTimeAppInstallListener() {
			@Override
			public void onFirstTime() {
				mQueueMessage.run(new Runnable() {
					@Override
					public void run() {
						onFirstTimeAppInstall();
					}
				});
			}
		});

		patcher.startPatch();
	}

	/**
	 * Stores the ids first because initPatcherInternal reads them when the handler runs it.
	 */
	public static void initPatcher(String cmsId, String appId, String dnsPrefix) {
		mCmsId = cmsId;
		mAppId = appId;
		mDnsPrefix = dnsPrefix;
		mHandler.sendEmptyMessage(Msg.InitPatcher.ordinal());
	}

	/**
	 * These three helpers look up the same flattened name that convertUrlToLocalPath gave each
	 * download's local path.
	 */
	public static boolean isPatchFileExist(String url) {
		String path = convertUrlToLocalPath(url);
		return FileHelper.inst().checkFileExistInLocal(path);
	}

	public static String getPatchFilePath(String url) {
		String path = convertUrlToLocalPath(url);
		return FileHelper.inst().convertToLocalFilePath(path);
	}

	public static String getTextDataFromUrl(String url) {
		String path = convertUrlToLocalPath(url);
		return FileHelper.inst().readTextFileFromLocal(path);
	}

	public static String getListConfig() {
		return SSPatcher.inst().getListConfig().data;
	}

	/**
	 * Adds a full-size RelativeLayout over the activity's content frame for SSPatcher to fill. If
	 * checkEvents returns true, it replaces the popup-closed listener set at init with one that
	 * also removes the overlay before notifying native code. Otherwise the overlay is removed at
	 * once.
	 */
	public static void showEventsInternal() {
		final FrameLayout fl = (FrameLayout) mAct.getWindow().getDecorView()
				.findViewById(android.R.id.content);
		final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		final RelativeLayout rl = new RelativeLayout(mAct);
		rl.setLayoutParams(lp);
		fl.addView(rl);

		if (SSPatcher.inst().checkEvents(rl)) {
			SSPatcher.inst().setOnEventPopupClosedListener(
					new SSPatcher.OnEventPopupClosedListener() {
						@Override
						public void onClosed(final boolean willBeLaunchOtherApp) {
							fl.removeView(rl);
							mQueueMessage.run(new Runnable() {
								@Override
								public void run() {
									onEventPopupClosed(willBeLaunchOtherApp);
								}
							});
						}
					});
		} else {
			fl.removeView(rl);
		}
	}

	public static void showEvents() {
		mHandler.sendEmptyMessage(Msg.ShowEvents.ordinal());
	}

	/**
	 * Returns the lowercase hex MD5 of a readable regular file, or "" if the path fails those
	 * checks or any exception occurs.
	 */
	public static String calcMD5(String path) {
		String ret = "";

		File file = new File(path);
		if ((file.exists()) && (file.canRead()) && (file.isFile())) {

			FileInputStream fis = null;

			try {
				fis = new FileInputStream(path);
		        MessageDigest md = MessageDigest.getInstance("MD5");
		        DigestInputStream dis = new DigestInputStream(fis, md);
		        byte[] buffer = new byte[8192];
		        // reading through the stream feeds the digest
		        while (dis.read(buffer) != -1);
		        byte[] result = md.digest();
		        // The sign argument 1 makes the digest a positive number, and "%032x" restores
		        // leading zero bytes as zero digits, so the result is always 32 characters long.
		        ret = String.format("%032x", new BigInteger(1, result));
			} catch (Exception e) {
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e) {}
			}
		}

		return ret;
	}
}
