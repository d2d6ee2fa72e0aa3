/*
 * Keeps the SelectedItem record for one product up to date in a content provider. That record
 * holds the selected station, playing station, play-queue item and URL, and playback type. The
 * constructor builds a stream of the stored record for productId, then wires five input subjects,
 * each combined with that stream through ObservableOps.mergeWithLatest. Each set method pushes
 * into its subject; the matching map builds a new SelectedItem from the input and the latest
 * stored record, and the subscriber stores the result through contentProviderHelper. Callers read
 * the record through getSelectedItemObservable or the per-update getters.
 */
package sg.vallavio.utils;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import java.net.URL;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

import sg.vallavio.LoggingSubscriber;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.SelectedItemJsonMarshaller;
import sg.vallavio.common.data.SelectedItemObservable;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class SelectedItemHelper {
    private Context context;
    private String productId;
    /**
     * Every update subscriber writes through this helper, always under the key productId, at the
     * URI derived from dataSetKey.
     */
    private ContentProviderHelper<SelectedItem> contentProviderHelper;
    /**
     * Emits the stored record for productId, or an empty SelectedItem when none is stored. It
     * supplies the latest-record side of every merge.
     */
    private Observable<SelectedItem> selectedItemObservable;

    //all Observable and Subject objects declared below do not provide any default values
    private PublishSubject<Tuple2<String, URL>> updatePlayingPlayQueueItemAndUrlSubject;
    private PublishSubject<String> updatePlayingStationIdSubject;
    private PublishSubject<String> updateSelectedStationIdSubject;
    private PublishSubject<PlaybackType> updatePlaybackTypeSubject;
    private PublishSubject<String> updatePlayingAndSelectedStationIdSubject;
    /**
     * Kept after subscribing so the getters can hand out the same derived streams.
     */
    private Observable<SelectedItem> updatePlaybackTypeObs;
    private Observable<SelectedItem> updateSelectedStationIdObs;
    private Observable<SelectedItem> updatePlayingStationIdObs;
    private Observable<SelectedItem> updatePlayQueueItemObs;
    private Observable<SelectedItem> updatePlayingAndSelectedStationIdObs;

    /**
     * With no LoaderManager, the record is read directly through the content resolver.
     */
    public SelectedItemHelper(Context context, String productId, String dataSetKey) {
        this(context, null, productId, dataSetKey);
    }

    public SelectedItemHelper(Context context, LoaderManager loaderManager, String productId, String dataSetKey) {
        // The checks run before any field is assigned, so a null argument never yields a partly
        // built helper.
        if(context == null || productId == null || dataSetKey == null) {throw new IllegalArgumentException("Cannot init with null params");}
        this.context = context;
        this.productId = productId;

        // The content helper is created before the subscriptions below because their onNext
        // handlers store through it.
        contentProviderHelper = createSelectedItemContentProvider(dataSetKey);
        selectedItemObservable = createSelectedItemObservable(loaderManager, productId, dataSetKey);

        //the following observables accept new input and merge with latest output from selectedItemObservable above.
        updatePlayingPlayQueueItemAndUrlSubject = PublishSubject.create();
        updatePlayingStationIdSubject = PublishSubject.create();
        updateSelectedStationIdSubject = PublishSubject.create();
        updatePlaybackTypeSubject = PublishSubject.create();
        updatePlayingAndSelectedStationIdSubject = PublishSubject.create();

        // PublishSubject replays nothing, so a subject must already be subscribed when a set
        // method pushes into it. Subscribing in the constructor ensures this before any setter can
        // run.
        subscribeToUpdatePlayQueueItemObs(selectedItemObservable);
        subscribeToUpdatePlayingStationIdObs(selectedItemObservable);
        subscribeToUpdateSelectedStationIdObs(selectedItemObservable);
        subscribeToUpdatePlaybackTypeObs(selectedItemObservable);
        subscribeToUpdatePlayingAndSelectedStationIdObs(selectedItemObservable);
    }

    /**
     * The new playback type (A) is paired with the latest stored record (B). Only when they differ
     * does the map copy the other four fields with the new type; an equal type maps to null and
     * NonNullFilter drops it, so nothing is stored.
     */
    public void subscribeToUpdatePlaybackTypeObs(Observable<SelectedItem> selectedItemObservable) {

        updatePlaybackTypeObs = ObservableOps.mergeWithLatest(updatePlaybackTypeSubject, selectedItemObservable)
                .map(new Func1<Tuple2<PlaybackType, SelectedItem>, SelectedItem>() {
                    @Override
                    public SelectedItem call(Tuple2<PlaybackType, SelectedItem> latestTuple) {
                        return !latestTuple.getA().equals(latestTuple.getB().getPlaybackType())
                                ? new SelectedItem(latestTuple.getB().getSelectedStationId(), latestTuple.getB().getPlayingStationId(), latestTuple.getB().getPlayingPlayQueueItemId(), latestTuple.getB().getPlayingPlaylistItemURL(), latestTuple.getA())
                                : null;
                    }
                }).filter(new NonNullFilter());

        // Each item that passes the filter is written for productId.
        updatePlaybackTypeObs.subscribe(new LoggingSubscriber<SelectedItem>("updatePlaybackTypeObs") {
            @Override
            public void onNext(SelectedItem selectedItem) {
                contentProviderHelper.store(productId, selectedItem);
            }
        });
    }

    /**
     * This applies the same change check to the selected station. A different ID replaces only
     * selectedStationId and keeps the playback type. For example, if "a" is stored, input "b"
     * stores a record with "b", while input "a" stores nothing.
     */
    public void subscribeToUpdateSelectedStationIdObs(Observable<SelectedItem> selectedItemObservable) {

        updateSelectedStationIdObs = ObservableOps.mergeWithLatest(updateSelectedStationIdSubject, selectedItemObservable)
                .map(new Func1<Tuple2<String, SelectedItem>, SelectedItem>() {
                    @Override
                    public SelectedItem call(Tuple2<String, SelectedItem> latestTuple) {
                        String inputSelectedStationId = latestTuple.getA();
                        SelectedItem latestSelectedItem = latestTuple.getB();

                        return !inputSelectedStationId.equals(latestSelectedItem.getSelectedStationId())
                                ? new SelectedItem(inputSelectedStationId, latestSelectedItem.getPlayingStationId(), latestSelectedItem.getPlayingPlayQueueItemId(), latestSelectedItem.getPlayingPlaylistItemURL(), latestSelectedItem.getPlaybackType())
                                : null;
                    }
                }).filter(new NonNullFilter());

        updateSelectedStationIdObs.subscribe(new LoggingSubscriber<SelectedItem>("updateSelectedStationIdObs") {
            @Override
            public void onNext(SelectedItem selectedItem) {
                contentProviderHelper.store(productId, selectedItem);
            }
        });
    }

    /**
     * A different playing station also forces the playback type to STATION, while the play-queue
     * item and URL are kept. The same ID maps to null and nothing is stored.
     */
    public void subscribeToUpdatePlayingStationIdObs(Observable<SelectedItem> selectedItemObservable) {

        updatePlayingStationIdObs = ObservableOps.mergeWithLatest(updatePlayingStationIdSubject, selectedItemObservable)
                .map(new Func1<Tuple2<String, SelectedItem>, SelectedItem>() {
                    @Override
                    public SelectedItem call(Tuple2<String, SelectedItem> latestTuple) {
                        String inputPlayingStationId = latestTuple.getA();
                        SelectedItem latestSelectedItem = latestTuple.getB();

                        return !inputPlayingStationId.equals(latestSelectedItem.getPlayingStationId())
                                ? new SelectedItem(latestSelectedItem.getSelectedStationId(), inputPlayingStationId, latestSelectedItem.getPlayingPlayQueueItemId(), latestSelectedItem.getPlayingPlaylistItemURL(), PlaybackType.STATION)
                                : null;
                    }
                }).filter(new NonNullFilter());

        updatePlayingStationIdObs.subscribe(new LoggingSubscriber<SelectedItem>("updatePlayingStationIdObs") {
            @Override
            public void onNext(SelectedItem selectedItem) {
                contentProviderHelper.store(productId, selectedItem);
            }
        });
    }

    /**
     * No change check applies here: every input produces a record to store. An empty ID with a
     * null URL clears the item; the type becomes STATION when both station IDs are non-empty and
     * NOT_INITIALISED otherwise. Any other pair, such as ("ep1", url), sets the item and URL with
     * type PODCAST, and so does an empty ID with a non-null URL.
     */
    public void subscribeToUpdatePlayQueueItemObs(Observable<SelectedItem> selectedItemObservable) {

        updatePlayQueueItemObs = ObservableOps.mergeWithLatest(updatePlayingPlayQueueItemAndUrlSubject, selectedItemObservable)
                .map(new Func1<Tuple2<Tuple2<String, URL>, SelectedItem>, SelectedItem>() {
                    @Override
                    public SelectedItem call(Tuple2<Tuple2<String, URL>, SelectedItem> latestTuple) {
                        String inputPlayingPlayQueueItemId = latestTuple.getA().getA();
                        URL inputUrl = latestTuple.getA().getB();
                        SelectedItem latestSelectedItem = latestTuple.getB();

                        //either clear item by empty ID String and URL null, or apply new item, derive click type
                        return inputPlayingPlayQueueItemId.isEmpty() && inputUrl == null
                                ? ( !latestSelectedItem.getPlayingStationId().isEmpty() && !latestSelectedItem.getSelectedStationId().isEmpty()
                                ? new SelectedItem(latestSelectedItem.getSelectedStationId(), latestSelectedItem.getPlayingStationId(), "", null, PlaybackType.STATION)
                                : new SelectedItem(latestSelectedItem.getSelectedStationId(), latestSelectedItem.getPlayingStationId(), "", null, PlaybackType.NOT_INITIALISED) )
                                : new SelectedItem(latestSelectedItem.getSelectedStationId(), latestSelectedItem.getPlayingStationId(), inputPlayingPlayQueueItemId, inputUrl, PlaybackType.PODCAST);
                    }
                }).filter(new NonNullFilter());

        updatePlayQueueItemObs.subscribe(new LoggingSubscriber<SelectedItem>("updatePlayQueueItemObs") {
            @Override
            public void onNext(SelectedItem selectedItem) {
                contentProviderHelper.store(productId, selectedItem);
            }
        });
    }

    /**
     * Both station IDs are set to the input and the type to STATION, keeping the play-queue item
     * and URL. With no change check or null filter, each input is stored even when it matches the
     * current record.
     */
    public void subscribeToUpdatePlayingAndSelectedStationIdObs(Observable<SelectedItem> selectedItemObservable) {
        updatePlayingAndSelectedStationIdObs = ObservableOps.mergeWithLatest(updatePlayingAndSelectedStationIdSubject, selectedItemObservable)
                .map(new Func1<Tuple2<String, SelectedItem>, SelectedItem>() {
                    @Override
                    public SelectedItem call(Tuple2<String, SelectedItem> latestTuple) {
                        String inputPlayingAndSelectedStationId = latestTuple.getA();
                        SelectedItem latestSelectedItem = latestTuple.getB();
                        return new SelectedItem(inputPlayingAndSelectedStationId, inputPlayingAndSelectedStationId, latestSelectedItem.getPlayingPlayQueueItemId(), latestSelectedItem.getPlayingPlaylistItemURL(), PlaybackType.STATION);
                    }
                });

        updatePlayingAndSelectedStationIdObs.subscribe(new LoggingSubscriber<SelectedItem>("updatePlayingAndSelectedStationIdObs") {
            @Override
            public void onNext(SelectedItem selectedItem) {
                contentProviderHelper.store(productId, selectedItem);
            }
        });
    }

    /**
     * These getters return the streams built by the subscribe methods, which the constructor has
     * already run.
     */
    public Observable<SelectedItem> getUpdatePlaybackTypeObs() {return updatePlaybackTypeObs;}

    public Observable<SelectedItem> getUpdateSelectedStationIdObs() {return updateSelectedStationIdObs;}

    public Observable<SelectedItem> getUpdatePlayingStationIdObs() {return updatePlayingStationIdObs;}

    public Observable<SelectedItem> getUpdatePlayQueueItemObs() {return updatePlayQueueItemObs;}

    private ContentProviderHelper<SelectedItem> createSelectedItemContentProvider(String dataSetKey) {
        return new ContentProviderHelper<SelectedItem>(context.getContentResolver(), RadioactiveContentProvider.getSelectedItemUri(dataSetKey), new SelectedItemJsonMarshaller());
    }

    /**
     * A given LoaderManager selects the loader-backed source; otherwise the content-resolver
     * source is used. Either one emits a map keyed by product. This helper picks its own product's
     * entry and substitutes an empty SelectedItem when it is missing, so every map yields a value
     * for the merges.
     */
    private Observable<SelectedItem> createSelectedItemObservable(LoaderManager loaderManager, final String productId, String dataSetKey) {
        return (loaderManager != null ? new SelectedItemObservable(dataSetKey).create(context, loaderManager)
                : new SelectedItemObservable(dataSetKey).create(context.getContentResolver()))
                .map(new Func1<Map<String, SelectedItem>, SelectedItem>() {
                    @Override
                    public SelectedItem call(Map<String, SelectedItem> stringSelectedItemMap) {
                        return stringSelectedItemMap.get(productId) != null ? stringSelectedItemMap.get(productId) : new SelectedItem();
                    }
                }).filter(new NonNullFilter());
    }

//    The Set methods below accept parameters to emit into the subject, which is a dual observable and is triggered by onNext()

    public void setPlayingPlayQueueItemIdAndURL(String id, URL url) {
        // The ID and URL travel as one tuple, so both parts of a play-queue change reach the map
        // in a single emission.
        updatePlayingPlayQueueItemAndUrlSubject.onNext(new Tuple2<String, URL>(id, url));
    }

    public void setPlayingStationId(String stationId) {
        updatePlayingStationIdSubject.onNext(stationId);
    }

    public void setSelectedStationId(String stationId) {
        updateSelectedStationIdSubject.onNext(stationId);
    }

    public void setPlaybackType(PlaybackType playbackType) {
        updatePlaybackTypeSubject.onNext(playbackType);
    }

    /**
     * Both station IDs change in one stored record. Calling setSelectedStationId and then
     * setPlayingStationId would store twice and leave an intermediate record in between.
     */
    public void setPlayingAndSelectedStationId(String sameStationId) {
        updatePlayingAndSelectedStationIdSubject.onNext(sameStationId);
    }

    public Observable<SelectedItem> getSelectedItemObservable() {
        // Whether an emission counts as a duplicate depends on SelectedItem.equals.
        return selectedItemObservable.distinctUntilChanged(); //DistinctUntilChanged avoids duplicated emissions
    }

    public Observable<SelectedItem> getUpdatePlayingAndSelectedStationIdObs() {return updatePlayingAndSelectedStationIdObs;}
}
