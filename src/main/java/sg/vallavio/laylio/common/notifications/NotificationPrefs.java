/*
 * Immutable-reference snapshot of the notification state that drives subscription decisions: the
 * GCM token, the channel ids currently subscribed, and the user's explicit on/off choice per
 * channel id. Values are built by NotificationPrefsObservableFactory and consumed by
 * ChannelSubscriptionManager, which compares them against the valid channels.
 */
package sg.vallavio.laylio.common.notifications;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotificationPrefs {

    private String token;
    private Set<String> currentlySubscribed;
    private Map<String, Boolean> userPrefs;

    /**
     *
     * @param token The GCM token
     * @param currentlySubscribed The set of currently subscribed channel ids
     * @param userPrefs map of channel ids, and if the user actively subscribed or not
     */
    public NotificationPrefs(String token, Set<String> currentlySubscribed, Map<String, Boolean> userPrefs) {
        // All three arguments must be non-null, so getters can be used without null checks; the
        // set and map are stored as given rather than copied.
        if (token == null)
            throw new IllegalArgumentException("Token cannot be null");

        if (currentlySubscribed == null)
            throw new IllegalArgumentException("Currently Subscribed Set cannot be null");

        if (userPrefs == null)
            throw new IllegalArgumentException("User Prefs Set cannot be null");

        this.token = token;

        this.currentlySubscribed = currentlySubscribed;
        this.userPrefs = userPrefs;
    }

    /**
     * Starts with no subscribed channels and no user choices, so only auto-subscribe channels
     * would be chosen.
     */
    public NotificationPrefs(String token) {
        this(token, new HashSet<String>(), new HashMap<String, Boolean> ());
    }

    public String getToken() {
        return token;
    }

    public Set<String> getCurrentlySubscribed() {
        return currentlySubscribed;
    }

    public Map<String, Boolean> getUserPrefs() {
        return this.userPrefs;
    }

    /**
     * Equality compares the token, the subscribed set and the user-choice map by value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotificationPrefs that = (NotificationPrefs) o;

        if (token != null ? !token.equals(that.token) : that.token != null) return false;
        if (currentlySubscribed != null ? !currentlySubscribed.equals(that.currentlySubscribed) : that.currentlySubscribed != null)
            return false;
        return !(userPrefs != null ? !userPrefs.equals(that.userPrefs) : that.userPrefs != null);
    }

    @Override
    public int hashCode() {
        int result = token != null ? token.hashCode() : 0;
        result = 31 * result + (currentlySubscribed != null ? currentlySubscribed.hashCode() : 0);
        result = 31 * result + (userPrefs != null ? userPrefs.hashCode() : 0);
        return result;
    }
}
