/*
 * Checked base exception for crypto failures, with an optional cause.
 */
package org.util;

public class CryptoException extends Exception {
	public CryptoException(String message) {
		super(message);
	}
	
	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
