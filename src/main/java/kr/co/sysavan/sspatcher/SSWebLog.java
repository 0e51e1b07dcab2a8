/*
 * Queues analytics events as JSON rows in a local SQLite table and uploads them in batches to an
 * HTTP endpoint, along with device and app metadata. A lazily created singleton holds identity set
 * by setDefaultInfo, which must run first: sendLogToServer returns at once while mDB is null, and
 * sendUBID and getNetworkMode read mApp. Event calls build a JSON record and addLog turns it into
 * an INSERT on a static pending list. sendLogToServer writes that list to the database, then may
 * read up to 50 rows, mark them sending and hand them to a background upload. That upload's
 * handler deletes the rows or re-queues them under the singleton's lock.
 */
package kr.co.sysavan.sspatcher;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSWebLog {
    /**
     * Name of the file holding the device id. getUDID keeps one copy of it under the app's files
     * directory and one under external storage, each in the folder below.
     */
    private static final String UDID_FILE_NAME = "sspatcheruid";
    private static final String EXTERNAL_COMMON_PATH = "sysavan/.common";

    public static enum NetworkMode {
        None,
        Airplane,
        Wifi,
        ThreeG
    }

    /**
     * Created on first inst() call. The synchronized instance methods and the upload response
     * handler all lock on this one object.
     */
    private static SSWebLog mInst = null;
    /**
     * Once getUDID(Context) has resolved an id, it returns this cached value without touching the
     * files again.
     */
    private static String gUniqueDeviceId = null;
    /**
     * INSERT statements not yet applied. addLog appends to it, and processPendingLogs empties it
     * except for statements that failed, which are retried on the next pass.
     */
    static List<String> sPendingQueries = new ArrayList<String>();

    /**
     * Returns the caller's guess only while mIsInvalidVariant is set, and otherwise the variant
     * chosen in setDefaultInfo.
     */
    public synchronized String getVariant(String guess) {
	return mIsInvalidVariant ? guess : mVariant;
    }

    public static SSWebLog inst()
    {
        if (mInst == null)
            mInst = new SSWebLog();
        return mInst;
    }

    /**
     * Uses local time with zero-padded fields. Calendar months start at zero, so MONTH 2 (March)
     * is written as 03. If formatting throws, it returns an empty string.
     */
    public static String getStringTime()
    {
        String strTime = "";
        try {
            Calendar c = Calendar.getInstance();
            strTime = String.format("%04d-%02d-%02d %02d:%02d:%02d",
                                    c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return strTime;
    }

    private Application mApp = null;
    private String mCMSId = "";
    private String mAppId = "";
    /**
     * Default upload endpoint; setServerUrl replaces it.
     */
    private String mUrl = "http://weblog.example/q.php";
    /**
     * Minimum number of stored rows before an upload starts. At the default of 0 no upload is
     * attempted, but rows are still written to the table.
     */
    private int mActionLogCntPerOnce = 0;
    private String mAppVer = "";
    /**
     * Stays null until setDefaultInfo. Until then, logs stay in sPendingQueries and are not
     * inserted.
     */
    private SSWebLogDBHelper mDB = null;

    private String mDeviceId = "";
    private String mLangCode = "";			// 2 letters lowercase
    private String mTimeZone = "";			// string offset seconds
    private String mOs = "";
    private String mOsVer = "";
    private String mDeviceName = "";		// eg. ipad2
    private String mDeviceModelName = "";	// eg. iPad, iPhone, Galaxy Tab 10.6
    private String mVariant = "";
    private String mCountryCode = "";	// 2 letters lowercase
    private boolean mIsInvalidVariant = false;
    
    public synchronized void setServerUrl(String url)
    {
        this.mUrl = url;
    }

    /**
     * Queues a one-time "ubid" event, guarded by a private preference flag. The flag is committed
     * once addLog returns, so it means the event was queued, not that it reached the server.
     */
    public synchronized void sendUBID()
    {
        SharedPreferences pref = mApp.getSharedPreferences("ssweblog", Context.MODE_PRIVATE);
        boolean sentUbid = pref.getBoolean("sent_ubid", false);
        if (!sentUbid)
        {
            addEventLog("ubid");
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("sent_ubid", true);
            edit.commit();
        }
    }

    /**
     * Builds {"event","time"} and passes the text to addLog. If the JSON cannot be built, the
     * event is logged as invalid and dropped.
     */
    public void addEventLog(String eventId)
    {
        try {
            JSONObject jo = new JSONObject();
            jo.put("event", eventId);
            jo.put("time", getStringTime());
            addLog(jo.toString());
        }
        catch (JSONException e)
        {
            SSLog.d("ssweblog", String.format("invalid json : event_id(%s)", eventId));
            return;
        }
    }

    /**
     * Same as the one-field form plus one extra pair. JSONObject.put with a null value leaves the
     * key out, and a null key or non-finite number takes the drop path.
     */
    public void addEventLog(String eventId, String key, Object value)
    {
        try {
            JSONObject jo = new JSONObject();
            jo.put("event", eventId);
            jo.put("time", getStringTime());
            jo.put(key, value);
            addLog(jo.toString());
        }
        catch (JSONException e)
        {
            SSLog.d("ssweblog", String.format("invalid json : event_id(%s)", eventId));
            return;
        }
    }

    /**
     * When key2 equals key1, the second value replaces the first.
     */
    public void addEventLog(String eventId, String key1, Object value1, String key2, Object value2)
    {
        try {
            JSONObject jo = new JSONObject();
            jo.put("event", eventId);
            jo.put("time", getStringTime());
            jo.put(key1, value1);
            jo.put(key2, value2);
            addLog(jo.toString());
        }
        catch (JSONException e)
        {
            SSLog.d("ssweblog", String.format("invalid json : event_id(%s)", eventId));
            return;
        }
    }

    /**
     * Each record is stored with _status 'queueing' and then an upload attempt follows. For
     * example, it's becomes it''s inside the statement.
     */
    public synchronized void addLog(String data)
    {
        // single quotes are doubled so the data stays inside the SQL string literal
        String query = String.format("INSERT INTO %s (_status, _data) VALUES ('queueing', '%s')", SSWebLogDBHelper.getTableName(), String.valueOf(data).replace("'", "''"));
        sPendingQueries.add(query);
        sendLogToServer();
    }

    /**
     * Runs each queued statement in order, opening and closing a writable database for every one.
     */
    public synchronized void processPendingLogs()
    {
        // Statements that fail go to this list, so that only they replace the list's contents
        // after the loop.
        List<String> newFailedQueries = new ArrayList<String>();
        for (int i = 0; i < sPendingQueries.size(); i++)
        {
            String query = sPendingQueries.get(i);
            SSLog.d("ssweblog", String.format("insert :%s", query));
            try {
                SQLiteDatabase db = mDB.getWritableDatabase();
                db.execSQL(query);
                db.close();
            }
            catch (SQLiteException e)
            {
                newFailedQueries.add(query);
                SSLog.d("ssweblog", String.format("addLog - SQLiteException : %s", e.getMessage()));
            }
            catch (Exception e)
            {
                newFailedQueries.add(query);
                SSLog.d("ssweblog", String.format("addLog - Exception : %s", e.getMessage()));
            }
        }
        sPendingQueries.clear();
        sPendingQueries.addAll(newFailedQueries);
    }

    /**
     * Allows one upload at a time. It is set before rows are read, then cleared on every early
     * return, on JSON or SQLite errors, and in the response handler.
     */
    boolean bSending = false;
    public synchronized void sendLogToServer()
    {
        if (null == mDB)
            return;

        // Pending inserts are flushed even when uploads are disabled or offline, so records reach
        // the table either way.
        processPendingLogs();

        NetworkMode mode = getNetworkMode();

        // Stops when uploading is disabled, there is no usable network, or a batch is already in
        // flight.
        if (mActionLogCntPerOnce == 0
                || mode == NetworkMode.None || mode == NetworkMode.Airplane
                || bSending)
            return;

        bSending = true;
        // Reads the oldest 50 rows by rowid, whatever their _status.
        String query = String.format("SELECT _rowid_, _data FROM %s ORDER BY _rowid_ ASC LIMIT 50", SSWebLogDBHelper.getTableName());
        try {
            SQLiteDatabase db = mDB.getReadableDatabase();
            Cursor cr = db.rawQuery(query, null);
            // Waits for more records when the batch is below the threshold. For example, with a
            // threshold of 10 and 7 rows stored, it returns and nothing is sent.
            if (cr.getCount() < mActionLogCntPerOnce)
            {
                bSending = false;
                cr.close();
                db.close();
                return;
            }

            // The rows are read in ascending rowid order, so the first and last ids bound the
            // range that the UPDATE and DELETE statements below act on.
            int _firstRowId = 0, _lastRowId = 0;

            cr.moveToFirst();
            try {
                // Request header fields; putOpt leaves out any field whose value is null.
                JSONObject jo = new JSONObject();
                jo.putOpt("id", mDeviceId);
                jo.putOpt("cms_id", mCMSId);
                jo.putOpt("app_id", mAppId);
                jo.putOpt("lang", mLangCode);
                jo.putOpt("timezone", mTimeZone);
                jo.putOpt("os", mOs);
                jo.putOpt("device", mDeviceName);
                jo.putOpt("os_ver", mOsVer);
                jo.putOpt("app_ver", mAppVer);
                jo.putOpt("country", mCountryCode);
                jo.putOpt("variant", mVariant);
                JSONArray ja = new JSONArray();
                // The cursor advances with i, so the first and last iterations capture the range
                // ends. Each _data is parsed back into an object, so "log" holds objects rather
                // than strings. One unparsable row throws and abandons the whole batch before any
                // status change.
                for (int i = 0; i < cr.getCount(); i++, cr.moveToNext())
                {
                    String _data = cr.getString(1);
                    if (i == 0)
                        _firstRowId = cr.getInt(0);
                    if (i == cr.getCount() - 1)
                        _lastRowId = cr.getInt(0);

                    JSONObject log = new JSONObject(_data);
                    ja.put(log);
                }

                jo.putOpt("log", ja);
                // The rows are marked 'sending' before the request goes out. The handler then
                // either deletes them or sets them back to 'queueing'.
                String updateQuery = String.format("UPDATE %s SET _status = 'sending' WHERE _rowid_ >= %d and _rowid_ <= %d", SSWebLogDBHelper.getTableName(), _firstRowId, _lastRowId);
                SQLiteDatabase dbUpdate = mDB.getWritableDatabase();
                dbUpdate.execSQL(updateQuery);
                dbUpdate.close();

                String data = jo.toString();
                // Copies the range ends into locals that the anonymous handler can capture.
                int fRowId = _firstRowId, lRowId = _lastRowId;
                UploadRequestTask up = new UploadRequestTask();
                up.setParam(mUrl, data, new ResponseHandler<Boolean>()
                {
                    @Override
                    public Boolean handleResponse(HttpResponse res)
                            throws ClientProtocolException, IOException {
                        // A missing response counts as 404, so the batch is re-queued rather than
                        // deleted.
                        int statusCode = 404;
                        if (null != res)
                            statusCode = res.getStatusLine().getStatusCode();
                        String query;
                        // Only 200 and 206 count as success and delete the batch; any other status
                        // keeps the rows for a later attempt.
                        if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_PARTIAL)
                            query = String.format("DELETE FROM %s WHERE _rowid_ >= %d and _rowid_ <= %d", SSWebLogDBHelper.getTableName(), fRowId, lRowId);
                        else
                            query = String.format("UPDATE %s SET _status = 'queueing' WHERE _rowid_ >= %d and _rowid_ <= %d", SSWebLogDBHelper.getTableName(), fRowId, lRowId);
                        // Locks the singleton so this update and the clearing of bSending cannot
                        // interleave with the synchronized methods.
                        synchronized (SSWebLog.inst())
                        {
                            SQLiteDatabase dbUpdate2 = mDB.getWritableDatabase();
                            dbUpdate2.execSQL(query);
                            dbUpdate2.close();
                            bSending = false;
                        }
                        return null;
                    }
                });
                // Starts the upload on the executor from SSNetworkThreadExecutor with an empty
                // Long array; the outcome is handled only in the handler above.
                up.execute(SSNetworkThreadExecutor.inst(), new Long[0]);
            }
            catch (JSONException e)
            {
                // The rows were not yet marked 'sending', so releasing the flag is enough for a
                // later retry.
                bSending = false;
            }

            cr.close();
            db.close();
        }
        catch (SQLiteException e)
        {
            SSLog.d("ssweblog", String.format("sqliteexception in sendLogToServer : %s", e.getMessage()));
            bSending = false;
        }
    }

    /**
     * Changing the threshold triggers an immediate send attempt.
     */
    public synchronized void setActionLogCntPerOnce(int count)
    {
        this.mActionLogCntPerOnce = count;
        sendLogToServer();
    }

    // Application 정보 설정 관련
    public synchronized void setAppVer(String version)
    {
        this.mAppVer = version;
    }

    /**
     * With no variant given, the variant comes from the screen size in isPad.
     */
    public synchronized void setDefaultInfo(Application app, String cmsId, String appId)
    {
        this.setDefaultInfo(app, cmsId, appId, null);
    }

    /**
     * Order matters: FileHelper and the database are set up before getUDID, which reads mApp. The
     * time zone is the raw offset in seconds without daylight saving; UTC+9 gives 32400000 ms /
     * 1000 = "32400". A non-empty variant argument wins. Otherwise isPad chooses one, and a
     * warning is logged if an earlier call stored a different one.
     */
    public synchronized void setDefaultInfo(Application app, String cmsId, String appId, String variant)
    {
        mApp = app;
        mCMSId = cmsId;
        mAppId = appId;
        mAppVer = getVersionName(app);

        FileHelper.inst().setApplication(mApp);
        mDB = new SSWebLogDBHelper(mApp);

        // device info
        mDeviceId = getUDID();

        Locale locale = Locale.getDefault();
        mLangCode = locale.getLanguage().toLowerCase();
        mCountryCode = locale.getCountry().toLowerCase();
        TimeZone tz = TimeZone.getDefault();
        mTimeZone = String.valueOf(tz.getRawOffset() / 1000);
        mOs = "android";
        mOsVer = String.valueOf(Build.VERSION.RELEASE);
        mDeviceName = Build.DEVICE;
        mDeviceModelName = Build.MODEL;

        if (variant != null && !variant.equals(""))
        {
            mVariant = variant;
        }
        else
        {
            String variantStr = isPad(mApp) ? "galtab" : "gals";
            if (mVariant != null && !mVariant.equals("") && !mVariant.equals(variantStr))
            {
                Log.w("ssweblog", String.format("Previous Variant is %s and new Variant is %s. Check it!", mVariant, variantStr));
            }
            mVariant = variantStr;
        }

        // Mirrors the collected fields into mWebLogAppInfo. The device id and variant are not
        // copied.
        mWebLogAppInfo.appVer = mAppVer;
        mWebLogAppInfo.countryCode = mCountryCode;
        mWebLogAppInfo.langCode = mLangCode;
        mWebLogAppInfo.os = mOs;
        mWebLogAppInfo.osVer = mOsVer;
        mWebLogAppInfo.timeZone = mTimeZone;
        mWebLogAppInfo.device = mDeviceName;
        mWebLogAppInfo.deviceModel = mDeviceModelName;
    }

    /**
     * Plain holder for the metadata filled in by setDefaultInfo and exposed through getAppInfo.
     */
    public class WebLogAppInfo
    {
        public String appVer = "";
        public String langCode = "";			// 2 letters lowercase
        public String timeZone = "";			// string offset seconds
        public String os = "";
        public String osVer = "";
        public String countryCode = "";	// 2 letters lowercase
        public String device = "";		// eg. ipad2
        public String deviceModel = "";	// eg. iPad, iPhone, Galaxy Tab 10.6
    }

    /**
     * getAppInfo returns this same object each time, so holders see the values written by later
     * setDefaultInfo calls.
     */
    WebLogAppInfo mWebLogAppInfo = new WebLogAppInfo();
    public WebLogAppInfo getAppInfo()
    {
        return mWebLogAppInfo;
    }

    /**
     * Treats a diagonal of 6.9 inches or more as a tablet. For example, 1280 x 800 px at 160 dpi
     * gives 8 x 5 in, and sqrt(64 + 25) ≈ 9.43, so it counts as a tablet.
     */
    public static boolean isPad(Context context)
    {
        // 화면 대각선 길이(인치)로 태블릿 여부를 판단한다.
        boolean ret = false;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        // xdpi and ydpi are the physical densities per axis, so each axis is converted to inches
        // separately before the diagonal is taken.
        float widthDpi = dm.xdpi;
        float heightDpi = dm.ydpi;
        float widthInches = widthPixels / widthDpi;
        float heightInches = heightPixels / heightDpi;
        float diagonalInches = (float) Math.sqrt(((widthInches * widthInches) + (heightInches * heightInches)));
        if (diagonalInches >= 6.9f)
        {
            ret = true;
        }
        return ret;
    }

    public static synchronized String getVersionName(Context c)
    {
        // Falls back to "0.0" when the package lookup throws.
        String ret = "0.0";
        try {
            PackageManager pm = c.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
            ret = pi.versionName;
        }
        catch (Exception e) {
        }
        return ret;
    }

    public String getUDID()
    {
        // Needs mApp, which setDefaultInfo assigns before calling this.
        return SSWebLog.getUDID(mApp.getApplicationContext());
    }

    /**
     * The external copy wins; the internal copy is used only when no external one can be read.
     * Without either, a new id is made: a dash-free random UUID on SDKs below GINGERBREAD_MR1,
     * otherwise ANDROID_ID. Copies that are missing, or that differ from an external id, are then
     * written. For example, external "A" with no internal copy returns "A" and writes the internal
     * file.
     */
    public static synchronized String getUDID(Context c)
    {
        if (null != gUniqueDeviceId)
            return gUniqueDeviceId;

        File inFolder = new File(c.getFilesDir(), EXTERNAL_COMMON_PATH);
        File exFolder = new File(Environment.getExternalStorageDirectory(), EXTERNAL_COMMON_PATH);
        // mkdirs results are ignored; failures show up later as a null read or a failed write.
        inFolder.mkdirs();
        exFolder.mkdirs();

        File inFile = new File(inFolder, UDID_FILE_NAME);
        File exFile = new File(exFolder, UDID_FILE_NAME);

        String inUDID = readUDID(inFile);
        String exUDID = readUDID(exFile);

        boolean _writeExUDID = false;
        boolean _writeInUDID = false;
        String ret = null;
        if (null != exUDID)
        {
            ret = exUDID;
            if (!exUDID.equals(inUDID)) _writeInUDID = true;
        }
        else
        {
            ret = inUDID;
        }

        if (null == ret)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1)
                ret = UUID.randomUUID().toString().replace("-", "");
            else
                ret = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if (null == inUDID)
            _writeInUDID = true;
        if (null == exUDID)
            _writeExUDID = true;
        if (_writeInUDID)
            writeUDID(ret, inFile);
        if (_writeExUDID)
            writeUDID(ret, exFile);

        gUniqueDeviceId = ret;

        return ret;
    }

    /**
     * Reads the whole file in one read call and decodes it as UTF-8. Returns null when the file is
     * absent or reading throws.
     */
    private static String readUDID(File file) {
        String ret = null;
        if (file.exists())
        {
            FileInputStream fin = null;
            try
            {
                fin = new FileInputStream(file);
                int len = (int) file.length();
                byte[] bytes = new byte[len];
                fin.read(bytes);
                ret = new String(bytes, "utf-8");
            }
            catch (Exception e)
            {
                Log.e("sspatcher", "", e);
            }
            finally
            {
                if (null != fin)
                {
                    try {
                        fin.close();
                    } catch (IOException e) {}
                }
            }
        }
        return ret;
    }

    /**
     * Overwrites the file and returns true only when the write completes; getUDID ignores the
     * result.
     */
    private static boolean writeUDID(String udid, File file) {
        boolean ret = false;
        FileOutputStream fout = null;
        try
        {
            fout = new FileOutputStream(file);
            fout.write(udid.getBytes("utf-8"));
            ret = true;
        }
        catch (Exception e)
        {
            Log.e("sspatcher", "", e);
        }
        finally
        {
            if (null != fout)
            {
                try {
                    fout.close();
                } catch (IOException e) {}
            }
        }

        return ret;
    }

    @Deprecated
    public String getUniqueDeviceIdOld()
    {
        Context c = mApp.getApplicationContext();
        return getUniqueDeviceIdOld(c);
    }

    /**
     * Joins the telephony device id, the SIM serial and the Wi-Fi MAC (or ANDROID_ID when there is
     * no MAC) with "_". A null part becomes the text "null". It returns "" when either system
     * service is missing or any exception is thrown.
     */
    @Deprecated
    public static String getUniqueDeviceIdOld(Context c)
    {
        String uniqueDeviceId = "";

        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String tmDevice = "";
                String androidId = "";
                String tmSerial = "";

                tmDevice = "" + tm.getDeviceId();
                androidId = "";
                tmSerial = "" + tm.getSimSerialNumber();

                WifiManager wm = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
                if (null != wm)
                {
                    try {
                        WifiInfo wi = wm.getConnectionInfo();
                        if (null != wi) androidId = wi.getMacAddress();
                    }
                    catch (SecurityException e)
                    {}
                    finally
                    {
                        // Runs in finally so the ANDROID_ID fallback also applies after a
                        // swallowed SecurityException.
                        if ((null == androidId) || ("".equals(androidId)))
                            androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                    uniqueDeviceId = tmDevice + "_" + tmSerial + "_" + androidId;
                }
            }
        } catch (Exception e) {
        }

        return uniqueDeviceId;
    }

    /**
     * Wi-Fi maps to Wifi, and mobile with a known subtype maps to ThreeG whatever the generation.
     * Any other active type, no active network or a missing system service gives None. Requires
     * mApp to be set.
     */
    public NetworkMode getNetworkMode()
    {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);

        NetworkMode mode = NetworkMode.None;

        if (null == cm || null == tm)
            return mode;

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (null == activeNetworkInfo)
            return mode;

        int type = activeNetworkInfo.getType();
        int subType = activeNetworkInfo.getSubtype();

        if (type == ConnectivityManager.TYPE_WIFI)
            mode = NetworkMode.Wifi;
        else if (type == ConnectivityManager.TYPE_MOBILE && subType != TelephonyManager.NETWORK_TYPE_UNKNOWN)
            mode = NetworkMode.ThreeG;

        return mode;
    }
}
