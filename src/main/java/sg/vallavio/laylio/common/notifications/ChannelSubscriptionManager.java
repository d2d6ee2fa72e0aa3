/*
 * Works out which notification channels a product should follow and keeps the device's GCM topic
 * subscriptions in step with that. validChannels joins the product-wide channel lists with the
 * channel lists of the product's stations, and toNotificationActions compares that set with the
 * user's stored choices to build a NotificationAction. start wires both together and applies each
 * new, distinct action. Applying an action subscribes and unsubscribes GCM topics on a background
 * task, then stores the subscribed ids under "currently_subscribed_channels", which later
 * NotificationPrefs read back as the currently subscribed set.
 */
package sg.vallavio.laylio.common.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.functions.Func2;

import sg.vallavio.NonNullFilter;
import sg.vallavio.config.NotificationChannel;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.utils.StringUtils;

public class ChannelSubscriptionManager {

    private static final String TAG = "ChannelSubscription";

    /**
     * Used to get the GcmPubSub instance on the background task.
     */
    private Context context;
    /**
     * Target of the "currently_subscribed_channels" write after each action.
     */
    private SharedPreferences preferences;

    public ChannelSubscriptionManager(Context context, SharedPreferences preferences)
    {
        this.context = context;
        this.preferences = preferences;
    }

    /**
     * Re-emits whenever either source emits, once both have emitted at least once; the result is a
     * fresh HashSet, so a channel listed under both the product and one of its stations appears
     * once (as judged by NotificationChannel equality).
     */
    public Observable<Set<NotificationChannel>> validChannels(final String productId,
                                                              Observable<Map<String, List<Station>>> stations,
                                                              Observable<Map<String, List<NotificationChannel>>> channels)
    {
        return Observable.combineLatest(stations, channels, new Func2<Map<String, List<Station>>, Map<String, List<NotificationChannel>>, Set<NotificationChannel>>() {
            @Override
            public Set<NotificationChannel> call(Map<String, List<Station>> productStations, Map<String, List<NotificationChannel>> notificationChannels) {
                Set<NotificationChannel> channelSet = new HashSet<>();
                // Channels keyed by the product id apply to the product as a whole.
                if (notificationChannels.containsKey(productId))
                    channelSet.addAll(notificationChannels.get(productId));

                // Channels keyed by a station id are added only for stations that belong to this
                // product, so other products' station channels are left out.
                if (productStations.containsKey(productId)) {
                    List<Station> stationsList = productStations.get(productId);
                    for (Station station : stationsList) {
                        if (notificationChannels.containsKey(station.getId())) {
                            channelSet.addAll(notificationChannels.get(station.getId()));
                        }
                    }
                }

                return  channelSet;
            }
        });
    }

    /**
     * Rebuilt whenever the channel set or the prefs change. An explicit user choice always wins;
     * with no choice, only channels tagged auto_subscribe are subscribed. Example: channels {a,
     * b}, user prefs {a: false}, b auto-subscribe, currently subscribed {a, c} gives subscribe {b}
     * and unsubscribe {a, c}.
     */
    public Observable<NotificationAction> toNotificationActions(Observable<Set<NotificationChannel>> validChannelsObs,
                                                                      Observable<NotificationPrefs> notificationPrefsObs){
        return Observable.combineLatest(validChannelsObs, notificationPrefsObs,
                new Func2<Set<NotificationChannel>, NotificationPrefs, NotificationAction>() {
                    @Override
                    public NotificationAction call(Set<NotificationChannel> channels, NotificationPrefs notificationPrefs) {


                        Set<String> channelIdsToSubscribe = new HashSet<>();
                        Set<String> channelIdsToUnsubscribe = new HashSet<>();
                        for (NotificationChannel channel : channels) {

                            // A stored false choice sends the channel to the unsubscribe set even
                            // if it is also tagged auto_subscribe.
                            if (notificationPrefs.getUserPrefs().containsKey(channel.getId())){
                                boolean userPrefSubscribe = notificationPrefs.getUserPrefs().get(channel.getId());
                                if (userPrefSubscribe){
                                    channelIdsToSubscribe.add(channel.getId());
                                }else{
                                    channelIdsToUnsubscribe.add(channel.getId());
                                }
                            } else if (isAutoSubscribeChannel(channel)) {
                                // This channel is part of the set of valid channels for this product.
                                // This channel is auto-subscribe, and it hasn't been touched in user
                                // prefs, we just subscribe it.
                                channelIdsToSubscribe.add(channel.getId());
                            }

                        }

                        // Check for any already currently subscribed channels that should be unsubscribed.
                        for (String currentlySubscribed : notificationPrefs.getCurrentlySubscribed()) {
                            // Anything subscribed before but no longer chosen, including channels
                            // that have dropped out of the valid set (c in the example above), is
                            // unsubscribed.
                            if (!channelIdsToSubscribe.contains(currentlySubscribed)) {
                                channelIdsToUnsubscribe.add(currentlySubscribed);
                            }
                        }

                        return new NotificationAction(notificationPrefs.getToken(), channelIdsToSubscribe, channelIdsToUnsubscribe);
                    }
                }).filter(new NonNullFilter());
    }

