/*
 * Returns an item's isValid() result as a Boolean, the Func1 predicate shape Rx filters take.
 */
package sg.vallavio.integration;

import rx.functions.Func1;

import sg.vallavio.config.Validatable;

public class ValidItemFilter<T extends Validatable> implements Func1<T, Boolean> {
    @Override
    public Boolean call(T item) {
        return item.isValid();
    }
}
