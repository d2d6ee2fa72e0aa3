/*
 * Converts between Strings and bytes in named charsets, and passes null through as null. An
 * unsupported charset name is rethrown as an unchecked IllegalStateException, so callers need no
 * checked handling. The UTF-8 and US-ASCII shortcuts delegate to the general methods.
 */
package org.util;

import java.io.UnsupportedEncodingException;

public class CharsetConverter {
	public static String decodeUtf8(byte[] bytes) {
		return decode(bytes, "UTF-8");
	}

	public static String decode(byte[] bytes, String charsetName) {
		try {
			return (bytes == null ? null : new String(bytes, charsetName));
		} catch (UnsupportedEncodingException e) {
			throw unsupportedCharset(charsetName);
		}
	}

	public static byte[] encodeUtf8(String s) {
		return encode(s, "UTF-8");
	}

	public static byte[] encodeAscii(String s) {
		return encode(s, "US-ASCII");
	}

	public static byte[] encode(String string, String charsetName) {
		try {
			return (string == null ? null : string.getBytes(charsetName));
		} catch (UnsupportedEncodingException e) {
			throw unsupportedCharset(charsetName);
		}
	}
	
	private static IllegalStateException unsupportedCharset(String charsetName) {
		return new IllegalStateException("Unknown or unsupported character set name: " + charsetName);
	}
}
