/*
 * The empty Result: isSuccessful is false and get throws NoSuchElementException, so callers check
 * first.
 */
package sg.vallavio.utils;

import java.util.NoSuchElementException;

public class Failure<T> extends Result<T> {
    @Override
    public boolean isSuccessful() {
        return false;
    }

    @Override
    public T get() {
        throw new NoSuchElementException("Cannot call get on Failure");
    }


}
