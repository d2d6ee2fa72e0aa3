package org.crypto.algorithm;

/**
 * Something that is known by an identifier and may or may not be usable on this device.
 */
public interface Algorithm {
    /**
     * @return the identifier this algorithm is looked up by
     */
    String getIdentifier();

    /**
     * @return true if the algorithm can be used here
     */
    boolean isAvailable();
}
