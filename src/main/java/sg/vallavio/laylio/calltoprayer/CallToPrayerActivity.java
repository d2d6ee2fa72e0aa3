package sg.vallavio.laylio.calltoprayer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.NotificationChannel;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.calltoprayer.PrayerSchedule;
import sg.vallavio.config.calltoprayer.PrayerZone;
import sg.vallavio.config.listeners.NotificationChannelsObservable;
import sg.vallavio.config.listeners.PrayerInfosObservable;
import sg.vallavio.laylio.CallToPrayerSubscriptionDialog;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.ToolbarActivityWithSubscriptions;
import sg.vallavio.laylio.common.CommonConstants;
import sg.vallavio.laylio.common.calltoprayer.PrayerAlarmService;
import sg.vallavio.laylio.common.calltoprayer.PrayerPrefs;
import sg.vallavio.laylio.common.calltoprayer.PrayerPrefsObservableFactory;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.contentlist.ContentListItemViewHolder;
import sg.vallavio.utils.CallToPrayerUtils;
import sg.vallavio.utils.Result;

/**
 * Call to prayer screen for the playing station: today's next prayer in the user's zone, the
 * zone's prayers to be reminded of, and the zones to choose from. The choices are stored under
 * "user_selected_prayer_zone" and "user_subbed_c2ps", where PrayerPrefsObservableFactory reads
 * them, and the prayer alarm service is then told to set its alarms again.
 */
public class CallToPrayerActivity extends ToolbarActivityWithSubscriptions {

    private TextView nextPrayerLbl;
    private LinearLayout prayersHolder;
    private Button notificationsBtn;

    private PrayerZoneListAdapter adapter;
    private SharedPreferences sharedPreferences;
    /**
     * Kept in a field because the preferences hold its change listener only weakly.
     */
    private PrayerPrefsObservableFactory prayerPrefsObservableFactory;

