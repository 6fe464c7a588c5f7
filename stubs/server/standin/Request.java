/*
 * Stand-in: part of the stand-in server (see StandInServer), which stands in for the app's web API
 * and the picture hosts. This class reads one proxied HTTP request: its host, path and the
 * parameters of the query string and of a form-urlencoded or multipart/form-data body.
 */
package standin;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

class Request {

	final String host;
	final String path;
	/** Every value of every parameter, query string first, in the order sent. */
	final Map<String, List<String>> params = new HashMap<>();
	/** Files of a multipart body, by field name. */
	final Map<String, byte[]> files = new HashMap<>();

	Request(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String hostHeader = exchange.getRequestHeaders().getFirst("Host");
		String h = uri.getHost() != null ? uri.getHost() : hostHeader;
		if (h != null && h.indexOf(':') >= 0)
			h = h.substring(0, h.indexOf(':'));
		host = h != null ? h.toLowerCase(Locale.ROOT) : "";
		path = uri.getRawPath() != null ? uri.getRawPath() : "/";
		parseUrlEncoded(uri.getRawQuery());

		byte[] body = exchange.getRequestBody().readAllBytes();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0 && contentType != null) {
			String type = contentType.toLowerCase(Locale.ROOT);
			if (type.startsWith("application/x-www-form-urlencoded"))
				parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
			else if (type.startsWith("multipart/form-data"))
				parseMultipart(body, boundaryOf(contentType));
		}
	}

	/** The first value of the parameter, or null. */
	String param(String name) {
		List<String> values = params.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/** The first value of the parameter, or "" when absent. */
	String text(String name) {
		String value = param(name);
		return value != null ? value.trim() : "";
	}

	/** Every value of the parameter, empty when absent. */
	List<String> all(String name) {
		List<String> values = params.get(name);
		return values != null ? values : new ArrayList<>();
	}

	/** The parameter as a whole number; empty or unreadable text gives the fallback. */
	int integer(String name, int fallback) {
		try {
			return Integer.parseInt(text(name));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private void add(String name, String value) {
		params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	private void parseUrlEncoded(String text) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq >= 0 ? pair.substring(0, eq) : pair;
			String value = eq >= 0 ? pair.substring(eq + 1) : "";
			add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static String boundaryOf(String contentType) {
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				String boundary = part.substring("boundary=".length());
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1)
					boundary = boundary.substring(1, boundary.length() - 1);
				return boundary;
			}
		}
		return null;
	}

	/** Splits the body at "--boundary" lines; each part is headers, a blank line, then content. */
	private void parseMultipart(byte[] body, String boundary) {
		if (boundary == null)
			return;
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length;
			if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-')
				break; // closing delimiter
			partStart = skipLineBreak(body, partStart);
			int next = indexOf(body, delimiter, partStart);
			if (next < 0)
				break;
			int partEnd = next;
			// the line break before the delimiter belongs to the delimiter
			if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n')
				partEnd -= 2;
			else if (partEnd >= 1 && body[partEnd - 1] == '\n')
				partEnd -= 1;
			readPart(body, partStart, partEnd);
			start = next;
		}
	}

	private void readPart(byte[] body, int from, int to) {
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int split = indexOf(body, headerEnd, from);
		if (split < 0 || split > to)
			return;
		String headers = new String(body, from, split - from, StandardCharsets.UTF_8);
		int contentStart = split + headerEnd.length;
		byte[] content = new byte[Math.max(0, to - contentStart)];
		System.arraycopy(body, contentStart, content, 0, content.length);

		String name = null;
		boolean file = false;
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:"))
				continue;
			name = attribute(line, "name");
			file = attribute(line, "filename") != null;
		}
		if (name == null)
			return;
		if (file)
			files.put(name, content);
		else
			add(name, new String(content, StandardCharsets.UTF_8));
	}

	private static String attribute(String header, String attribute) {
		for (String part : header.split(";")) {
			part = part.trim();
			if (part.startsWith(attribute + "=")) {
				String value = part.substring(attribute.length() + 1);
				if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1)
					value = value.substring(1, value.length() - 1);
				return value;
			}
		}
		return null;
	}

	private static int skipLineBreak(byte[] body, int at) {
		if (at < body.length && body[at] == '\r')
			at++;
		if (at < body.length && body[at] == '\n')
			at++;
		return at;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
