/*
 * Sends one SOAP 1.1 request per call over HttpURLConnection and returns the text of the
 * {method}Result element. The JSON argument is escaped into a <json> element, and the reply is
 * read fully as UTF-8 before the result text is cut out and unescaped. call signals failure with
 * IOException, while postSoap and request turn it into null.
 */
package com.elvelin.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 调用 .asmx 服务（SOAP 1.1）：参数 json 放在 &lt;json&gt; 中，返回 {method}Result 的文本。
 */
public class SoapClient {
	/**
	 * Matches hex and decimal character references and the five predefined XML entities; group 1
	 * holds the part between '&' and ';'.
	 */
	private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|amp|quot|apos);");

	/** 同步调用，出错或非 200 时返回 null */
	public String postSoap(String json, String method, String url) {
		try {
			return call(json, method, url);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String request(String json, String method, String url) {
		return postSoap(json, method, url);
	}

	/** 同步调用，出错或非 200 时抛出 IOException */
	String call(String json, String method, String url) throws IOException {
		// Only &, < and > are escaped because the JSON sits in element text, where quotes need no
		// escaping.
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + " xmlns=\"http://tempuri.org/\"><json>" + escape(json) + "</json></" + method + ">"
				+ "</soap:Body></soap:Envelope>";
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connecting may take up to 15 s and each read may wait up to 30 s before a
			// SocketTimeoutException, which is an IOException.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// SOAP 1.1 expects the action URI in double quotes; it must match the operation's
			// namespace and the method name.
			conn.setRequestProperty("SOAPAction", "\"http://tempuri.org/" + method + "\"");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// The body of a non-200 reply, such as a SOAP fault, is never read; the status, URL
			// and method go into the exception message.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + url + " " + method);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			// Reads 8 KB chunks until end of stream, so the whole reply is buffered before
			// parsing.
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			return result(buf.toString("UTF-8"), method);
		} finally {
			conn.disconnect();
		}
	}

	/** 取出 {method}Result 的文本；&lt;{method}Result /&gt; 为空串，没有该元素为 null */
	private static String result(String xml, String method) {
		// The tag is matched without '>' so it also finds the element when it carries attributes
		// or is self-closing.
		String tag = "<" + method + "Result";
		int start = xml.indexOf(tag);
		if (start < 0) {
			return null;
		}
		int gt = xml.indexOf('>', start);
		// For "<LoginResult />", gt points at the final '>' and the character before it is '/', so
		// the result is the empty string.
		if (xml.charAt(gt - 1) == '/') {
			return "";
		}
		// The search starts after the opening tag, and a missing close tag gives null.
		int end = xml.indexOf("</" + method + "Result>", gt);
		return end < 0 ? null : unescape(xml.substring(gt + 1, end));
	}

	private static String escape(String s) {
		// & is replaced first; doing it later would turn the & in the new "&lt;" into "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String s) {
		Matcher m = ENTITY.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String g = m.group(1);
			String r;
			// "&#x41;" and "&#65;" both give "A"; Character.toChars also handles code points above
			// U+FFFF.
			if (g.equals("lt")) r = "<";
			else if (g.equals("gt")) r = ">";
			else if (g.equals("amp")) r = "&";
			else if (g.equals("quot")) r = "\"";
			else if (g.equals("apos")) r = "'";
			else r = new String(Character.toChars(g.charAt(1) == 'x'
					? Integer.parseInt(g.substring(2), 16) : Integer.parseInt(g.substring(1))));
			// quoteReplacement keeps '$' and '\' literal: "&#36;" yields "$" instead of being read
			// as a group reference. Decoding is a single pass, so "&amp;lt;" becomes "&lt;", not
			// "<".
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
