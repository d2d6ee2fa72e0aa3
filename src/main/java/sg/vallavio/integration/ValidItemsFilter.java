package sg.vallavio.integration;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

import sg.vallavio.config.Validatable;

/**
 * List form of ValidItemFilter: returns a new list holding only the valid items, in their order; a
 * null item throws.
 */
public class ValidItemsFilter<T extends Validatable> implements Func1<List<T>, List<T>> {
    @Override
    public List<T> call(List<T> items) {
        // A new list on each call; the input is not changed, and an empty input gives an empty
        // list.
        List<T> validItems = new ArrayList<>();
        for (T item : items) {
            if (item.isValid()) {
                validItems.add(item);
            }
        }
        return validItems;
    }
}
