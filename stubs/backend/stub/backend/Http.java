/*
 * Reads one HTTP/1.1 request from a stream and writes one response. read takes the request line,
 * then header lines up to a blank one, and answers an Expect: 100-continue at once. It then reads
 * the body by chunked framing or by Content-Length, while answer always sets Content-Length and
 * closes the connection.
 */
package stub.backend;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The little HTTP/1.1 the stand-in needs: one request per connection, any request target
 * (absolute form through a proxy, or a plain path), body by Content-Length or chunked.
 */
final class Http {
	final String method;
	/** The path of the request target without scheme, authority or query ("/" when there is none). */
	final String path;
	/** Header names in lower case. */
	final Map<String, String> headers = new LinkedHashMap<>();
	byte[] body = new byte[0];

	private Http(String method, String path) {
		this.method = method;
		this.path = path;
	}

	static Http read(InputStream in, OutputStream out) throws IOException {
		String line = line(in);
		while (line.isEmpty())
			line = line(in);
		String[] parts = line.split(" ");
		if (parts.length < 2)
			throw new IOException("bad request line: " + line);
		Http r = new Http(parts[0].toUpperCase(Locale.ROOT), pathOf(parts[1]));
		for (String h = line(in); !h.isEmpty(); h = line(in)) {
			int c = h.indexOf(':');
			if (c > 0)
				r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
		}
		if ("100-continue".equalsIgnoreCase(r.header("expect"))) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
		if (r.header("transfer-encoding").toLowerCase(Locale.ROOT).contains("chunked")) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in))
				b.write(in.readNBytes(n));
			while (!line(in).isEmpty())
				; // trailers
			r.body = b.toByteArray();
		} else if (!r.header("content-length").isEmpty()) {
			int n = Integer.parseInt(r.header("content-length"));
			r.body = in.readNBytes(n);
			if (r.body.length < n)
				throw new EOFException("body cut short");
		}
		return r;
	}

	String header(String name) {
		return headers.getOrDefault(name, "");
	}

	private static String pathOf(String target) {
		int s = target.indexOf("://");
		if (s >= 0) {
			int p = target.indexOf('/', s + 3);
			target = p < 0 ? "/" : target.substring(p);
		}
		int q = target.indexOf('?');
		return q < 0 ? target : target.substring(0, q);
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; b.write(c))
			if (c < 0)
				throw new EOFException();
		String s = b.toString(StandardCharsets.ISO_8859_1);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	static void answer(OutputStream out, int status, String type, byte[] body, String... extraHeaders) throws IOException {
		StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
		if (type != null)
			h.append("Content-Type: ").append(type).append("\r\n");
		for (String x : extraHeaders)
			h.append(x).append("\r\n");
		h.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
		out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	private static String reason(int status) {
		return Map.of(200, "OK", 206, "Partial Content", 400, "Bad Request", 404, "Not Found", 405, "Method Not Allowed",
				416, "Range Not Satisfiable").getOrDefault(status, "Error");
	}
}
