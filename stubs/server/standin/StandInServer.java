/*
 * Stand-in for every server the code names: one in-process server on 127.0.0.1, HTTP on 80 and
 * HTTPS on 443. The JVM reaches it through settings (a hosts file and a trust store, see pom.xml),
 * so the code's URLs stay as they are. It keeps what a run creates in memory, prints each request
 * on one line, and answers unknown paths with 404. Each part's endpoints are in a class of their own.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class StandInServer implements HttpHandler {

	/** One endpoint: answers a request. */
	public interface Endpoint {
		Reply handle(Request request) throws Exception;
	}

	public static class Request {
		public String method;
		public String host;
		public String path;
		public String body;
		/** Whether it came over HTTPS. */
		public boolean secure;
		/** Query and form parameters. */
		public final Map<String, String> params = new LinkedHashMap<String, String>();

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	public static class Reply {
		final int status;
		final String contentType;
		final byte[] body;

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply json(JSONObject json) {
			return json(200, json);
		}

		public static Reply json(int status, JSONObject json) {
			return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		public static Reply text(int status, String contentType, String text) {
			return new Reply(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static StandInServer instance;
	private static volatile String lastCode;

	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	/** host + path -> the last request there */
	private final Map<String, Request> lastRequests = new HashMap<String, Request>();

	/** Starts the server once for the run and gives it back. */
	public static synchronized StandInServer start() throws Exception {
		if (instance == null) {
			StandInServer server = new StandInServer();
			DenaEndpoints.register(server);
			StatisticsEndpoints.register(server);
			GiftEndpoints.register(server);
			AccountEndpoints.register(server);
			MenuEndpoints.register(server);
			PassportEndpoints.register(server);
			GameServerEndpoints.register(server);
			PaymentEndpoints.register(server);
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer s : new HttpServer[] {http, https}) {
				s.createContext("/", server);
				s.setExecutor(Executors.newCachedThreadPool());
				s.start();
			}
			instance = server;
		}
		return instance;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "standin".toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"));
		keys.load(in, password);
		in.close();
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	/** Serves path on host (e.g. "pay.game.example", "/interface/pay/paytype"); gives back the endpoint it replaces. */
	public synchronized Endpoint route(String host, String path, Endpoint endpoint) {
		return endpoints.put(host + path, endpoint);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.secure = exchange instanceof HttpsExchange;
		request.host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		request.path = exchange.getRequestURI().getRawPath();
		request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		parse(exchange.getRequestURI().getRawQuery(), request.params);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			parse(request.body, request.params);
		}
		System.out.println("stand-in: " + request.method + " " + request.host + request.path + " " + request.params
				+ (request.params.isEmpty() && request.body.length() > 0 ? " " + request.body : ""));
		Endpoint endpoint;
		synchronized (this) {
			endpoint = endpoints.get(request.host + request.path);
			lastRequests.put(request.host + request.path, request);
		}
		Reply reply;
		try {
			reply = endpoint == null ? Reply.text(404, "text/plain", "not found") : endpoint.handle(request);
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text(500, "text/plain", String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private static void parse(String query, Map<String, String> params) throws IOException {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** Prints a code that the user reads (an SMS code, a captcha's answer) and keeps it as the last one. */
	static void show(String what, String code) {
		System.out.println("stand-in: " + what + ": " + code);
		lastCode = code;
	}

	/** The last request to path on host, or null. */
	public static Request last(String host, String path) {
		synchronized (instance) {
			return instance.lastRequests.get(host + path);
		}
	}

	/** The last code shown. */
	public static String lastCode() {
		return lastCode;
	}

	/** A data file of stubs/data, as text. */
	static String data(String name) throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs/data", name)), StandardCharsets.UTF_8);
	}

	/** The MD5 of the text, in lower-case hex, as the code signs its requests. */
	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
