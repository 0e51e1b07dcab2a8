/*
 * Korean texts for the patcher's progress, error and dialog messages. The notice and fatal dialog
 * titles are the same word.
 */
package kr.co.sysavan.sspatcher;

/** 한국어 */
public class StringRes_ko extends StringRes {
	@Override public String network_airplane() { return "비행기 모드에서는 업데이트할 수 없습니다."; }
	@Override public String network_not_available() { return "네트워크에 연결되어 있지 않아 업데이트할 수 없습니다."; }
	/**
	 * The patcher also shows this message when the version config or list cannot be parsed, not
	 * only on timeouts.
	 */
	@Override public String network_timeout() { return "네트워크 연결이 불안정하여 업데이트할 수 없습니다."; }
	@Override public String network_file_not_downloaded() { return "파일을 다운로드할 수 없습니다."; }
	@Override public String network_file_invalid() { return "업데이트 파일이 올바르지 않습니다."; }
	@Override public String check_update() { return "업데이트 목록을 확인하고 있습니다."; }
	@Override public String patcher_updating_now() { return "업데이트 중입니다..."; }
	/**
	 * Shown when no list was ever stored: it asks the user to check the connection and launch
	 * again, since the file list must be received once after installing.
	 */
	@Override public String fatal_failed_to_connect_to_server() { return "서버에 연결하지 못했습니다. 설치 후 처음 한 번은 파일 목록을 받아야 합니다."
			+ " 인터넷 연결을 확인한 뒤 다시 실행해 주세요."; }
	@Override public String fatal_dlg_title() { return "알림"; }
	@Override public String notice_dlg_title() { return "알림"; }
	@Override public String dlg_confirm() { return "확인"; }
	@Override public String dlg_update() { return "업데이트"; }
	@Override public String dlg_cancel() { return "취소"; }
}
