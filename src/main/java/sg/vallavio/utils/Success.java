/*
 * Result that always reports success and returns the item it was given, even null.
 */
package sg.vallavio.utils;

public class Success<T> extends Result<T> {
    private T item;

    public Success(T item) {
        this.item = item;
    }

    @Override
    public T get() {
        return item;
    }

    @Override
    public boolean isSuccessful() {
        return true;
    }
}
