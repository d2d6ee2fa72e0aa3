/*
 * Keeps AlarmManager alarms in step with the user's subscribed prayer times: one alarm per timing,
 * each fired 15 minutes before it. onCreate must run first to set up the alarm manager, the
 * preferences and the refresh subject. Each start command with extras records the product id and
 * authority and, once per service instance, subscribes two streams that pair the selected
 * PrayerInfo with PrayerPrefs read from shared preferences. Both streams turn each pair into a
 * PrayerAlarmAction with sortAlarmActions and hand it to updateAlarms, which cancels the alarms
 * whose ids are stored in preferences, sets new ones and stores their ids.
 */
package sg.vallavio.laylio.common.calltoprayer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.calltoprayer.PrayerMedia;
import sg.vallavio.config.calltoprayer.PrayerSchedule;
import sg.vallavio.config.calltoprayer.PrayerZone;
import sg.vallavio.config.listeners.PrayerInfosObservable;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.utils.SelectedItemHelper;

public abstract class PrayerAlarmService extends Service {
    /**
     * Intent action that makes onStartCommand push a value into updatePrayersSubject, which feeds
     * the subscribed-prayers stream.
     */
    public static final String UPDATE_PRAYER_ACTION = "update.subbed.prayer.action";

    private SharedPreferences sharedPreferences;
    private AlarmManager alarmManager;
    private PrayerPrefsObservableFactory factory;
    /**
     * Refresh trigger; as a PublishSubject it delivers only to subscribers present at the moment
     * of onNext and replays nothing.
     */
    private PublishSubject<Boolean> updatePrayersSubject;

    private Observable<PrayerInfo> prayerInfoObservable;
    private Observable<PrayerAlarmAction> prayerInfoUpdatedObs;
    /**
     * Non-null once the stream is subscribed; the null checks in onStartCommand use it so that
     * later start commands do not subscribe again.
     */
    private Subscription prayerInfoUpdatedObsSubscription;

    private Observable<PrayerAlarmAction> userSubbedPrayersObs;
    private Subscription userSubbedPrayerObsSubscription;

    /**
     * Taken from the latest start intent with extras and copied into every alarm intent built
     * afterwards, even though the subscribed streams keep the sources chosen at the first start.
     */
    private String productId;
    private String authority;

