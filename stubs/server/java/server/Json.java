/*
 * Part of a stand-in for the game server, for tests and manual runs on this machine only.
 *
 * A tiny JSON reader and writer so the stand-in needs nothing but the JDK. Objects become
 * LinkedHashMap (key order kept), arrays ArrayList, integers Long, other numbers Double,
 * plus String, Boolean and null. The writer prints compact one-line JSON and escapes every
 * non-ASCII character as \\uXXXX, so the text survives any charset and line-joining reader.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parsing moves one cursor, i, over the text s: parse skips whitespace and calls value, which
 * picks object, array, string, number or a literal from the character at the cursor and recurses
 * for nested values, then requires the cursor to reach the end. Writing is static and recursive
 * into one StringBuilder, with quote escaping keys and strings, and obj pairs its arguments and
 * ignores an odd trailing one.
 */
final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Parses one JSON value; throws IllegalArgumentException on malformed text. */
	static Object parse(String text) {
		Json p = new Json(text);
		p.ws();
		Object v = p.value();
		p.ws();
		if (p.i != p.s.length())
			throw p.error("trailing text");
		return v;
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON " + what + " at offset " + i);
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private Object value() {
		if (i >= s.length())
			throw error("unexpected end");
		char c = s.charAt(i);
		if (c == '{')
			return object();
		if (c == '[')
			return array();
		if (c == '"')
			return string();
		if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
		if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
		if (s.startsWith("null", i)) { i += 4; return null; }
		if (c == '-' || (c >= '0' && c <= '9'))
			return number();
		throw error("unexpected character '" + c + "'");
	}

	private Map<String, Object> object() {
		Map<String, Object> m = new LinkedHashMap<>();
		i++;
		ws();
		if (i < s.length() && s.charAt(i) == '}') { i++; return m; }
		while (true) {
			ws();
			if (i >= s.length() || s.charAt(i) != '"')
				throw error("expected key");
			String k = string();
			ws();
			if (i >= s.length() || s.charAt(i) != ':')
				throw error("expected ':'");
			i++;
			ws();
			m.put(k, value());
			ws();
			if (i >= s.length())
				throw error("unterminated object");
			char c = s.charAt(i++);
			if (c == '}')
				return m;
			if (c != ',')
				throw error("expected ',' or '}'");
		}
	}

	private List<Object> array() {
		List<Object> a = new ArrayList<>();
		i++;
		ws();
		if (i < s.length() && s.charAt(i) == ']') { i++; return a; }
		while (true) {
			ws();
			a.add(value());
			ws();
			if (i >= s.length())
				throw error("unterminated array");
			char c = s.charAt(i++);
			if (c == ']')
				return a;
			if (c != ',')
				throw error("expected ',' or ']'");
		}
	}

	private String string() {
		StringBuilder b = new StringBuilder();
		i++;
		while (true) {
			if (i >= s.length())
				throw error("unterminated string");
			char c = s.charAt(i++);
			if (c == '"')
				return b.toString();
			if (c != '\\') {
				b.append(c);
				continue;
			}
			if (i >= s.length())
				throw error("bad escape");
			char e = s.charAt(i++);
			switch (e) {
			case 'n': b.append('\n'); break;
			case 't': b.append('\t'); break;
			case 'r': b.append('\r'); break;
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'u':
				if (i + 4 > s.length())
					throw error("bad \\u escape");
				b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				i += 4;
				break;
			default: b.append(e); // \" \\ \/
			}
		}
	}

	private Object number() {
		int start = i;
		if (s.charAt(i) == '-')
			i++;
		boolean integral = true;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') {
				i++;
			} else if (c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-') {
				integral = false;
				i++;
			} else {
				break;
			}
		}
		String n = s.substring(start, i);
		try {
			return integral ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		} catch (NumberFormatException ex) {
			throw error("bad number '" + n + "'");
		}
	}

	// ------------------------------------------------------------------ writer

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(v, b);
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(Object v, StringBuilder b) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof String) {
			quote((String) v, b);
		} else if (v instanceof Boolean || v instanceof Integer || v instanceof Long) {
			b.append(v);
		} else if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d))
				b.append("null");
			else if (d == Math.rint(d) && Math.abs(d) < 1e15)
				b.append((long) d);
			else
				b.append(d);
		} else if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (!first)
					b.append(',');
				first = false;
				quote(e.getKey(), b);
				b.append(':');
				write(e.getValue(), b);
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			boolean first = true;
			for (Object o : (List<Object>) v) {
				if (!first)
					b.append(',');
				first = false;
				write(o, b);
			}
			b.append(']');
		} else {
			quote(String.valueOf(v), b);
		}
	}

	private static void quote(String str, StringBuilder b) {
		b.append('"');
		for (int k = 0; k < str.length(); k++) {
			char c = str.charAt(k);
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (c < 0x20 || c > 0x7e)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
		}
		b.append('"');
	}

	/** Shorthand for building an ordered object: obj("a", 1, "b", "x"). */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k + 1 < kv.length; k += 2)
			m.put((String) kv[k], kv[k + 1]);
		return m;
	}
}
