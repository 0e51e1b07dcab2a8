/*
 * Japanese texts for the patcher's progress, error and dialog messages. The notice and fatal
 * dialog titles return the same text.
 */
package kr.co.sysavan.sspatcher;

/** 日本語 */
public class StringRes_ja extends StringRes {
	/**
	 * Shown when there is no network and airplane mode is on; otherwise network_not_available is
	 * shown.
	 */
	@Override public String network_airplane() { return "機内モードではアップデートできません。"; }
	@Override public String network_not_available() { return "ネットワークに接続されていないため、アップデートできません。"; }
	@Override public String network_timeout() { return "ネットワーク接続が不安定なため、アップデートできません。"; }
	@Override public String network_file_not_downloaded() { return "ファイルをダウンロードできません。"; }
	@Override public String network_file_invalid() { return "アップデートファイルが正しくありません。"; }
	@Override public String check_update() { return "アップデートリストを確認しています。"; }
	@Override public String patcher_updating_now() { return "ロード中..."; }
	/**
	 * Shown when the first check fails with no stored list: a file list must be received once
	 * after installing, so the user is asked to check the connection and start again.
	 */
	@Override public String fatal_failed_to_connect_to_server() { return "サーバーに接続できませんでした。インストール後、最初に一度ファイルリストを受け取る必要があります。"
			+ " インターネット接続を確認してから、もう一度起動してください。"; }
	@Override public String fatal_dlg_title() { return "お知らせ"; }
	@Override public String notice_dlg_title() { return "お知らせ"; }
	@Override public String dlg_confirm() { return "OK"; }
	@Override public String dlg_update() { return "アップデート"; }
	@Override public String dlg_cancel() { return "キャンセル"; }
}
