/*
 * Holds a primary and a secondary Colour and compares instances by both values.
 */
package sg.vallavio.config;

import java.io.Serializable;

public class Colours implements Serializable {
    private Colour primary;
    private Colour secondary;

    /**
     * The default constructor fills both slots with fresh Colour objects; equals and hashCode call
     * methods on both fields without null checks, so the two-argument constructor needs non-null
     * values.
     */
    public Colours() {
        this.primary = new Colour();
        this.secondary = new Colour();
    }

    public Colours(Colour primary, Colour secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public Colour getPrimary() {
        return primary;
    }

    public Colour getSecondary() {
        return secondary;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            Colours colours = (Colours) o;
            if (primary.equals(colours.primary)) {
                // secondary is compared only once primary has matched.
                result = secondary.equals(colours.secondary);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = primary.hashCode();
        result = 31 * result + secondary.hashCode();
        return result;
    }
}
