/*
 * Tests the SSWebLog singleton. It stores each log as a row in a SQLite table, holding a status
 * and JSON data, and POSTs batches to the log server. Setup sets the per-send count to 0 and gives
 * the logger the application and the cms and app ids; the two sending tests raise the count to 1.
 * Sending tests route HTTP through the local proxy, and each test reads the table back through
 * rows().
 */
package kr.co.sysavan.sspatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendalix.ActionPainting.NativeCalls;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import patchserver.PatchServer;

@RunWith(RobolectricTestRunner.class)
public class SSWebLogTest {
	Application app;
	/**
	 * The same singleton serves every test, so setup re-applies its settings before each one.
	 */
	SSWebLog log = SSWebLog.inst();

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		log.setActionLogCntPerOnce(0);
		log.setDefaultInfo(app, "cms1", "app1");
	}

	private static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	// "_status _data" of each stored log
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		SQLiteDatabase db = new SSWebLogDBHelper(app).getReadableDatabase();
		// The table name comes from the helper. Each row is read as its status, a space, then its
		// data.
		Cursor c = db.rawQuery("SELECT _status, _data FROM " + SSWebLogDBHelper.getTableName(), null);
		while (c.moveToNext())
			rows.add(c.getString(0) + " " + c.getString(1));
		c.close();
		db.close();
		return rows;
	}

	@Test
	public void batchReachesServerAndItsRowsGo() throws Exception {
		PatchServer server = new PatchServer(new File("stubs/patchserver/sample"), 0);
		proxyTo(server.getPort());
		log.setActionLogCntPerOnce(1);
		log.addEventLog("stage_clear", "stage", 3);
		// Rows go once the server answers 200, so an empty table means the batch was sent; the
		// server stops only after that.
		NativeCalls.idleUntil(() -> rows().isEmpty());
		server.stop();

		// The server kept the POSTed body. It is a JSON object with cms_id and a log array whose
		// entries carry the event's fields, stage 3 here.
		JSONObject batch = new JSONObject(server.logs.get(0));
		assertEquals("cms1", batch.getString("cms_id"));
		assertEquals(3, batch.getJSONArray("log").getJSONObject(0).getInt("stage"));
	}

	@Test
	public void otherAnswerKeepsTheRows() throws Exception {
		HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		busy.createContext("/", ex -> {
			// Every request gets a 503 answer with no body.
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		busy.start();
		proxyTo(busy.getAddress().getPort());
		log.setActionLogCntPerOnce(1);
		log.addEventLog("stage_clear");
		// While the batch is in flight the row is marked "sending". A non-200 answer puts it back
		// to "queueing", and the row is kept.
		assertTrue(rows().get(0).startsWith("sending "));
		NativeCalls.idleUntil(() -> rows().get(0).startsWith("queueing "));
		busy.stop(0);
		assertEquals(1, rows().size());
	}

	@Test
	public void ubidIsQueuedOncePerInstall() {
		log.sendUBID();
		// The second call queues nothing more, so the table holds one ubid row.
		log.sendUBID();
		assertEquals(1, rows().size());
		assertTrue(rows().get(0).contains("\"event\":\"ubid\""));
	}

	@Test
	public void stringsFollowTheDeviceLanguage() {
		for (String[] c : Arrays.asList(new String[][] { { "en", "Cancel" }, { "ja", "キャンセル" }, { "ko", "취소" },
				{ "zh-rTW", "取消" }, { "fr", "Cancel" } })) {
			RuntimeEnvironment.setQualifiers(c[0]);
			assertEquals(c[1], StringRes.getStrings(app).dlg_cancel());
		}
	}
}
