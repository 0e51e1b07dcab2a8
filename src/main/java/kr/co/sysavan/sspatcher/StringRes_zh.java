/*
 * Chinese texts for the patcher's progress, error and dialog messages. The notice and fatal dialog
 * titles share one word.
 */
package kr.co.sysavan.sspatcher;

/** 中文 */
public class StringRes_zh extends StringRes {
	@Override public String network_airplane() { return "飞行模式下无法更新。"; }
	@Override public String network_not_available() { return "没有网络连接，无法更新。"; }
	@Override public String network_timeout() { return "网络连接不稳定，无法更新。"; }
	@Override public String network_file_not_downloaded() { return "无法下载文件。"; }
	@Override public String network_file_invalid() { return "更新文件无效。"; }
	@Override public String check_update() { return "正在检查更新列表。"; }
	/**
	 * Shown while the chosen files download; check_update is shown during the list check before
	 * that.
	 */
	@Override public String patcher_updating_now() { return "加载中..."; }
	/**
	 * Its confirm finishes the activity: the message asks for a connection check and a restart,
	 * since one file list download is required after installing.
	 */
	@Override public String fatal_failed_to_connect_to_server() { return "连接服务器失败。安装后至少需要下载一次文件列表。"
			+ " 请检查网络连接后重新运行本应用。"; }
	@Override public String fatal_dlg_title() { return "提示"; }
	@Override public String notice_dlg_title() { return "提示"; }
	@Override public String dlg_confirm() { return "确定"; }
	@Override public String dlg_update() { return "更新"; }
	@Override public String dlg_cancel() { return "取消"; }
}