    /**
     * Must be called once both the channel data and the prefs can emit; nothing is applied until
     * all three sources have emitted.
     */
    public void start(final String productId,
                      Observable<Map<String, List<Station>>> stations,
                      Observable<Map<String, List<NotificationChannel>>> channels,
                      Observable<NotificationPrefs> notificationPrefsObs) {

        Observable<NotificationAction> notificationActionObs = toNotificationActions(validChannels(productId, stations, channels), notificationPrefsObs);
        // distinctUntilChanged relies on NotificationAction.equals, so a recomputed action with
        // the same token and id sets does not redo the GCM calls or the prefs write.
        notificationActionObs.distinctUntilChanged().subscribe(new CrashlyticsLoggingSubscriber<NotificationAction>() {
                                                            @Override
                                                            public void onNext(NotificationAction notificationAction) {
                                                                updateSubcriptionChannelsStatus(notificationAction, productId);
                                                            }
                                                        }
        );
    }

    /**
     * GCM work is started asynchronously first, so the prefs write below happens before the
     * subscriptions have completed.
     */
    private void updateSubcriptionChannelsStatus(NotificationAction action, String productId) {
        updateGcmSubscription(action, productId);
        updatePrefsChannelSubscription(action);
    }

    private void updatePrefsChannelSubscription(NotificationAction action) {
        // With no token, nothing is recorded, matching updateGcmSubscription, which skips all GCM
        // calls in that case.
        if (!StringUtils.IsNullOrEmpty(action.getToken())) {
            SharedPreferences.Editor editor = preferences.edit();
            // Records only the subscribe set; ids being unsubscribed are dropped from the stored
            // currently-subscribed set.
            editor.putStringSet("currently_subscribed_channels", action.getChannelIdsToSubscribe());
            boolean success = editor.commit();
            if (!success) {
                Log.e(TAG, "Unable to store to prefs: currently_subscribed_channels");
            }
        }
    }

    private boolean isAutoSubscribeChannel(NotificationChannel channel) {
        // Null or empty tag lists count as not auto-subscribe.
        return channel.getTags() != null && !channel.getTags().isEmpty() && channel.getTags().contains("auto_subscribe");
    }

    /**
     * Value object that start compares with the previous action; equals and hashCode cover all
     * three fields so that comparison works.
     */
    public class NotificationAction {

        private String token;
        private Set<String> channelIdsToSubscribe;
        private Set<String> channelIdsToUnsubscribe;

        public NotificationAction(String token, Set<String> channelIdsToSubscribe, Set<String> channelIdsToUnsubscribe) {
            this.channelIdsToSubscribe = channelIdsToSubscribe;
            this.channelIdsToUnsubscribe = channelIdsToUnsubscribe;
            this.token = token;
        }

        public String getToken() {
            return token;
        }

        public Set<String> getChannelIdsToSubscribe() {
            return channelIdsToSubscribe;
        }

        public Set<String> getChannelIdsToUnsubscribe() {
            return channelIdsToUnsubscribe;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            NotificationAction that = (NotificationAction) o;

            if (token != null ? !token.equals(that.token) : that.token != null) return false;
            if (channelIdsToSubscribe != null ? !channelIdsToSubscribe.equals(that.channelIdsToSubscribe) : that.channelIdsToSubscribe != null)
                return false;
            return channelIdsToUnsubscribe != null ? channelIdsToUnsubscribe.equals(that.channelIdsToUnsubscribe) : that.channelIdsToUnsubscribe == null;

        }

        @Override
        public int hashCode() {
            int result = token != null ? token.hashCode() : 0;
            result = 31 * result + (channelIdsToSubscribe != null ? channelIdsToSubscribe.hashCode() : 0);
            result = 31 * result + (channelIdsToUnsubscribe != null ? channelIdsToUnsubscribe.hashCode() : 0);
            return result;
        }
    }

    /**
     * Each topic gets its own try block, so an IOException on one topic is printed and the
     * remaining topics are still processed.
     */
    private void updateGcmSubscription(final NotificationAction notificationAction, final String productId){

        if(StringUtils.IsNullOrEmpty(notificationAction.getToken())){
            Log.i("ChannelsSubscription","Token Empty");
        }else{
            new AsyncTask<Void, String, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {

                    // The product id itself is always subscribed as a topic, independent of the
                    // channel sets.
                    String topic = generateTopicsForSubscription(productId);
                    try {
                        GcmPubSub pubSub = GcmPubSub.getInstance(context);
                        pubSub.subscribe(notificationAction.getToken(), topic, null);
                        Log.i(TAG,"Subscribed Product Topic : "+topic);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }

                    // Unsubscribes run before subscribes.
                    for (String channelIdToUnsubscribe : notificationAction.getChannelIdsToUnsubscribe())
                    {
                        topic = generateTopicsForSubscription(channelIdToUnsubscribe);
                        try {
                            GcmPubSub pubSub = GcmPubSub.getInstance(context);
                            pubSub.unsubscribe(notificationAction.getToken(), topic);
                            Log.i(TAG,"Unsubscribed Topic : "+topic);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }

                    for (String channelIdToSubscribe : notificationAction.getChannelIdsToSubscribe())
                    {
                        topic = generateTopicsForSubscription(channelIdToSubscribe);
                        try {
                            GcmPubSub pubSub = GcmPubSub.getInstance(context);
                            pubSub.subscribe(notificationAction.getToken(), topic, null);
                            Log.i(TAG,"Subscribed Topic : "+topic);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                    return null;
                }
            }.execute(null, null, null);
        }
    }

    /**
     * Maps an id to a GCM topic path, e.g. "news" becomes "/topics/news".
     */
    private String generateTopicsForSubscription(String topic){
        return "/topics/"+topic;
    }
}
