package sg.vallavio;

import rx.functions.Func2;

/**
 * Combining function that pairs its two arguments, e.g. for Observable.combineLatest(a, b, new
 * PairUp<>()).
 */
public class PairUp<A, B> implements Func2<A, B, Tuple2<A, B>> {
    @Override
    public Tuple2<A, B> call(A a, B b) {
        // A new pair on every call; two pairs are equal only when both values are equal.
        return new Tuple2<>(a, b);
    }
}
