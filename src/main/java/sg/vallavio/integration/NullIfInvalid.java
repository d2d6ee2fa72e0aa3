/*
 * Passes a Validatable item through when it reports itself valid, otherwise maps it to null.
 */
package sg.vallavio.integration;

import rx.functions.Func1;

import sg.vallavio.config.Validatable;

public class NullIfInvalid<T extends Validatable> implements Func1<T, T> {
    @Override
    public T call(T item) {
        return item.isValid() ? item : null;
    }
}
