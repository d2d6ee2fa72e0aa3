/*
 * Builds a stream of NotificationPrefs from SharedPreferences change events. Each change event
 * carries the preferences and the changed key; only the token and the two channel keys (and the
 * empty key) cause the stored values to be read back into a NotificationPrefs, and events for
 * other keys are dropped. No value is emitted while no GCM token is stored.
 */
package sg.vallavio.laylio.common.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.NonNullFilter;
import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.SharedPreferencesObservableFactory;

public class NotificationPrefsObservableFactory {

    private final Observable<NotificationPrefs> notificationPrefsObservable;
    private SharedPreferencesObservableFactory factory;

    public NotificationPrefsObservableFactory(Context context)
    {
        this(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public NotificationPrefsObservableFactory (SharedPreferences preferences){
        factory = new SharedPreferencesObservableFactory(preferences);
        // Events for unrelated keys map to null, which the NonNullFilter removes.
        notificationPrefsObservable = factory.getPrefsChangedObservable().map(new Func1<Tuple2<SharedPreferences, String>, NotificationPrefs>() {
            @Override
            public NotificationPrefs call(Tuple2<SharedPreferences, String> tuple2) {
                String key = tuple2.getB();
                NotificationPrefs prefs = null;
                if (key.equals("")
                        || key.equals("gcm.token")
                        || key.equals("currently_subscribed_channels")
                        || key.equals("user_subscribed_channels")) {
                    prefs = extractNotificationPrefsFromSharedPreferences(tuple2.getA());
                }

                return prefs;
            }
        }).filter(new NonNullFilter());
    }

    public Observable<NotificationPrefs> getNotificationPrefsObs() {
        return notificationPrefsObservable.filter(new NonNullFilter());
    }

    /**
     * Returns null when the token is missing or empty, which keeps this snapshot out of the
     * stream.
     */
    private NotificationPrefs extractNotificationPrefsFromSharedPreferences(SharedPreferences prefs) {

        NotificationPrefs prefsResult = null;

        String token = prefs.getString("gcm.token", "");
        // A missing set reads as empty, so a first run has nothing to unsubscribe.
        Set<String> currentlySubscribed = prefs.getStringSet("currently_subscribed_channels", new HashSet<String>());
        Map<String, Boolean> userPrefs = new HashMap<>();

        String jsonUserPrefs = prefs.getString("user_subscribed_channels", null);

        if (!token.isEmpty()){

            // When no user prefs JSON is stored, the result keeps the stored currently-subscribed
            // set with no user choices.
            prefsResult = new NotificationPrefs(token, currentlySubscribed, userPrefs);
            if (jsonUserPrefs != null && !jsonUserPrefs.isEmpty()) {
                try {
                    JSONObject jsonPrefs = new JSONObject(jsonUserPrefs);

                    // Each JSON key is a channel id; a value that is not a boolean reads as false,
                    // which counts as an explicit unsubscribe.
                    Iterator<String> iter = jsonPrefs.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        boolean isEnabled = jsonPrefs.optBoolean(key);
                        userPrefs.put(key, isEnabled);
                    }
                } catch (JSONException jex) {
                    jex.printStackTrace();
                }
                prefsResult = new NotificationPrefs(token, currentlySubscribed, userPrefs);
            }

        }

        return prefsResult;
    }
}
