// Stand-in for the outside xUtils 2 library, written for this project: one request run off the main thread through HttpURLConnection.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class HttpHandler {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-http-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});
	private static final int PROGRESS_STEP = 64 * 1024;

	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;

	private HttpHandler() {
	}

	/** After this, nothing more is called back, and a running download stops. */
	public void cancel() {
		// Only sets a flag, so queued callbacks are dropped and nothing reports the cancel,
		// whereas xUtils's handler calls the callback's onCancelled.
		cancelled = true;
	}

	public static HttpHandler send(final HttpMethod method, final String url,
			final RequestParams params, RequestCallBack<String> callBack) {
		final HttpHandler handler = new HttpHandler();
		handler.start(callBack, new Callable<String>() {
			@Override
			public String call() throws Exception {
				HttpURLConnection conn = open(url, method.name());
				if (params != null) {
					for (String[] header : params.headers) {
						conn.addRequestProperty(header[0], header[1]);
					}
					if (method == HttpMethod.POST) {
						// Nothing reports progress while the body goes out, whereas xUtils calls
						// onLoading with isUploading true during an upload.
						writeBody(conn, params);
					}
				}
				checkStatus(conn);
				InputStream in = conn.getInputStream();
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					return new String(out.toByteArray(), "UTF-8");
				} finally {
					in.close();
				}
			}
		});
		return handler;
	}

	public static HttpHandler download(final String url, final String target,
			final boolean autoResume, final boolean autoRename, final RequestCallBack<File> callBack) {
		final HttpHandler handler = new HttpHandler();
		handler.start(callBack, new Callable<File>() {
			@Override
			public File call() throws Exception {
				// autoRename is ignored, so the file always keeps the name given in target,
				// whereas xUtils can rename it from the response's Content-Disposition header.
				File file = new File(target).getAbsoluteFile();
				file.getParentFile().mkdirs();
				long have = autoResume && file.exists() ? file.length() : 0;
				HttpURLConnection conn = open(url, "GET");
				if (have > 0) {
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				}
				if (have > 0 && conn.getResponseCode() == 416) {
					conn.disconnect();
					return file; // already whole
				}
				checkStatus(conn);
				boolean append = have > 0 && conn.getResponseCode() == 206;
				long current = append ? have : 0;
				long total = conn.getContentLengthLong();
				if (total >= 0) {
					total += current;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file, append);
				try {
					byte[] buffer = new byte[8192];
					long reported = current;
					int n;
					while (!handler.cancelled && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						current += n;
						// Progress goes out after each 64 KiB of data, whereas xUtils paces
						// onLoading by a time rate set on the callback.
						if (current - reported >= PROGRESS_STEP) {
							handler.loading(callBack, total, current);
							reported = current;
						}
					}
					if (handler.cancelled) {
						throw new IOException("cancelled");
					}
				} catch (IOException e) {
					out.close();
					if (!autoResume) {
						file.delete();
					}
					throw e;
				} finally {
					in.close();
					out.close();
				}
				handler.loading(callBack, total, current);
				return file;
			}
		});
		return handler;
	}

	private <T> void start(final RequestCallBack<T> callBack, final Callable<T> work) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final ResponseInfo<T> info = new ResponseInfo<T>(work.call());
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (Exception e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e
							: new HttpException(e.toString(), e);
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(error, error.getMessage());
						}
					});
				}
			}
		});
	}

	private void loading(final RequestCallBack<?> callBack, final long total, final long current) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private void post(final Runnable callback) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					callback.run();
				}
			}
		});
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
		if (params.bodyEntity == null && params.files.isEmpty()) {
			return;
		}
		long length = 0;
		if (params.bodyEntity != null) {
			length = params.bodyEntity.getContentLength();
			if (params.bodyEntity.getContentType() != null) {
				conn.setRequestProperty("Content-Type", params.bodyEntity.getContentType().getValue());
			}
		}
		for (File file : params.files.values()) {
			length = length < 0 ? length : length + file.length();
		}
		conn.setDoOutput(true);
		if (length >= 0) {
			conn.setFixedLengthStreamingMode(length);
		} else {
			conn.setChunkedStreamingMode(0);
		}
		OutputStream out = conn.getOutputStream();
		try {
			if (params.bodyEntity != null) {
				params.bodyEntity.writeTo(out);
			}
			for (File file : params.files.values()) {
				Files.copy(file.toPath(), out);
			}
		} finally {
			out.close();
		}
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			String message = code + " " + conn.getResponseMessage();
			conn.disconnect();
			throw new HttpException(message, null);
		}
	}
}
