package sg.vallavio;

/**
 * Immutable pair of two values. Equal when both values are equal, so it can be a map key and
 * works with distinct() and distinctUntilChanged().
 */
public class Tuple2<A, B> {
    private final A a;
    private final B b;

    public Tuple2(A a, B b) {
        this.a = a;
        this.b = b;
    }

    public A getA() {
        return a;
    }

    public B getB() {
        return b;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass check, an instance of a Tuple2 subclass never equals a plain
        // Tuple2.
        if (o == null || getClass() != o.getClass()) return false;

        Tuple2<?, ?> tuple2 = (Tuple2<?, ?>) o;

        // Null-safe: two null values count as equal.
        if (a != null ? !a.equals(tuple2.a) : tuple2.a != null) return false;
        return b != null ? b.equals(tuple2.b) : tuple2.b == null;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, with null counting as 0. For example, (null, null) hashes to 0,
        // and (1, null) hashes to 31.
        int result = a != null ? a.hashCode() : 0;
        result = 31 * result + (b != null ? b.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "(" + a + ", " + b + ")";
    }
}
