/*
 * Turns shared preference changes into an observable: each change is pushed into a behavior
 * subject as a pair of the preferences and the changed key, and the subject replays the latest
 * pair to new subscribers.
 */
package sg.vallavio.config.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import sg.vallavio.Tuple2;

public class SharedPreferencesObservableFactory {
    private BehaviorSubject<Tuple2<SharedPreferences, String>> prefsChangeBehaveSub = BehaviorSubject.create();
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so a local
     * listener could be collected and changes would stop arriving.
     */
    private SharePrefsChangedListener sharedPrefsChangeListener = new SharePrefsChangedListener();

    public SharedPreferencesObservableFactory(Context context) {
        this(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public SharedPreferencesObservableFactory(SharedPreferences sharedPrefs) {
        sharedPrefs.registerOnSharedPreferenceChangeListener(sharedPrefsChangeListener);

        // Seeds the subject so a subscriber gets the preferences at once; the empty key marks this
        // first pair as no particular change.
        prefsChangeBehaveSub.onNext(new Tuple2<SharedPreferences, String>(sharedPrefs, ""));
    }

    public Observable<Tuple2<SharedPreferences, String>> getPrefsChangedObservable() {
        return prefsChangeBehaveSub;
    }

    private class SharePrefsChangedListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            prefsChangeBehaveSub.onNext(new Tuple2<SharedPreferences, String>(sharedPreferences, key));
        }
    }
}
