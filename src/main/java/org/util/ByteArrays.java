package org.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

public class ByteArrays {
	public static final byte[] EMPTY_BYTES = new byte[0];
	
	/**
	 * Takes variable number of byte arrays and concatenates them.
	 */
	public static byte[] concat(byte[]... arrays) {
		try {
			// ByteArrayOutputStream only throws IOException through its OutputStream signature, so
			// the catch below exists to satisfy the compiler.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			// A null element in arrays fails here with a NullPointerException; zero arrays give an
			// empty result.
			for (byte[] array : arrays)
				bos.write(array);
			
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException("IOEx from ByteArrayOutputStream?!", e);
		}
	}
	
	/**
	 * Copies a range of bytes from a byte array.
	 * 
	 * This is a dumb method; just returns an array with exactly the bytes given and in the same order. Doesn't matter if its an IV, a salt, or whatever else. Just responsible for copying it.
	 *
	 * @param inputArray the byte[] to copy from
	 * @param start where to start copying
	 * @param length how many bytes to copy
	 * @return the byte array of copied bytes
	 */
	public static byte[] copyRange(byte[] inputArray, int start, int length) {
		// Throws if start + length runs past inputArray or either value is negative; length 0
		// gives an empty array.
		byte[] rval = new byte[length];
		System.arraycopy(inputArray, start, rval, 0, rval.length);
		return rval;
	}
	
	public static int bitLength(byte[] bytes) {
		return toBits(bytes.length);
	}
	
	public static int toBits(int byteLength) {
		return byteLength * 8;
	}
	
	public static int toBytes(int bitLength) {
		// Integer division drops leftover bits, e.g. 12 bits gives 1 byte, not 2.
		return bitLength / 8;
	}
	
	public static byte[] randomBytesWith(int byteLength, SecureRandom random) {
		// A null random makes a fresh SecureRandom on every call.
		SecureRandom sr = random == null ? new SecureRandom() : random;
		
		byte[] rval = new byte[byteLength];
		sr.nextBytes(rval);
		return rval;
	}
	
	public static byte[] randomBytes(int byteLength) {
		return randomBytesWith(byteLength, null);
	}
}
