/*
 * Stand-in for the game's patch server and log server, which are not part of this project. It
 * serves the files of a folder by path, whatever the host, and takes the log batches POSTed to
 * /q.php: it prints each, keeps it in logs and answers 200. The code's hosts reach it through the
 * JVM's http.proxyHost/http.proxyPort settings pointed at 127.0.0.1.
 *
 * Run alone: java stubs/patchserver/PatchServer.java stubs/patchserver/sample 8080
 */
package patchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PatchServer {
	public final List<String> logs = new CopyOnWriteArrayList<String>();
	private final HttpServer mServer;

	/** port 0 takes a free one */
	public PatchServer(final File root, int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				byte[] body = new byte[0];
				int status = 404;
				if ("POST".equals(ex.getRequestMethod()) && "/q.php".equals(path)) {
					String log = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					System.out.println("log server: " + log);
					logs.add(log);
					status = 200;
				} else {
					File file = new File(root, path);
					if (file.isFile()) {
						body = Files.readAllBytes(file.toPath());
						status = 200;
					}
				}
				ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		PatchServer server = new PatchServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("patch server on 127.0.0.1:" + server.getPort());
	}
}
