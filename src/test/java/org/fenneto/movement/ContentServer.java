/*
 * Serves an in-memory map from request path to bytes over the JDK's HTTP server on localhost, at a
 * port the system picks. The constructor starts the server and sets the system property
 * org.fenneto.movement.link to its root URL, which is how the app under test finds it. content
 * stores a file under /release/1.0/, and put stores one at any path. Every request increments
 * mRequests, and a path with no bytes, or with null bytes, answers 404 with no body.
 */
package org.fenneto.movement;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The content server on a free loopback port; Downloader is pointed at it. Unknown paths answer 404. */
public class ContentServer implements AutoCloseable {
	private final Map<String, byte[]> mFiles = new HashMap<>();
	private final HttpServer mServer;
	/**
	 * Counts every request, found or not.
	 */
	public int mRequests;

	public ContentServer() throws IOException {
		// Port 0 lets the system choose a free port; backlog 0 takes the default.
		mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		mServer.createContext("/", exchange -> {
			mRequests++;
			byte[] body = mFiles.get(exchange.getRequestURI().getPath());
			// A length of -1 tells the server that no body follows.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		mServer.start();
		System.setProperty("org.fenneto.movement.link", url("/"));
	}

	public String url(String path) {
		return "http://localhost:" + mServer.getAddress().getPort() + path;
	}

	/** A content file, at the path Downloader asks for. */
	public ContentServer content(String file, String text) {
		// Null text stores null, which the handler answers with 404, so a test can take a file
		// away mid-run.
		return put("/release/1.0/" + file, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
	}

	public ContentServer put(String path, byte[] body) {
		mFiles.put(path, body);
		return this;
	}

	@Override
	public void close() {
		// Stops at once, without waiting for open exchanges.
		mServer.stop(0);
	}
}
