/*
 * Abstract outcome exposing a value through get() and a success flag.
 */
package sg.vallavio.utils;

public abstract class Result<T> {
    public abstract T get();

    public abstract boolean isSuccessful();
}
