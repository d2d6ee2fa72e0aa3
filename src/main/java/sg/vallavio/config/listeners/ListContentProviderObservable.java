package sg.vallavio.config.listeners;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import sg.vallavio.NonNullFilter;
import sg.vallavio.config.JsonMarshaller;

/**
 * Parses each row's JSON as a list and reports list sizes per row id, on top of the all-items and
 * by-parent loaders from the base class.
 */
public class ListContentProviderObservable<T> extends ContentProviderObservable<List<T>> {
    private int selectByCountId;

    /**
     * @param selectAllId     The loader id to select all items of the list object. It must be unique!
     * @param selectByParent  The loader id to select all items of the list object by parent id. It must be unique!
     * @param selectByCountId The loader id to select the count of items of the list object. It must be unique!
     */
    public ListContentProviderObservable(int selectAllId, int selectByParent, int selectByCountId) {
        super(selectAllId, selectByParent);
        this.selectByCountId = selectByCountId;
    }

    @Override
    public Uri getUri() {
        return null;
    }

    @Override
    public JsonMarshaller<List<T>> getMarshaller() {
        return null;
    }

    private Map<String, Integer> getInitialValue() {
        return null;
    }

    /**
     * Selects an observable which contains a map of <id, count> of items for this list.
     *
     * @param context       The context to create the loader
     * @param loaderManager The loader manager to initiate the loader
     * @return An observable which contains the item count for each id. The observable may be empty.
     */
    public Observable<Map<String, Integer>> selectCount(final Context context, final LoaderManager loaderManager) {
        // getInitialValue() returns null, so the subject starts empty in effect; the non-null
        // filter below hides that seed, and subscribers see nothing until the loader delivers.
        final BehaviorSubject<Map<String, Integer>> behaviorSubject = BehaviorSubject.create(getInitialValue());
        // restartLoader, not initLoader, so each call discards any earlier load under this id and
        // queries again with the new callbacks. The count id must differ from the other two ids,
        // or one loader replaces another.
        loaderManager.restartLoader(selectByCountId, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // getUri() returns null in this class, so a subclass must override it before
                // selectCount can build a usable loader.
                return new CursorLoader(context, getUri(), null, null, null, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                try {
                    Map<String, Integer> map = new HashMap<>();

                    // An empty cursor gives an empty map, which is still emitted. If two rows
                    // share an id, the later row's count wins.
                    while (cursor.moveToNext()) {
                        String json = cursor.getString(cursor.getColumnIndex("json"));
                        // getMarshaller() returns null in this class, so a subclass must supply
                        // one or this line throws and the subject errors.
                        List<T> items = getMarshaller().fromJson(json);
                        String id = cursor.getString(cursor.getColumnIndex("id"));
                        map.put(id, items.size());
                    }

                    behaviorSubject.onNext(map);
                } catch (Exception e) {
                    // Any failure, such as a missing column or bad JSON, ends the observable with
                    // onError, and later loads can no longer emit to this subject.
                    behaviorSubject.onError(e);
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        });

        // Drops the null seed so only real maps reach subscribers.
        return behaviorSubject.filter(new NonNullFilter());
    }
}
