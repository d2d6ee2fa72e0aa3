/*
 * Builds a javax.crypto.Mac ready for use: createMac looks up an implementation of the algorithm
 * and then initializes it with the key. A lookup failure becomes a CryptoException. A rejected key
 * becomes a KeyCryptoException, which is a subclass, so callers can tell key problems apart from a
 * missing algorithm or provider.
 */
package org.jose4j;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Mac;

import org.util.KeyCryptoException;
import org.util.CryptoException;

public class MacFactory {
	public static Mac createMac(String algorithm, Key key, String provider) throws CryptoException {
		Mac mac = getMacInstance(algorithm, provider);
		initMac(mac, key);
		return mac;
	}
	
	public static Mac getMacInstance(String algorithm, String provider) throws CryptoException {
		try {
			// A null provider uses the platform's default provider search instead of a named
			// provider.
			return (provider == null ? Mac.getInstance(algorithm) : Mac.getInstance(algorithm, provider));
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException("Unable to get a MAC implementation of algorithm name: " + algorithm, e);
		} catch (NoSuchProviderException e) {
			throw new CryptoException("Unable to get a MAC implementation of algorithm name: " + algorithm + " using provider " + provider, e);
		}
	}
	
	public static void initMac(Mac mac, Key key) throws KeyCryptoException {
		try {
			mac.init(key);
		} catch (InvalidKeyException e) {
			throw new KeyCryptoException("Key is not valid for " + mac.getAlgorithm(), e);
		}
	}
}
