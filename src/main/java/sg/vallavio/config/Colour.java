/*
 * Holds an RGB value that is read only through getters. Equality and hashing use all three
 * components, so equal colours can serve as hash set members or map keys.
 */
package sg.vallavio.config;

import java.io.Serializable;

/**
 * An RGB colour; each component is 0-255. The no-argument form is black.
 */
public class Colour implements Serializable {
    private int r;
    private int g;
    private int b;

    public Colour() {
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            Colour colour = (Colour) o;
            result = r == colour.r && g == colour.g && b == colour.b;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Folds the components in the order r, g, b: for (1, 2, 3) this gives (1*31 + 2)*31 + 3 =
        // 1026.
        int result = r;
        result = 31 * result + g;
        result = 31 * result + b;
        return result;
    }
}
