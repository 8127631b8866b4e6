/*
 * Routes each HTTP exchange by its path. Paths under files/ and the share path get bytes from
 * Store.file and Store.sharePage, or a 404 when those return null. Every other path goes to
 * Store.handle, whose JSON is sent with 200, or with 404 and a BAD_REQUEST answer when it returns
 * null. Before routing, read merges query, then form or multipart fields, and the token header
 * into one Store.Request, so a body field overwrites a query field of the same name. Requests run
 * on four daemon threads, and Store's synchronized methods keep them apart. Any exception becomes
 * a 500 carrying its text, and the exchange is always closed.
 */
package com.talmeria.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Stand-in for the app's own server: a small HTTP server on localhost (the JDK's
 * com.sun.net.httpserver) that answers every request of the app from its stored data (Store)
 * and serves the files its answers point at. GET and POST are alike; parameters come from the
 * query, a form body or multipart parts, the session from the "token" header.
 * <p>
 * A test starts it in-process with {@code int port = LocalServer.start(0);}, points the app at it
 * with {@code Config.setBaseUrl("http://localhost:" + port + "/")} and ends it with
 * {@code LocalServer.stop()}. README's command runs {@link #main} on a given port.
 */
public final class LocalServer {

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static final Pattern PART_TYPE = Pattern.compile("(?im)^Content-Type:\\s*([^;\\s]+)");

	private static HttpServer server;
	private static ExecutorService executor;

	private LocalServer() {
	}

	/**
	 * Starts a server with fresh seed data on port (0: any free port) of localhost, ending the
	 * one started before; returns the port.
	 */
	public static synchronized int start(int port) throws IOException {
		stop();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		int bound = server.getAddress().getPort();
		final Store store;
		try {
			store = new Store("http://localhost:" + bound + "/");
		} catch (Exception e) {
			server.stop(0);
			server = null;
			throw new IOException("seed data unreadable", e);
		}
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(store, exchange);
			}
		});
		executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "local-server");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.start();
		return bound;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** Runs the server on the port given (default 8080) until the process is ended. */
	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Local server: http://localhost:" + port + "/");
	}

	private static void answer(Store store, HttpExchange exchange) throws IOException {
		try {
			Store.Request r = read(exchange);
			String route = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
			Store.Content file = null;
			if (route.startsWith("files/")) {
				file = store.file(route, r);
			} else if (route.equals("share")) {
				file = store.sharePage(r.get("id"));
			} else {
				JSONObject answer = store.handle(route, r);
				int status = 200;
				if (answer == null) {
					answer = Store.answer(Store.BAD_REQUEST, "没有这个接口", null);
					status = 404;
				} else if (route.startsWith("attention/add") || route.startsWith("attention/delete")
						|| route.startsWith("praise/add") || route.startsWith("praise/delete") || route.startsWith("device/")) {
					// their handlers read only the status: a refusal there must not be a 2xx
					status = Store.status(answer.getInt("code"));
				}
				send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (file == null) {
				send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, file.type, file.data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Store.Request read(HttpExchange exchange) throws IOException {
		Store.Request r = new Store.Request();
		form(exchange.getRequestURI().getRawQuery(), r);
		byte[] body = Store.readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/") && boundary.find()) {
			multipart(body, boundary.group(1), r);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), r);
		}
		r.token = exchange.getRequestHeaders().getFirst("token");
		return r;
	}

	private static void form(String text, Store.Request r) throws UnsupportedEncodingException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				r.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Text parts are read as UTF-8; parts with a file name are kept as files. */
	private static void multipart(byte[] body, String boundary, Store.Request r) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, blank, start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				return;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headersEnd + blank.length, Math.max(headersEnd + blank.length, next - 2));
			Matcher name = NAME.matcher(headers);
			Matcher fileName = FILE_NAME.matcher(headers);
			if (name.find()) {
				if (fileName.find()) {
					Store.Upload upload = new Store.Upload();
					upload.fileName = fileName.group(1);
					Matcher partType = PART_TYPE.matcher(headers);
					upload.contentType = partType.find() ? partType.group(1) : null;
					upload.data = data;
					r.files.put(name.group(1), upload);
				} else {
					r.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
