/*
 * Combines RxJava streams of content lists keyed by id into filtered or summarised maps.
 * toHasContentObservable reruns filterItemMapping each time the product, the station list or the
 * content map emits. createEnabledContentObs merges eight content maps into one map from each id
 * to the set of content-type labels that have a non-empty list for it. Every emission builds a
 * fresh result map, so no state carries over from one emission to the next.
 */
package sg.vallavio.laylio.common.ops;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.functions.Func3;
import rx.functions.Func8;

import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;

public class LaylioCommonObservableOps {

    public static <T> Observable<Map<String, List<T>>> toHasContentObservable(String contentType, Observable<Product> products, Observable<List<Station>> stations, Observable<Map<String, List<T>>> contentMap) {
        // combineLatest emits nothing until all three sources have emitted at least once; after
        // that, any source's emission recomputes the result with the latest values of the other
        // two.
        return Observable.combineLatest(products, stations, contentMap, new Func3<Product, List<Station>, Map<String, List<T>>, Map<String, List<T>>>() {
            @Override
            public Map<String, List<T>> call(Product product, List<Station> stationList, Map<String, List<T>> stringListMap) {
                return filterItemMapping(contentType, product, stationList, stringListMap);
            }
        });
    }

    /**
     * Keeps only the product's id and the listed stations' ids, and drops empty lists, so the
     * presence of a key means that id has content. Keys for other ids are never copied. Example:
     * product "p" enabled, stations [s1], map {p:[a], s1:[], x:[b]} gives {p:[a]}.
     */
    public static <T> Map<String, List<T>> filterItemMapping(String contentType, Product product, List<Station> stationList, Map<String, List<T>> stringListMap) {
        Map<String, List<T>> filterItemMap = new HashMap<>();

        // When the product has this content type disabled, the result is an empty map whatever the
        // input holds.
        if(product.isContentEnabled(contentType)) {
            // The containsKey check comes first because the input map may hold no entry for the
            // product id.
            if(stringListMap.containsKey(product.getId()) && !stringListMap.get(product.getId()).isEmpty()) {
                filterItemMap.put(product.getId(), stringListMap.get(product.getId()));
            }

            // If a station shares the product's id, put only replaces the entry with the same
            // list.
            for(Station station : stationList) {
                if(stringListMap.containsKey(station.getId()) && !stringListMap.get(station.getId()).isEmpty()) {
                    filterItemMap.put(station.getId(), stringListMap.get(station.getId()));
                }
            }
        }

        return filterItemMap;
    }

    public static Observable<Map<String, Set<String>>> createEnabledContentObs(Observable<Map<String, List<String>>> feeds,
                                                                               Observable<Map<String, List<String>>> photoAlbums,
                                                                               Observable<Map<String, List<String>>> djs,
                                                                               Observable<Map<String, List<PlayoutHistoryItem>>> playoutHistory,
                                                                               Observable<Map<String, List<String>>> events,
                                                                               Observable<Map<String, List<String>>> videoPlaylists,
                                                                               Observable<Map<String, List<String>>> audioPlaylists,
                                                                               Observable<Map<String, List<String>>> programmes) {
        // Waits until all eight maps have emitted once, then rebuilds the summary on each later
        // emission from any of them.
        return Observable.combineLatest(feeds, photoAlbums, djs, playoutHistory, events, videoPlaylists, audioPlaylists, programmes, new Func8<Map<String, List<String>>, Map<String, List<String>>, Map<String, List<String>>, Map<String, List<PlayoutHistoryItem>>, Map<String, List<String>>, Map<String, List<String>>, Map<String, List<String>>, Map<String, List<String>>, Map<String, Set<String>>>() {
            @Override
            public Map<String, Set<String>> call(Map<String, List<String>> feeds, Map<String, List<String>> photoAlbums, Map<String, List<String>> djs, Map<String, List<PlayoutHistoryItem>> playoutHistory, Map<String, List<String>> events, Map<String, List<String>> videos, Map<String, List<String>> audios, Map<String, List<String>> programmes) {

                HashMap<String, Set<String>> map = new HashMap<>();

                // Call order sets only the order of insertion into each set; the sets are
                // unordered, so the result does not depend on it.
                populate(feeds, map, "feeds");
                populate(photoAlbums, map, "photoalbums");
                populate(djs, map, "djs");
                populate(playoutHistory, map, "playouthistory");
                populate(events, map, "events");
                populate(videos, map, "videoplaylists");
                populate(audios, map, "audioplaylists");
                populate(programmes, map, "programmes");

                return map;
            }

            // Adds the type label under every key whose list is non-empty. Example: feeds {s1:[f]}
            // and djs {s1:[d], s2:[]} give {s1:{feeds, djs}}, and s2 gets no entry.
            private <T> void populate(Map<String, List<T>> component, Map<String, Set<String>> target, String type) {
                for(String key : component.keySet()) {
                    if(!component.get(key).isEmpty()) {
                        // The set is created on the first non-empty component for a key, so ids
                        // with no content never appear.
                        if(!target.containsKey(key)) {
                            target.put(key, new HashSet<String>());
                        }

                        target.get(key).add(type);
                    }
                }
            }
        });
    }
}
