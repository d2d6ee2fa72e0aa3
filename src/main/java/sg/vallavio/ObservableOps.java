package sg.vallavio;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import java.util.List;
import java.util.Map;

import rx.Emitter;
import rx.Observable;
import rx.android.MainThreadSubscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func5;

import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.adwizz.AdswizzParams;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;

/**
 * Static Rx helpers shared by the screens and services.
 */
public final class ObservableOps {

    private ObservableOps() {
    }

    /**
     * Emits the view on each click. Subscribers share one click listener, which is removed when
     * the last of them unsubscribes; the view keeps no other click listener meanwhile.
     */
    public static Observable<View> clicks(final View view) {
        // BUFFER keeps clicks that arrive faster than a subscriber requests them.
        return Observable.create(new Action1<Emitter<View>>() {
            @Override
            public void call(final Emitter<View> emitter) {
                // Replaces any click listener the view already had.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emitter.onNext(v);
                    }
                });
                // MainThreadSubscription runs onUnsubscribe on the main thread, where the view may
                // be changed.
                emitter.setSubscription(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        view.setOnClickListener(null);
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER).share();
    }

    /**
     * Emits the new checked state on each change of the button, not its current state.
     */
    public static Observable<Boolean> listenToSwitchCheck(final CompoundButton button) {
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(final Emitter<Boolean> emitter) {
                // Replaces any checked-change listener the button already had; share() keeps a
                // single listener for all subscribers.
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        emitter.onNext(isChecked);
                    }
                });
                emitter.setSubscription(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        button.setOnCheckedChangeListener(null);
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER).share();
    }

    /**
     * Pairs each item of trigger with the latest item of latest. A new item of latest alone emits
     * nothing. A trigger item that comes before latest has emitted waits for its first item (only
     * the newest waiting trigger item is kept), so early clicks or commands are not lost.
     */
    public static <A, B> Observable<Tuple2<A, B>> mergeWithLatest(Observable<A> trigger, Observable<B> latest) {
        // Each trigger item gets its own wrapper, compared by identity, so a pair passes only
        // once per trigger item even when the item values repeat.
        return Observable.combineLatest(trigger.map(new Func1<A, TriggerItem<A>>() {
                    @Override
                    public TriggerItem<A> call(A a) {
                        return new TriggerItem<>(a);
                    }
                }), latest, new PairUp<TriggerItem<A>, B>())
                .distinctUntilChanged(new Func1<Tuple2<TriggerItem<A>, B>, TriggerItem<A>>() {
                    @Override
                    public TriggerItem<A> call(Tuple2<TriggerItem<A>, B> tuple) {
                        // Keyed on the wrapper, so a new item of latest with the same trigger
                        // wrapper is dropped here.
                        return tuple.getA();
                    }
                })
                .map(new Func1<Tuple2<TriggerItem<A>, B>, Tuple2<A, B>>() {
                    @Override
                    public Tuple2<A, B> call(Tuple2<TriggerItem<A>, B> tuple) {
                        // Unwraps to the caller's value; the wrapper never leaves this method.
                        return new Tuple2<>(tuple.getA().value, tuple.getB());
                    }
                });
    }

    /**
     * On each click, emits the latest item of latest; see mergeWithLatest.
     */
    public static <C, B> Observable<B> mergeLatestWithClickstream(Observable<C> clicks, Observable<B> latest) {
        // The trigger values are dropped; only the latest item is passed on.
        return mergeWithLatest(clicks, latest).map(new Func1<Tuple2<C, B>, B>() {
            @Override
            public B call(Tuple2<C, B> tuple) {
                return tuple.getB();
            }
        });
    }

    /**
     * Picks the play queue stored under the latest id. An id with no stored queue yet gets an
     * empty queue.
     */
    public static Observable<PlayQueueWithId> toPlayQueueWithId(Observable<Map<String, PlayQueue>> playQueues,
                                                                Observable<String> ids) {
        // Nothing is emitted until both the map and an id have arrived; after that a change to
        // either re-emits.
        return Observable.combineLatest(playQueues, ids, new Func2<Map<String, PlayQueue>, String, PlayQueueWithId>() {
            @Override
            public PlayQueueWithId call(Map<String, PlayQueue> queues, String id) {
                PlayQueue playQueue = queues.get(id);
                // An unknown id gets a new empty PlayQueue on every emission, not a shared
                // instance.
                return new PlayQueueWithId(id, playQueue != null ? playQueue : new PlayQueue());
            }
        });
    }

    /**
     * Picks the prayer info of the playing station. Nothing is emitted while that station has
     * none.
     */
    public static Observable<PrayerInfo> toSinglePrayerInfoObs(Observable<Map<String, List<PrayerInfo>>> prayerInfos,
                                                               Observable<SelectedItem> selectedItems) {
        return Observable.combineLatest(prayerInfos, selectedItems, new Func2<Map<String, List<PrayerInfo>>, SelectedItem, PrayerInfo>() {
            @Override
            public PrayerInfo call(Map<String, List<PrayerInfo>> infos, SelectedItem selectedItem) {
                List<PrayerInfo> stationInfos = infos.get(selectedItem.getPlayingStationId());
                // Only the first info in the station's list is used; a null here is removed by the
                // filter instead of being emitted.
                return stationInfos != null && !stationInfos.isEmpty() ? stationInfos.get(0) : null;
            }
        }).filter(new NonNullFilter());
    }

    /**
     * Pairs the stations and the selected item with the ad configuration of the playing station:
     * its zones (null when it has none) and params built from the user profile stored under
     * productId, the product tags, the station languages, the player id and the location (NaN
     * when unknown). When the playing station is not in the list, the params carry no station.
     * Nothing is emitted until a user profile exists for productId. The context is not used.
     */
    public static Observable<Tuple2<Tuple2<List<Station>, SelectedItem>, AdswizzConfiguration>> toStationsWithAdswizz(
            Context context, final String productId, Observable<SelectedItem> selectedItems, final String playerId,
            final double latitude, final double longitude, Observable<Product> products,
            Observable<List<Station>> stationLists, Observable<Map<String, UserProfile>> userProfiles,
            Observable<Map<String, AdswizzZones>> adswizzZones) {
        // combineLatest waits for all five sources, then rebuilds the whole configuration whenever
        // any of them emits.
        return Observable.combineLatest(products, stationLists, userProfiles, adswizzZones, selectedItems,
                new Func5<Product, List<Station>, Map<String, UserProfile>, Map<String, AdswizzZones>, SelectedItem,
                        Tuple2<Tuple2<List<Station>, SelectedItem>, AdswizzConfiguration>>() {
                    @Override
                    public Tuple2<Tuple2<List<Station>, SelectedItem>, AdswizzConfiguration> call(
                            Product product, List<Station> stations, Map<String, UserProfile> profiles,
                            Map<String, AdswizzZones> zones, SelectedItem selectedItem) {
                        // The profile is looked up by productId, not by station.
                        UserProfile userProfile = profiles.get(productId);
                        if (userProfile == null) {
                            // NonNullFilter below removes this, so no item is emitted.
                            return null;
                        }

                        String stationId = null;
                        String[] languages = null;
                        AdswizzZones stationZones = null;
                        // The loop does not stop at a match, so if several stations share the id,
                        // the last one wins.
                        for (Station station : stations) {
                            if (station.getId().equals(selectedItem.getPlayingStationId())) {
                                stationId = station.getId();
                                languages = station.getLanguages();
                                // A station with no zones gives null here, which
                                // AdswizzConfiguration accepts.
                                stationZones = zones.get(stationId);
                            }
                        }

                        // Argument order must match the AdswizzParams constructor. When no station
                        // matched, stationId and languages are still null.
                        AdswizzParams params = new AdswizzParams(userProfile.getId(), stationId,
                                userProfile.getGender(), userProfile.getDob(), product.getTags(), languages, true,
                                playerId, latitude, longitude, null);

                        return new Tuple2<>(new Tuple2<>(stations, selectedItem),
                                new AdswizzConfiguration(stationZones, params));
                    }
                }).filter(new NonNullFilter());
    }

    /**
     * Wraps a trigger item; equality is identity.
     */
    private static final class TriggerItem<A> {
        private final A value;

        private TriggerItem(A value) {
            this.value = value;
        }
    }
}
