/*
 * Local HTTP server for tests: every request to any path gets the same byte array, starting at the
 * offset in its RANGE header unless ignoreRange is set, with 416 past the end and 206 for partial
 * content. idleUntil lets tests wait on background work while running Robolectric's main looper.
 */
package org.xy.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** 测试用: 在127.0.0.1上提供下载, 记录每个请求的RANGE头 */
public class TestServer {
	/**
	 * Holds the text "null" for requests without RANGE; the handler thread writes while tests
	 * read, hence a copy-on-write list.
	 */
	public final List<String> ranges = new CopyOnWriteArrayList<String>();
	/** 为true时不理会RANGE, 总是发出整个文件 */
	public boolean ignoreRange = false;
	/** 大于0时只发出这么多字节就断开连接 */
	public int cutAfter = 0;
	private final HttpServer server;

	public TestServer(final byte[] bytes) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("RANGE");
			ranges.add(String.valueOf(range));
			// Strips all non-digits, so bytes=5000- parses to 5000.
			int from = range == null || ignoreRange ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			if (from >= bytes.length) {
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			// A length of 0 selects chunked transfer, which is used when the body will be cut
			// short.
			exchange.sendResponseHeaders(from == 0 ? 200 : 206, cutAfter > 0 ? 0 : bytes.length - from);
			OutputStream out = exchange.getResponseBody();
			if (cutAfter > 0) {
				out.write(bytes, from, cutAfter);
				out.flush();
				// Throwing after the flush drops the connection mid-body, so the client sees a
				// truncated download.
				throw new IOException("cut");
			}
			out.write(bytes, from, bytes.length - from);
			out.close();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/** 等待后台线程, 期间执行主线程的消息 */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 seconds, idling the main looper each round so
		// posted callbacks run.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
