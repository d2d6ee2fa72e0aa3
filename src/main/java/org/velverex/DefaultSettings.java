/*
 * Type that extends Algorithm and declares no members of its own.
 */
package org.velverex;

import org.crypto.algorithm.Algorithm;

public interface DefaultSettings extends Algorithm {}
