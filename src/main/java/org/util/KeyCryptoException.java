/*
 * CryptoException subtype for a key that a Mac rejects during init.
 */
package org.util;

public class KeyCryptoException extends CryptoException {
	public KeyCryptoException(String message) {
		super(message);
	}
	
	public KeyCryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
