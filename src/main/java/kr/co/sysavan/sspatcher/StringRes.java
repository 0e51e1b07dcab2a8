package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 시스템에 설정한 언어에 따라 다른 문자열을 출력할 수 있게하는 기능
 */
public class StringRes {
	/**
	 * Shared instances built at class load. Each subclass overrides the strings for its language.
	 */
	static StringRes _default = new StringRes();	// en
	static StringRes _ja = new StringRes_ja();
	static StringRes _ko = new StringRes_ko();
	static StringRes _zh = new StringRes_zh();

	/**
	 * Chooses by the configuration locale's language, ignoring case. Every zh locale shares _zh,
	 * and any language other than ja, ko or zh gets English.
	 */
	public static StringRes getStrings(Context context)
	{
		Configuration conf = context.getResources().getConfiguration();
		String lang = conf.locale.getLanguage();
		StringRes ret = _default;
		if ("ja".equalsIgnoreCase(lang)) ret = _ja;
		else if ("ko".equalsIgnoreCase(lang)) ret = _ko;
		else if ("zh".equalsIgnoreCase(lang)) ret = _zh;
		return ret;
	}

	/**
	 * Protected, so only subclasses and this package can create instances.
	 */
	protected StringRes() {}

	/** 네트워크 Airplane Mode (비행기모드) 입니다 */
	public String network_airplane() { return "Update cannot process on [Airplane Mode]."; }
	
	/** 네트워크 안됨 */
	public String network_not_available() { return "Update cannot process without network connections."; }
	
	/** 네트워크 Timeout */
	public String network_timeout() { return "Update cannot process while the network connection is unstable."; }
	
	/** 파일 다운로드 실패 */
	public String network_file_not_downloaded() { return "Cannot download the file."; }

	/** File invalid */
	public String network_file_invalid() { return "Update files are not found."; }
	
	/** 업데이트 정보 Loading중 */
	public String check_update() { return "Checking the update list."; }
	
	/** 업데이트 중 */
	public String patcher_updating_now() { return "Loading..."; }

	/** 서버 연결 실패 */
	public String fatal_failed_to_connect_to_server() { return "Connection to server failed. Downloading file list at least once after initial installing is required."
			+ " Please check internet connection before running this app again."; }
	
	/** fatal error dialog titles */
	public String fatal_dlg_title() { return "Notice"; }
	
	/** error dialog titles */
	public String notice_dlg_title() { return "Notice"; }
	
	/** OK버튼 */
	public String dlg_confirm() { return "Ok"; }
	
	/** UPDATE버튼 */
	public String dlg_update() { return "Update"; }
	
	/** CANCEL 버튼 */
	public String dlg_cancel() { return "Cancel"; }
}
