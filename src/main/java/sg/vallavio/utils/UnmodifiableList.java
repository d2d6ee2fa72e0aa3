/*
 * Serializable, iterable wrapper that copies the given values into an ArrayList on construction
 * and offers size, lookup and iteration over them. toMutable returns a separate copy. Equality and
 * hash code follow the list contents.
 */
package sg.vallavio.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class UnmodifiableList<T> implements Serializable, Iterable<T> {

    private static final long serialVersionUID = 4184030259993953576L;

    public ArrayList<T> inner = new ArrayList<>();

    /**
     * Elements are copied one by one, so later additions to or removals from the source do not
     * change this list.
     */
    public UnmodifiableList(Iterable<T> values) {
        for (T v:values) {
            inner.add(v);
        }
    }

    public int size() {
        return inner.size();
    }

    public int indexOf(T element) {
        return inner.indexOf(element);
    }

    public T get(int index) {
        return inner.get(index);
    }

    @Override
    public Iterator<T> iterator() {
        return inner.iterator();
    }

    /**
     * Each call returns a new ArrayList, so adding to or removing from it leaves this list's
     * contents unchanged.
     */
    public ArrayList<T> toMutable() {
        ArrayList<T> mutableList = new ArrayList<>();
        mutableList.addAll(inner);
        return mutableList;
    }

    public boolean isEmpty() {
        return inner.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a plain UnmodifiableList, even
        // with the same elements.
        if (o == null || getClass() != o.getClass()) return false;

        UnmodifiableList<?> that = (UnmodifiableList<?>) o;

        return inner != null ? inner.equals(that.inner) : that.inner == null;
    }

    @Override
    public int hashCode() {
        return inner != null ? inner.hashCode() : 0;
    }
}
