/*
 * Rx filter predicate that passes only non-null items.
 */
package sg.vallavio;

import rx.functions.Func1;

public class NonNullFilter implements Func1<Object, Boolean> {
    @Override
    public Boolean call(Object o) {
        return o != null;
    }
}
