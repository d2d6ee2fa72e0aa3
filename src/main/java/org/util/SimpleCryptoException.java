/*
 * CryptoException subtype that carries only a message, with no cause.
 */
package org.util;

public class SimpleCryptoException extends CryptoException {
	public SimpleCryptoException(String m) {
		super(m);
	}
}
