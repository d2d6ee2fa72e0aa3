/*
 * Stand-in for the desugaring runtime's throwable helper (obfuscated name a_2), which no registry
 * serves under this name.
 */
package com.google.e.a.a.a.a;

/**
 * Prints stack traces.
 */
public class a_2 {

    /**
     * Prints the throwable's stack trace (printStackTrace).
     */
    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
