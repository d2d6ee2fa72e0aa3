/*
 * Stand-in for a reporter in the desugaring runtime's (obfuscated) package, which no registry
 * serves.
 */
package com.google.e.a.a.a.a;

/**
 * Reports errors by printing their stack trace.
 */
public class ErrorReporter {

    public static void report(Throwable throwable) {
        throwable.printStackTrace();
    }
}
