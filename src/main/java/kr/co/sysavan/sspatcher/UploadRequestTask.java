/*
 * setParam must come before execute, because the task reads the URL, body and handler only when it
 * runs on the executor's thread.
 */
package kr.co.sysavan.sspatcher;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicHttpResponse;

/**
 * POSTs a JSON text to a URL on an executor and hands the response to the handler, or null when
 * the request fails.
 */
public class UploadRequestTask {
	private static final int TIMEOUT_MS = 15000;

	private String mUrl;
	private String mData;
	private ResponseHandler<Boolean> mHandler;

	public void setParam(String url, String data, ResponseHandler<Boolean> handler) {
		mUrl = url;
		mData = data;
		mHandler = handler;
	}

	public void execute(Executor executor, Long... params) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Stays null when connecting, sending or reading the status fails, and the handler
				// receives that null.
				HttpResponse res = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(mData.getBytes("utf-8"));
					out.close();
					// Only the status code and message are kept; the response body is not read.
					res = new BasicHttpResponse(HttpVersion.HTTP_1_1, conn.getResponseCode(), conn.getResponseMessage());
					conn.disconnect();
				} catch (IOException e) {
					SSLog.d("ssweblog", String.format("upload failed : %s", e.getMessage()));
				}
				// The handler is called on every run, success or failure, and its own IOException
				// is only logged.
				try {
					mHandler.handleResponse(res);
				} catch (IOException e) {
					SSLog.d("ssweblog", String.format("upload handler failed : %s", e.getMessage()));
				}
			}
		});
	}
}
