/*
 * Turns every shared-preferences change into a fresh PrayerPrefs read from two keys, whatever key
 * changed. The stream is built once in the constructor from a SharedPreferencesObservableFactory
 * over the given preferences. Each call to getPrayerPrefsObservable wraps it in a new non-null
 * filter.
 */
package sg.vallavio.laylio.common.calltoprayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.NonNullFilter;
import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.SharedPreferencesObservableFactory;

/**
 * Provides an observable that observes shared prefs that concerns {@link PrayerPrefs} only.
 */
public class PrayerPrefsObservableFactory {
    private SharedPreferencesObservableFactory factory;
    private final Observable<PrayerPrefs> prayerPrefsObservable;

    public PrayerPrefsObservableFactory(Context context) {
        this(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public PrayerPrefsObservableFactory(SharedPreferences sharedPreferences) {
        factory = new SharedPreferencesObservableFactory(sharedPreferences);

        prayerPrefsObservable =
                factory.getPrefsChangedObservable()
                        .map(new Func1<Tuple2<SharedPreferences, String>, PrayerPrefs>() {
                            @Override
                            public PrayerPrefs call(Tuple2<SharedPreferences, String> tuple) {
                                // The changed key in the tuple's B is ignored; both prayer keys
                                // are read again on each change.
                                return extractPrayerPrefsFromSharedPreferences(tuple.getA());
                            }
                        });
    }


    public Observable<PrayerPrefs> getPrayerPrefsObservable() {
        return prayerPrefsObservable.filter(new NonNullFilter());
    }

    private PrayerPrefs extractPrayerPrefsFromSharedPreferences(SharedPreferences sharedPreferences) {
        String zoneId = sharedPreferences.getString("user_selected_prayer_zone", null);
        Set<String> selectedPrayers = sharedPreferences.getStringSet("user_subbed_c2ps", new HashSet<String>());

        // Without a stored zone the selection is dropped too: a stored set {x} with no zone gives
        // a PrayerPrefs with an empty zone id and an empty set.
        return zoneId != null ? new PrayerPrefs(zoneId, selectedPrayers) : new PrayerPrefs();
    }
}
