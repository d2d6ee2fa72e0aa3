package sg.vallavio.config.listeners;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.util.HashMap;
import java.util.Map;

import rx.Emitter;
import rx.Observable;
import rx.Observer;
import rx.functions.Action1;
import rx.functions.Cancellable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

import sg.vallavio.NonNullFilter;
import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Turns one content provider table, whose rows are (id, json), into observables of the parsed
 * values. The Context/LoaderManager forms query through a CursorLoader and emit again whenever the
 * table changes; the ContentResolver forms do the same with a ContentObserver, for callers that
 * have no LoaderManager, such as services.
 */
public abstract class ContentProviderObservable<T> {
    /**
     * The row id goes in as a selection argument and is never pasted into the SQL.
     */
    private static final String SELECT_BY_ID = RadioactiveContentProvider.ID_COLUMN + " = ?";

    private final int selectAllId;
    private final int selectByParentId;

    /**
     * @param selectAllId      The loader id to select all rows. It must be unique!
     * @param selectByParentId The loader id to select the row of one parent id. It must be unique!
     */
    public ContentProviderObservable(int selectAllId, int selectByParentId) {
        this.selectAllId = selectAllId;
        this.selectByParentId = selectByParentId;
    }

    public abstract Uri getUri();

    public abstract JsonMarshaller<T> getMarshaller();

    /**
     * Selects all rows.
     *
     * @param context       The context to create the loader
     * @param loaderManager The loader manager to initiate the loader
     * @return An observable of the map of row id to value, emitted on each load
     */
    public Observable<Map<String, T>> create(Context context, LoaderManager loaderManager) {
        return load(selectAllId, null, context, loaderManager, new Func1<Cursor, Map<String, T>>() {
            @Override
            public Map<String, T> call(Cursor cursor) {
                return readAll(cursor);
            }
        });
    }

    /**
     * Same as {@link #create(ContentResolver, Handler)} with change notifications delivered on
     * the notifying thread.
     */
    public Observable<Map<String, T>> create(ContentResolver contentResolver) {
        return create(contentResolver, null);
    }

    /**
     * Selects all rows without a loader: each subscriber gets the current map at once, and a new
     * one after every change of the table, until it unsubscribes.
     *
     * @param contentResolver The resolver to query and to observe the table with
     * @param handler         The handler to run the queries after a change on, or null for the
     *                        notifying thread
     * @return An observable of the map of row id to value
     */
    public Observable<Map<String, T>> create(final ContentResolver contentResolver, final Handler handler) {
        // Each subscriber gets its own observer and queries; LATEST keeps only the newest map when
        // a subscriber falls behind.
        return Observable.create(new Action1<Emitter<Map<String, T>>>() {
            @Override
            public void call(final Emitter<Map<String, T>> emitter) {
                // Every change re-reads the whole table.
                final ContentObserver observer = new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        queryAll(contentResolver, emitter);
                    }
                };
                // This is registered before the first query, so a change during that query still
                // triggers another one; true also reports changes to URIs below this one.
                contentResolver.registerContentObserver(getUri(), true, observer);
                // Unsubscribing unregisters the observer; without this it would keep querying
                // after the subscriber is gone.
                emitter.setCancellation(new Cancellable() {
                    @Override
                    public void cancel() {
                        contentResolver.unregisterContentObserver(observer);
                    }
                });
                queryAll(contentResolver, emitter);
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    /**
     * Selects the value stored under the parent id.
     *
     * @param parentId      The row id, e.g. the product or station the value belongs to
     * @param context       The context to create the loader
     * @param loaderManager The loader manager to initiate the loader
     * @return An observable of the value, emitted on each load that finds the row
     */
    public Observable<T> selectByParentId(String parentId, Context context, LoaderManager loaderManager) {
        return load(selectByParentId, parentId, context, loaderManager, new Func1<Cursor, T>() {
            @Override
            public T call(Cursor cursor) {
                // When the row is missing this gives null, which the filter in load drops, so
                // nothing is emitted.
                return cursor.moveToFirst() ? getMarshaller().fromJson(getJson(cursor)) : null;
            }
        });
    }

    /**
     * Runs a CursorLoader over all rows, or over the row with the given id, and emits what the
     * reader makes of each cursor it delivers; a null result is not emitted.
     */
    protected <R> Observable<R> load(int loaderId, final String rowId, final Context context,
                                     LoaderManager loaderManager, final Func1<Cursor, R> reader) {
        // A BehaviorSubject hands the latest value to subscribers that arrive after the load has
        // finished.
        final BehaviorSubject<R> behaviorSubject = BehaviorSubject.create();
        // restartLoader, as in ListContentProviderObservable.selectCount: a new call replaces any
        // earlier loader under this id.
        loaderManager.restartLoader(loaderId, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // A null row id selects every row.
                return rowId == null
                        ? new CursorLoader(context, getUri(), null, null, null, null)
                        : new CursorLoader(context, getUri(), null, SELECT_BY_ID, new String[]{rowId}, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                try {
                    // The same cursor is delivered again when the activity restarts.
                    cursor.moveToPosition(-1);
                    // After onError the subject is terminated, so later loads emit nothing.
                    behaviorSubject.onNext(reader.call(cursor));
                } catch (Exception e) {
                    behaviorSubject.onError(e);
                }
            }

            // The subject holds only parsed values, never the cursor, so there is nothing to
            // release here.
            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        });

        return behaviorSubject.filter(new NonNullFilter());
    }

    /**
     * Parses every row the cursor has left into a map of row id to value.
     */
    protected Map<String, T> readAll(Cursor cursor) {
        Map<String, T> map = new HashMap<>();
        // Reads from the cursor's current position, so callers must place it before the first row.
        // When two rows share an id, the later one wins.
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(RadioactiveContentProvider.ID_COLUMN));
            map.put(id, getMarshaller().fromJson(getJson(cursor)));
        }
        return map;
    }

    private String getJson(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(RadioactiveContentProvider.JSON_COLUMN));
    }

    private void queryAll(ContentResolver contentResolver, Observer<Map<String, T>> observer) {
        Cursor cursor = contentResolver.query(getUri(), null, null, null, null);
        try {
            // A fresh query cursor starts before the first row, as readAll needs.
            observer.onNext(readAll(cursor));
        } catch (Exception e) {
            observer.onError(e);
        } finally {
            // This cursor belongs to this method, so it is closed even when parsing fails; loader
            // cursors in load are left open.
            cursor.close();
        }
    }
}
