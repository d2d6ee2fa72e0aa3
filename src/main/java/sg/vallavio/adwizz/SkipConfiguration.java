/*
 * Serializable holder of a single wait time in seconds. equals and hashCode depend only on that
 * value.
 */
package sg.vallavio.adwizz;

import java.io.Serializable;

public class SkipConfiguration implements Serializable {

    /**
     * Integer.MIN_VALUE marks a value that was never set, distinct from a parsed 0.
     */
    private int waitSeconds = Integer.MIN_VALUE;

    public SkipConfiguration() {
    }

    public SkipConfiguration(int waitSeconds) {
        this.waitSeconds = waitSeconds;
    }

    public int getWaitSeconds() {
        return waitSeconds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SkipConfiguration that = (SkipConfiguration) o;

        return waitSeconds == that.waitSeconds;

    }

    @Override
    public int hashCode() {
        return waitSeconds;
    }
}