    /**
     * Builds the screen from two streams: the prayer data with the stored choices, and the
     * station's notification channels. Zone taps and check boxes only store choices; they do not
     * redraw anything themselves.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_to_prayer_layout);

        nextPrayerLbl = (TextView) findViewById(R.id.call_to_prayer_next_prayer_lbl);
        prayersHolder = (LinearLayout) findViewById(R.id.call_to_prayer_prayers_holder);
        notificationsBtn = (Button) findViewById(R.id.call_to_prayer_notifications_btn);

        RecyclerView zonesList = (RecyclerView) findViewById(R.id.call_to_prayer_zones_list);
        zonesList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new PrayerZoneListAdapter();
        zonesList.setAdapter(adapter);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prayerPrefsObservableFactory = new PrayerPrefsObservableFactory(sharedPreferences);

        String authority = getString(R.string.contentprovider_authority);

        // Built from both the prayer infos and the selected item.
        Observable<PrayerInfo> prayerInfoObs = ObservableOps.toSinglePrayerInfoObs(
                new PrayerInfosObservable(authority).create(getApplicationContext(), getSupportLoaderManager()),
                getSelectedItemHelper().getSelectedItemObservable());

        // observeOn posts each redraw, so a check box is not rebuilt inside its own listener.
        addSubscriptions(Observable.combineLatest(prayerInfoObs, prayerPrefsObservableFactory.getPrayerPrefsObservable(),
                new PairUp<PrayerInfo, PrayerPrefs>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PrayerInfo, PrayerPrefs>>() {
                    @Override
                    public void onNext(Tuple2<PrayerInfo, PrayerPrefs> prayerInfoWithPrefs) {
                        showPrayerInfo(prayerInfoWithPrefs.getA(), prayerInfoWithPrefs.getB());
                    }
                }));

        // A tap only stores the zone key. Redrawing is left to the preferences stream combined
        // above.
        addSubscriptions(adapter.getItemClickObs()
                .subscribe(new CrashlyticsLoggingSubscriber<PrayerZoneContentListItem>() {
                    @Override
                    public void onNext(PrayerZoneContentListItem item) {
                        // apply() changes the in-memory preferences at once and writes to disk in
                        // the background.
                        sharedPreferences.edit().putString("user_selected_prayer_zone", item.getZoneKey()).apply();
                        // Alarms are set again after every tap, even when the zone already
                        // selected is tapped again.
                        updatePrayerAlarms();
                    }
                }));

        subscribeToNotificationChannels(authority);
    }

    /**
     * The notifications button opens CallToPrayerSubscriptionDialog for the playing station's
     * channels tagged "call_to_prayer", and is shown only when there are any.
     */
    private void subscribeToNotificationChannels(String authority) {
        Observable<List<NotificationChannel>> callToPrayerChannelsObs = Observable.combineLatest(
                new NotificationChannelsObservable(authority).create(getApplicationContext(), getSupportLoaderManager()),
                getSelectedItemHelper().getSelectedItemObservable(),
                new Func2<Map<String, List<NotificationChannel>>, SelectedItem, List<NotificationChannel>>() {
                    @Override
                    public List<NotificationChannel> call(Map<String, List<NotificationChannel>> channelsPerParent,
                                                          SelectedItem selectedItem) {
                        List<NotificationChannel> callToPrayerChannels = new ArrayList<>();
                        // Null when the playing station has no channels. The list then stays empty
                        // and the button is hidden.
                        List<NotificationChannel> stationChannels = channelsPerParent.get(selectedItem.getPlayingStationId());
                        if (stationChannels != null) {
                            for (NotificationChannel channel : stationChannels) {
                                // Channels without tags are skipped.
                                if (channel.getTags() != null && channel.getTags().contains(CommonConstants.CALL_TO_PRAYER)) {
                                    callToPrayerChannels.add(channel);
                                }
                            }
                        }
                        return callToPrayerChannels;
                    }
                }).observeOn(AndroidSchedulers.mainThread());

        addSubscriptions(callToPrayerChannelsObs
                .subscribe(new CrashlyticsLoggingSubscriber<List<NotificationChannel>>() {
                    @Override
                    public void onNext(List<NotificationChannel> channels) {
                        notificationsBtn.setVisibility(channels.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                }));

        addSubscriptions(ObservableOps.mergeLatestWithClickstream(ObservableOps.clicks(notificationsBtn), callToPrayerChannelsObs)
                .subscribe(new CrashlyticsLoggingSubscriber<List<NotificationChannel>>() {
                    @Override
                    public void onNext(List<NotificationChannel> channels) {
                        // Channels tagged "auto_subscribe" are subscribed until the user chooses
                        // otherwise, so the dialog starts from that state.
                        boolean isAutoSubscribed = false;
                        for (NotificationChannel channel : channels) {
                            // One channel tagged for auto-subscription is enough for the whole
                            // dialog to start as subscribed.
                            isAutoSubscribed = isAutoSubscribed || channel.getTags().contains(CommonConstants.AUTO_SUBSCRIBE);
                        }
                        new CallToPrayerSubscriptionDialog(CallToPrayerActivity.this, isAutoSubscribed, channels).show();
                    }
                }));
    }

    /**
     * Redraws everything on each emission. If no zone is stored, or the stored zone is not found,
     * only the prompt to choose a zone is shown, with no check boxes.
     */
    private void showPrayerInfo(PrayerInfo prayerInfo, PrayerPrefs prayerPrefs) {
        List<PrayerZoneContentListItem> zoneItems = new ArrayList<>();
        for (Map.Entry<String, PrayerZone> entry : prayerInfo.getZones().entrySet()) {
            // Only the row whose key equals the stored zone id is marked. With no stored id,
            // equals(null) is false, so no row is marked.
            zoneItems.add(new PrayerZoneContentListItem(entry.getKey(), entry.getValue(),
                    entry.getKey().equals(prayerPrefs.getPrayerZoneId())));
        }
        adapter.setItems(zoneItems);

        // Cleared before the zone lookup, so a failed lookup leaves no check boxes from an earlier
        // zone.
        prayersHolder.removeAllViews();
        Result<PrayerZone> zone = prayerInfo.getZonesById(prayerPrefs.getPrayerZoneId());
        if (zone.isSuccessful()) {
            // A failed result means no prayer of the zone is left today.
            Result<PrayerSchedule> nextPrayer = CallToPrayerUtils.getNextUpTodayPrayerSchedule(zone.get().getSchedule());
            if (nextPrayer.isSuccessful()) {
                nextPrayerLbl.setText(getPrayerText(nextPrayer.get()));
            } else {
                nextPrayerLbl.setText(R.string.call_to_prayer_no_more_today);
            }

            // The check boxes follow the schedule map's iteration order.
            for (Map.Entry<String, PrayerSchedule> entry : zone.get().getSchedule().entrySet()) {
                prayersHolder.addView(createPrayerCheckBox(entry.getKey(), entry.getValue(), prayerPrefs.getSelectedPrayers()));
            }
        } else {
            nextPrayerLbl.setText(R.string.call_to_prayer_choose_zone);
        }
    }

    /**
     * The prayer's name with its time today, or the name alone when it has no time today.
     */
    private String getPrayerText(PrayerSchedule schedule) {
        Result<DateTime> time = CallToPrayerUtils.getTargetDatePrayerTime(schedule.getLocalTimings());
        if (!time.isSuccessful()) {
            return schedule.getDisplayName();
        }
        // The am or pm suffix comes from the 24-hour hour: 11 gives am, while 12 and 13 give pm.
        return getString(R.string.call_to_prayer_name_and_time, schedule.getDisplayName(),
                CallToPrayerUtils.formatToDisplayableTime(time.get()),
                getString(time.get().getHourOfDay() < 12 ? R.string.am : R.string.pm));
    }

    private CheckBox createPrayerCheckBox(final String prayerKey, PrayerSchedule schedule, Set<String> selectedPrayers) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(getPrayerText(schedule));
        checkBox.setTextColor(Color.WHITE);
        // Checked before the listener is set, so the initial state is not written back to the
        // preferences.
        checkBox.setChecked(selectedPrayers.contains(prayerKey));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A copy is stored, as the set read from the preferences must not be changed.
                Set<String> selected = new HashSet<>(sharedPreferences.getStringSet("user_subbed_c2ps", new HashSet<String>()));
                if (isChecked) {
                    selected.add(prayerKey);
                } else {
                    selected.remove(prayerKey);
                }
                sharedPreferences.edit().putStringSet("user_subbed_c2ps", selected).apply();
                updatePrayerAlarms();
            }
        });
        return checkBox;
    }

    /**
     * Starts the prayer alarm service as the login screen does, with the update action, so it sets
     * the alarms for the stored choices again.
     */
    private void updatePrayerAlarms() {
        // Carries the product id and the content provider authority along with the update action.
        Intent prayerTimeService = new Intent(this, Laylio1PrayerAlarmService.class);
        prayerTimeService.setAction(PrayerAlarmService.UPDATE_PRAYER_ACTION);
        prayerTimeService.putExtra("product_id", getString(R.string.product_id));
        prayerTimeService.putExtra("authority", getString(R.string.contentprovider_authority));
        startService(prayerTimeService);
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.call_to_prayer_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.call_to_prayer_title;
    }

    /**
     * Lists the prayer zones; a tapped zone is published instead of handled here.
     */
    private class PrayerZoneListAdapter extends RecyclerView.Adapter<ContentListItemViewHolder> {
        private final List<PrayerZoneContentListItem> items = new ArrayList<>();
        private final PublishSubject<PrayerZoneContentListItem> itemClickSubject = PublishSubject.create();

        /**
         * A PublishSubject, so taps made before anyone subscribes are dropped.
         */
        Observable<PrayerZoneContentListItem> getItemClickObs() {
            return itemClickSubject;
        }

        /**
         * Replaces every row and rebinds all of them.
         */
        void setItems(List<PrayerZoneContentListItem> zoneItems) {
            items.clear();
            items.addAll(zoneItems);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Each item reports its own type, but onCreateViewHolder makes the same holder for
            // every type.
            return items.get(position).getItemType();
        }

        @Override
        public ContentListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Zones are the only rows, so every view type gets the zone holder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_to_prayer_zone_item_view, parent, false);
            return new CallToPrayerZoneItemViewHolder(view
                    , view.findViewById(R.id.call_to_prayer_zone_item_text_layout)
                    , (TextView) view.findViewById(R.id.call_to_prayer_zone_name)
                    , (TextView) view.findViewById(R.id.call_to_prayer_zone_description));
        }

        @Override
        public void onBindViewHolder(ContentListItemViewHolder holder, int position) {
            final PrayerZoneContentListItem item = items.get(position);
            // The item fills the zone holder made in onCreateViewHolder.
            item.handleViewHolder(CallToPrayerActivity.this, holder);
            // Set again on every bind, so a recycled row publishes the item it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickSubject.onNext(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
