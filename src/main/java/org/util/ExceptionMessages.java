/*
 * Flattens an exception and each of its causes into one string, joined by "; caused by: ".
 */
package org.util;

public class ExceptionMessages {
	public static String describeChain(Throwable throwable) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(throwable);
		while (throwable.getCause() != null) {
			throwable = throwable.getCause();
			sb.append("; caused by: ").append(throwable);
		}
		
		return sb.toString();
	}
}
