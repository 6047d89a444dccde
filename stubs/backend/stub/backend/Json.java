/*
 * A recursive-descent JSON reader and writer over one string and a moving index. parse returns
 * maps, lists, strings, Booleans and null, and keeps numbers as their text. write turns maps,
 * lists, numbers, Booleans and null back into JSON, and anything else into a quoted string of its
 * toString.
 */
package stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Just enough JSON for the stand-in: objects, arrays, strings, numbers, true/false/null. */
final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Parses a JSON text; numbers come back as their text (a String), as every request field is read as a string. */
	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		if (p.more())
			throw p.error("trailing text");
		return v;
	}

	private Object value() {
		if (!more())
			throw error("unexpected end");
		if (skip('{')) {
			Map<String, Object> m = new LinkedHashMap<>();
			if (skip('}'))
				return m;
			do {
				String k = string();
				expect(':');
				m.put(k, value());
			} while (skip(','));
			expect('}');
			return m;
		}
		if (skip('[')) {
			List<Object> l = new ArrayList<>();
			if (skip(']'))
				return l;
			do
				l.add(value());
			while (skip(','));
			expect(']');
			return l;
		}
		if (s.charAt(i) == '"')
			return string();
		int b = i;
		while (i < s.length() && "+-.0123456789eEtruefalsn".indexOf(s.charAt(i)) >= 0)
			i++;
		String w = s.substring(b, i);
		if (w.isEmpty())
			throw error("unexpected text");
		return w.equals("null") ? null : w.equals("true") || w.equals("false") ? Boolean.valueOf(w) : w;
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		for (char c; (c = s.charAt(i++)) != '"';) {
			if (c == '\\') {
				c = s.charAt(i++);
				int k = "bfnrt".indexOf(c);
				if (k >= 0)
					c = "\b\f\n\r\t".charAt(k);
				else if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
					i += 4;
				}
			}
			b.append(c);
		}
		return b.toString();
	}

	/** Skips white space; true when text is left. */
	private boolean more() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
		return i < s.length();
	}

	private boolean skip(char c) {
		if (more() && s.charAt(i) == c) {
			i++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!skip(c))
			throw error("expected '" + c + "'");
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("bad JSON at " + i + ": " + what);
	}

	/** Writes maps, lists, strings, numbers, booleans and null. */
	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(v, b);
		return b.toString();
	}

	private static void write(Object v, StringBuilder b) {
		if (v == null || v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else if (v instanceof Map<?, ?> m) {
			String sep = "{";
			for (Map.Entry<?, ?> e : m.entrySet()) {
				b.append(sep);
				write(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
				sep = ",";
			}
			b.append(m.isEmpty() ? "{}" : "}");
		} else if (v instanceof List<?> l) {
			String sep = "[";
			for (Object o : l) {
				b.append(sep);
				write(o, b);
				sep = ",";
			}
			b.append(l.isEmpty() ? "[]" : "]");
		} else {
			b.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		}
	}
}
