package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The event log's queue: one row per log, its JSON text in _data and 'queueing' or 'sending' in
 * _status.
 */
public class SSWebLogDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ssweblog.db";
	private static final int DB_VERSION = 1;

	public SSWebLogDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static String getTableName() {
		return "weblog";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + getTableName() + " (_status TEXT, _data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