    @Override
    public void onCreate() {
        super.onCreate();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        factory = new PrayerPrefsObservableFactory(sharedPreferences);
        updatePrayersSubject = PublishSubject.create();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base onStartCommand returns START_STICKY for current targets, so the system may
        // restart the service with a null intent; nothing is set up then.
        if (intent != null) {
            if (intent.getAction() != null && intent.getAction().equals(UPDATE_PRAYER_ACTION)) {
                // On the very first start the subscription below does not exist yet, so this value
                // reaches only a stream subscribed by an earlier start command.
                updatePrayersSubject.onNext(true);
            }
            // An intent with the update action but no extras only triggers the refresh; sources
            // and subscriptions are set up only when extras are present.
            if (intent.getExtras() != null) {
                productId = intent.getStringExtra("product_id");
                authority = intent.getStringExtra("authority");

                // Rebuilt on every start with extras, but the subscriptions below are made once,
                // so they never observe a later rebuild.
                prayerInfoObservable = ObservableOps.toSinglePrayerInfoObs(
                        new PrayerInfosObservable(authority)
                                .create(getContentResolver(), new Handler())
                                .distinctUntilChanged(),
                        new SelectedItemHelper(getApplicationContext(), productId, authority)
                                .getSelectedItemObservable()
                        )
                        .distinctUntilChanged();

                // combineLatest emits only after both the info stream and the prefs stream have
                // emitted, then again on each emission of either; PairUp puts the PrayerInfo in A
                // and the PrayerPrefs in B.
                Observable<Tuple2<PrayerInfo, PrayerPrefs>> tupleObs =
                        Observable.combineLatest(prayerInfoObservable, factory.getPrayerPrefsObservable(), new PairUp<>());

                if (userSubbedPrayerObsSubscription == null) {
                    userSubbedPrayersObs = ObservableOps.mergeWithLatest(updatePrayersSubject, tupleObs).
                            map(new Func1<Tuple2<Boolean, Tuple2<PrayerInfo, PrayerPrefs>>, PrayerAlarmAction>() {

                                @Override
                                public PrayerAlarmAction call(Tuple2<Boolean, Tuple2<PrayerInfo, PrayerPrefs>> tuple) {
                                    // The Boolean from the refresh subject is not read; only the
                                    // nested info and prefs pair is passed on, with prefs first.
                                    return sortAlarmActions(tuple.getB().getB(), tuple.getB().getA());
                                }
                            });

                    userSubbedPrayerObsSubscription = userSubbedPrayersObs
                            .subscribe(new CrashlyticsLoggingSubscriber<PrayerAlarmAction>() {
                                @Override
                                public void onNext(PrayerAlarmAction prayerAlarmAction) {
                                    updateAlarms(prayerAlarmAction);
                                }
                            });
                }

                if (prayerInfoUpdatedObsSubscription == null) {
                    prayerInfoUpdatedObs = ObservableOps.mergeWithLatest(
                                    prayerInfoObservable.distinctUntilChanged(),
                                    factory.getPrayerPrefsObservable()
                            )
                            .map(new Func1<Tuple2<PrayerInfo, PrayerPrefs>, PrayerAlarmAction>() {

                                @Override
                                public PrayerAlarmAction call(Tuple2<PrayerInfo, PrayerPrefs> tuple) {
                                    return sortAlarmActions(tuple.getB(), tuple.getA());
                                }
                            });

                    prayerInfoUpdatedObsSubscription = prayerInfoUpdatedObs
                            .distinctUntilChanged()
                            .subscribe(new CrashlyticsLoggingSubscriber<PrayerAlarmAction>() {
                                @Override
                                public void onNext(PrayerAlarmAction prayerAlarmAction) {
                                    // The media URL is saved before the alarms are rebuilt, and
                                    // only from this stream; the subscribed-prayers stream leaves
                                    // it alone.
                                    updateCurrentPrayerMediaUrl(prayerAlarmAction.getPrayerMedia().getUrl());
                                    updateAlarms(prayerAlarmAction);
                                }
                            });
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Looks up the zone named in prefs and returns its schedules twice: all of them, and only
     * those whose key is in the selected set. Example: schedules a, b, c with selected {a, d} give
     * selected {a} and all {a, b, c}; d is ignored. An unknown zone id yields two empty maps, so
     * updateAlarms then only cancels.
     */
    public PrayerAlarmAction sortAlarmActions(PrayerPrefs prefs, PrayerInfo prayerInfo) {
        String prayerZoneId = prefs.getPrayerZoneId();
        Map<String, PrayerSchedule> selectedPrayers = new HashMap<>();
        Map<String, PrayerSchedule> allPrayers = new HashMap<>();

        PrayerZone prayerZone = prayerInfo.getZones().get(prayerZoneId);

        if (prayerZone != null) {
            for (Map.Entry<String, PrayerSchedule> entry : prayerZone.getSchedule().entrySet()) {
                allPrayers.put(entry.getKey(), entry.getValue());
            }

            for (Map.Entry<String, PrayerSchedule> entry : prayerZone.getSchedule().entrySet()) {
                if (prefs.getSelectedPrayers().contains(entry.getKey())) {
                    selectedPrayers.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return new PrayerAlarmAction(prayerInfo.getMedia(), selectedPrayers, allPrayers);
    }

    /**
     * Called by both subscriptions; the id set stored in shared preferences is the only link
     * between this run's cancellations and the previous run's alarms.
     */
    private void updateAlarms(PrayerAlarmAction action) {
        // Every alarm set before is cancelled by its stored id, also those of another zone or of
        // changed timings, which the zone's schedule no longer holds; the subscribed ones are set
        // again below.
        if (!getCurrentlySetAlarmIds().isEmpty()) {
            //Removes desubbed call to prayers.
            for (String setAlarmId : getCurrentlySetAlarmIds()) {
                // Cancelling works only if the rebuilt PendingIntent matches the one set: same
                // request code (the start time cast to int) and an intent equal by filter, which
                // extras such as the title do not affect.
                removeAlarms(createAlarmPendingIntent(
                        Long.parseLong(setAlarmId),
                        createAlarmNotificationIntent(null))
                );
            }
        }

        //Adds new callToPrayers that have been subs.
        Set<String> newSetAlarmIds = new HashSet<>();

        for (Map.Entry<String, PrayerSchedule> entry : action.getAlarmsToSet().entrySet()) {
            PrayerSchedule prayerSchedule = entry.getValue();

            for (DateTime ts : prayerSchedule.getUTCTimings()) {
                // Trigger time is 15 minutes (900 seconds, 900000 ms) before the parsed timing; the
                // result must satisfy isAfterNow() to be scheduled.
                DateTime triggerTime = getTriggerTime(ts.toString(), 15 * 60, DateTimeZone.getDefault());

                if (triggerTime.isAfterNow()) {
                    // The id and request code come from the prayer time itself, not from the
                    // trigger time, so the same timing maps to the same PendingIntent on every
                    // run.
                    long startTime = ts.getMillis();
                    setAlarms(
                            triggerTime.getMillis(),
                            createAlarmPendingIntent(
                                    startTime,
                                    createAlarmNotificationIntent(prayerSchedule.getDisplayName()))
                    );

                    // Stored as a decimal string; the next run parses it back with Long.parseLong
                    // and casts it again, which yields the same request code.
                    newSetAlarmIds.add(String.valueOf(startTime));
                }
            }
        }

        // Replaces the stored set outright, so ids of times skipped by the isAfterNow() check are dropped
        // and not cancelled next run.
        updateCurrentlySetAlarmIds(newSetAlarmIds);
    }

    /**
     * Subclasses name the receiver that gets each alarm broadcast; it is also used to rebuild
     * intents for cancelling, so it must return the same class each time.
     */
    public abstract Class<? extends BroadcastReceiver> getSchedulerAlarmReceiverClass();

    /**
     * Builds the broadcast intent for one alarm. The title is the schedule's display name when
     * setting and null when rebuilding for cancel. The message text matches the 15-minute lead
     * used in updateAlarms.
     */
    private Intent createAlarmNotificationIntent(String title) {
        Intent intent = new Intent(PrayerAlarmService.this, getSchedulerAlarmReceiverClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("product_id", productId);
        intent.putExtra("authority", authority);
        intent.putExtra("notification.title", title);
        intent.putExtra("notification.message", "will commence in 15 minutes.");
        intent.putExtra("to_start_call_to_prayer_activity", true);
        return intent;
    }

    /**
     * The request code keeps the low 32 bits of the start time: 1,700,000,000,000 ms gives
     * -807,049,216. With flags 0, an existing matching PendingIntent is returned as is, with the
     * extras it was first made with.
     */
    private PendingIntent createAlarmPendingIntent(long startTime, Intent intent) {
        return PendingIntent.getBroadcast(
                PrayerAlarmService.this,
                (int) startTime,
                intent,
                0
        );
    }

    private void setAlarms(long triggerTime, PendingIntent operation) {
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, operation);
    }

    private void removeAlarms(PendingIntent operation) {
        alarmManager.cancel(operation);
    }

    private Set<String> getCurrentlySetAlarmIds() {
        // Defaults to an empty set when nothing has been stored; the returned set is only read,
        // and updateAlarms stores a fresh HashSet instead of changing it.
        return sharedPreferences.getStringSet("set_prayer_alarm_ids", new HashSet<String>());
    }

    private void updateCurrentlySetAlarmIds(Set<String> alarmIds) {
        sharedPreferences.edit().putStringSet("set_prayer_alarm_ids", alarmIds).apply();
    }

    private void updateCurrentPrayerMediaUrl(Uri url) {
        // Writes only a non-null URL that differs from the stored one, so a repeated emission with
        // the same media causes no preference write.
        if (url != null &&
                !sharedPreferences.getString("prayer_media_sound_url", "")
                        .equals(url.toString())) {
            sharedPreferences.edit().putString("prayer_media_sound_url", url.toString()).apply();
        }
    }

    private DateTime getTriggerTime(String dtString, int seconds, DateTimeZone zone) {
        // Joda parses the ISO-8601 string with any offset it carries; withZone changes only the
        // zone used for display, not the instant, so the isAfterNow check does not depend on the
        // device zone.
        return new DateTime(dtString).minusMillis(seconds * 1000).withZone(zone);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // onDestroy repeats these unsubscribes after stopSelf; unsubscribing an RxJava
        // Subscription a second time has no further effect.
        if (userSubbedPrayerObsSubscription != null)
            userSubbedPrayerObsSubscription.unsubscribe();
        if (prayerInfoUpdatedObsSubscription != null)
            prayerInfoUpdatedObsSubscription.unsubscribe();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (userSubbedPrayerObsSubscription != null)
            userSubbedPrayerObsSubscription.unsubscribe();
        if (prayerInfoUpdatedObsSubscription != null)
            prayerInfoUpdatedObsSubscription.unsubscribe();
        super.onDestroy();
    }

    /**
     * Result of sortAlarmActions: the media of the PrayerInfo, the selected schedules to set, and
     * every schedule of the zone. Its private constructor lets only PrayerAlarmService build it.
     */
    public class PrayerAlarmAction {
        private PrayerMedia prayerMedia;
        private Map<String, PrayerSchedule> alarmsToSet;
        private Map<String, PrayerSchedule> alarmsToRemove;

        private PrayerAlarmAction(PrayerMedia prayerMedia, Map<String, PrayerSchedule> alarmsToSet, Map<String, PrayerSchedule> alarmsToRemove) {
            this.prayerMedia = prayerMedia;
            this.alarmsToSet = alarmsToSet;
            this.alarmsToRemove = alarmsToRemove;
        }

        public PrayerMedia getPrayerMedia() {
            return prayerMedia;
        }

        public Map<String, PrayerSchedule> getAlarmsToSet() {
            return alarmsToSet;
        }

        public Map<String, PrayerSchedule> getAlarmsToRemove() {
            return alarmsToRemove;
        }
    }
}
