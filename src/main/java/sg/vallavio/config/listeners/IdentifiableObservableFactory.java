package sg.vallavio.config.listeners;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.LoaderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.config.Identifiable;

/**
 * For tables whose rows each hold a list of identifiable items: adds a select of all item ids and
 * a select of one item by its id, on top of the list loaders.
 */
public abstract class IdentifiableObservableFactory<T extends Identifiable> extends ListContentProviderObservable<T> {
    private final int selectAllIdsId;
    private final int selectByIdId;

    /**
     * @param selectAllId      The loader id to select all items. It must be unique!
     * @param selectByParentId The loader id to select the items of one parent id. It must be unique!
     * @param selectAllIdsId   The loader id to select the ids of all items. It must be unique!
     * @param selectByIdId     The loader id to select one item by its id. It must be unique!
     * @param selectByCountId  The loader id to select the count of items. It must be unique!
     */
    public IdentifiableObservableFactory(int selectAllId, int selectByParentId, int selectAllIdsId,
                                         int selectByIdId, int selectByCountId) {
        // The base takes all, by parent and count in that order; the two id loaders stay here.
        super(selectAllId, selectByParentId, selectByCountId);
        this.selectAllIdsId = selectAllIdsId;
        this.selectByIdId = selectByIdId;
    }

    /**
     * Selects the ids of the items of every parent.
     *
     * @param context       The context to create the loader
     * @param loaderManager The loader manager to initiate the loader
     * @return An observable of the map of parent id to the ids of its items, in list order
     */
    public Observable<Map<String, List<String>>> selectAllIds(Context context, LoaderManager loaderManager) {
        // A null row id loads every parent's row.
        return load(selectAllIdsId, null, context, loaderManager, new Func1<Cursor, Map<String, List<String>>>() {
            @Override
            public Map<String, List<String>> call(Cursor cursor) {
                Map<String, List<String>> ids = new HashMap<>();
                for (Map.Entry<String, List<T>> entry : readAll(cursor).entrySet()) {
                    // Ids keep the item order of the list, and duplicates are kept.
                    List<String> itemIds = new ArrayList<>();
                    for (T item : entry.getValue()) {
                        itemIds.add(item.getId());
                    }
                    ids.put(entry.getKey(), itemIds);
                }
                return ids;
            }
        });
    }

    /**
     * Selects one item of a parent by its id.
     *
     * @param parentId      The row id the item is stored under
     * @param id            The item's own id
     * @param context       The context to create the loader
     * @param loaderManager The loader manager to initiate the loader
     * @return An observable of the item, emitted on each load that finds it
     */
    public Observable<T> selectById(String parentId, final String id, Context context, LoaderManager loaderManager) {
        // The row is selected by parentId, so only that parent's items are searched. All calls
        // share one loader id, so a later call replaces the loader of an earlier one.
        return load(selectByIdId, parentId, context, loaderManager, new Func1<Cursor, T>() {
            @Override
            public T call(Cursor cursor) {
                for (List<T> items : readAll(cursor).values()) {
                    for (T item : items) {
                        // The first item with a matching id wins; if none matches, null is
                        // returned and nothing is emitted.
                        if (item.getId().equals(id)) {
                            return item;
                        }
                    }
                }
                return null;
            }
        });
    }
}
