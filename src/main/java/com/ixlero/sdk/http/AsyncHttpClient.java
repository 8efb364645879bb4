/*
 * Each get or post wraps its URL and optional body in a Request, calls the handler's start, and
 * submits the Request to a shared cached pool. A Request opens one HttpURLConnection, posts the
 * form body when there is one, collects the status, headers and body text, and hands them with any
 * error to the handler. Requests from the get that takes a context are filed under that context so
 * that cancelRequests can stop them together. post never records a context, so a post cannot be
 * cancelled this way.
 */
package com.ixlero.sdk.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Asynchronous HTTP over HttpURLConnection. Requests run on a thread pool; the handler's callbacks
 * run on the thread that created the handler. A null handler is allowed and hears nothing.
 */
public class AsyncHttpClient {

	/**
	 * Static, so every client instance shares the same threads, which are created as demand grows.
	 */
	private static final ExecutorService threadPool = Executors.newCachedThreadPool();

	/**
	 * Weak keys let an activity be collected even if its requests are never cancelled; access is
	 * synchronized on the map itself.
	 */
	private final Map<Context, List<Request>> requestMap = new WeakHashMap<Context, List<Request>>();

	public static String getUrlWithQueryString(String url, RequestParams params) {
		if (params != null) {
			String query = params.toString();
			if (query.length() > 0) {
				// Example: "a/b" becomes "a/b?" plus the query, and "a/b?y=2" becomes "a/b?y=2&"
				// plus it; an empty query leaves the URL as it is.
				url += (url.contains("?") ? "&" : "?") + query;
			}
		}
		return url;
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		get(null, url, params, responseHandler);
	}

	public void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// A null body marks the request as a GET when it runs.
		send(context, new Request(getUrlWithQueryString(url, params), null, responseHandler));
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// An empty body rather than null, so a post without params still goes out as POST.
		send(null, new Request(url, params == null ? "" : params.toString(), responseHandler));
	}

	/**
	 * Cancels the requests made with this context; a cancelled request calls back nothing more.
	 */
	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		List<Request> requests;
		synchronized (requestMap) {
			// The list is removed under the lock, so a later request with the same context starts
			// a new list.
			requests = requestMap.remove(context);
		}
		if (requests != null) {
			for (Request request : requests) {
				// The flag is volatile, so the pool thread sees it at once.
				request.cancelled = true;
				request.future.cancel(mayInterruptIfRunning);
			}
		}
	}

	private void send(Context context, Request request) {
		if (request.handler != null) {
			// The start callback is sent before the request is queued, so it comes ahead of any
			// response.
			request.handler.sendStart(request);
		}
		// future is set after submit returns, so the pool thread may already be running; only
		// cancelRequests reads it.
		request.future = threadPool.submit(request);
		if (context != null) {
			synchronized (requestMap) {
				List<Request> requests = requestMap.get(context);
				if (requests == null) {
					requests = new ArrayList<Request>();
					requestMap.put(context, requests);
				}
				requests.add(request);
			}
		}
	}

	static class Request implements Runnable {
		final String url;
		final String body;
		final AsyncHttpResponseHandler handler;
		/**
		 * Volatile because cancelRequests writes it from a thread other than the one running the
		 * request.
		 */
		volatile boolean cancelled;
		Future<?> future;

		Request(String url, String body, AsyncHttpResponseHandler handler) {
			this.url = url;
			this.body = body;
			this.handler = handler;
		}

		@Override
		public void run() {
			// These defaults are what the handler gets when the connection fails early: status 0,
			// no headers, no content, and the IOException as the error.
			int status = 0;
			Header[] headers = new Header[0];
			String content = null;
			Throwable error = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				// The body is written as UTF-8 form data before the response is read, because
				// getResponseCode is what completes the exchange.
				if (body != null) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
				}
				status = conn.getResponseCode();
				List<Header> list = new ArrayList<Header>();
				for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
					for (String value : field.getValue()) {
						// HttpURLConnection files the status line under a null key; it is skipped
						// so that every header has a name.
						if (field.getKey() != null) {
							list.add(new BasicHeader(field.getKey(), value));
						}
					}
				}
				headers = list.toArray(headers);
				// A status of 300 or more reads the error stream, which can be null; for example,
				// a 404 keeps its body as content and also gets an error such as "404 Not Found".
				InputStream in = status < 300 ? conn.getInputStream() : conn.getErrorStream();
				content = in == null ? null : read(in);
				if (status >= 300) {
					error = new IOException(status + " " + conn.getResponseMessage());
				}
			} catch (IOException e) {
				error = e;
			}
			if (handler != null) {
				handler.sendResponse(this, status, headers, content, error);
			}
		}

		private static String read(InputStream in) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4 KB chunks until end of stream, keeps the whole body in memory, and
			// decodes it as UTF-8 whatever charset the server declared.
			for (int n; (n = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		}
	}
}
