/*
 * Ordered map of request parameters whose toString renders them as a URL-encoded query string.
 */
package com.minonix.iportal.service.xmpp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 有序参数表，toString为url编码的查询串 a=1&b=2
 */
public class ParameterMap extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			// Pairs come out in insertion order; an empty map gives an empty string.
			for (Map.Entry<String, String> e : entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder encodes spaces as + and reserved characters as percent escapes, so
				// key a b with value 1&2 becomes a+b=1%262.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required on every Java platform, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
