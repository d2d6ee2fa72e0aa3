/*
 * Lets the user pick a daily start time and stop time for the stream and turn each alarm on or
 * off, keeping the choices in the default SharedPreferences and scheduling them with AlarmManager.
 * onCreate restores the labels from saved strings, builds the two time pickers from the saved hour
 * and minute, and turns clicks, picker results and switch changes into observables; onResume then
 * subscribes to them. A picked time updates the labels and saved values and, if that switch is on,
 * reschedules. A switch change saves its flag and either schedules from the saved time or cancels.
 * setAlarm computes the next occurrence and repeats it daily.
 */
package sg.vallavio.laylio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.Observable;

import sg.vallavio.ObservableOps;
import sg.vallavio.TimePickerDialogTimeSetListenerObservableConnector;
import sg.vallavio.Tuple2;
import sg.vallavio.laylio.common.CommonConstants;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;

public class SetAlarmActivity extends ToolbarActivityWithSubscriptions {

    private SwitchCompat startStreamSwitch;
    private SwitchCompat stopStreamSwitch;
    /**
     * Built in onCreate and only subscribed in onResume, where each subscription is passed to
     * addSubscriptions.
     */
    private Observable<View> startStreamAtViewClickObs;
    private Observable<View> stopStreamAtViewClickObs;
    private Observable<Boolean> startStreamSwitchCheckObs;
    private Observable<Boolean> stopStreamSwitchCheckObs;

    private TextView startStreamTimeLbl;
    private TextView startStreamAmPmLbl;
    private TextView stopStreamTimeLbl;
    private TextView stopStreamAmPmLbl;
    /**
     * Created once in onCreate, so their initial hour and minute come from the values saved at
     * that moment.
     */
    private TimePickerDialog timePickerDialogForStart;
    private TimePickerDialog timePickerDialogForStop;

    /**
     * Each connector's listener is handed to one picker, and its observable emits the chosen time
     * as (hour of day, minute).
     */
    private TimePickerDialogTimeSetListenerObservableConnector connectorForStart;
    private TimePickerDialogTimeSetListenerObservableConnector connectorForStop;

    private SharedPreferences sharedPreferences;
    private AlarmManager alarmManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_alarm_activity_layout);
        alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        connectorForStart = new TimePickerDialogTimeSetListenerObservableConnector();
        connectorForStop = new TimePickerDialogTimeSetListenerObservableConnector();

        View startStreamAtView = findViewById(R.id.stream_start_at_layout);
        View stopStreamAtView = findViewById(R.id.stream_stop_at_layout);

        startStreamTimeLbl = (TextView)findViewById(R.id.stream_start_time_lbl);
        // Saved label strings are shown as they are; the bundled default strings are used until a
        // time has been picked.
        startStreamTimeLbl.setText(sharedPreferences.getString("alarm_stream_start_time", getString(R.string.alarm_start_default)));
        stopStreamTimeLbl = (TextView)findViewById(R.id.stream_stop_time_lbl);
        stopStreamTimeLbl.setText(sharedPreferences.getString("alarm_stream_stop_time", getString(R.string.alarm_stop_default)));

        // When nothing is saved, start defaults to the AM string and stop to the PM string.
        String startAmPm = sharedPreferences.getString("alarm_stream_start_am_pm", getString(R.string.am));
        startStreamAmPmLbl = (TextView)findViewById(R.id.stream_start_am_pm_lbl);
        startStreamAmPmLbl.setText(startAmPm);
        String stopAmPm = sharedPreferences.getString("alarm_stream_stop_am_pm", getString(R.string.pm));
        stopStreamAmPmLbl = (TextView)findViewById(R.id.stream_stop_am_pm_lbl);
        stopStreamAmPmLbl.setText(stopAmPm);

        startStreamAtViewClickObs = ObservableOps.clicks(startStreamAtView);
        stopStreamAtViewClickObs = ObservableOps.clicks(stopStreamAtView);

        // The saved hour and minute, or the CommonConstants defaults, seed both pickers.
        Tuple2<Integer, Integer> startStreamAlarmTime = getStartStreamAlarmTime();
        Tuple2<Integer, Integer> stopStreamAlarmTime = getStopStreamAlarmTime();

        // The final false opens the picker in 12-hour mode, matching the AM/PM labels.
        timePickerDialogForStart = new TimePickerDialog(this,
                R.style.TimePickerDialogTheme,
                connectorForStart.getTimeSetListener(),
                startStreamAlarmTime.getA(),
                startStreamAlarmTime.getB(),
                false);

        timePickerDialogForStop = new TimePickerDialog(this,
                R.style.TimePickerDialogTheme,
                connectorForStop.getTimeSetListener(),
                stopStreamAlarmTime.getA(),
                stopStreamAlarmTime.getB(),
                false);

        startStreamSwitch = (SwitchCompat)findViewById(R.id.set_alarm_start_switch);
        stopStreamSwitch = (SwitchCompat)findViewById(R.id.set_alarm_stop_switch);

        startStreamSwitchCheckObs = ObservableOps.listenToSwitchCheck(startStreamSwitch);
        stopStreamSwitchCheckObs = ObservableOps.listenToSwitchCheck(stopStreamSwitch);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both PendingIntents target the same receiver with request code 1 but differ in action,
        // so Android treats them as separate; rebuilding them on each resume still matches alarms
        // set earlier, which lets cancel find them.
        final Intent startIntent = new Intent(getApplicationContext(), Laylio1AlarmManagerBroadcastReceiver.class);
        startIntent.setAction("action_alarm_stream_start");
        final PendingIntent alarmStreamStartIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, startIntent, 0);
        final Intent stopIntent = new Intent(getApplicationContext(), Laylio1AlarmManagerBroadcastReceiver.class);
        stopIntent.setAction("action_alarm_stream_stop");
        final PendingIntent alarmStreamStopIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, stopIntent, 0);

        // Switches are restored from the saved flags before the check subscriptions below are
        // added.
        if(sharedPreferences.getBoolean("flag_alarm_stream_start", false)){
            //Show that alarm is ON
            startStreamSwitch.setChecked(true);
        }else{
            startStreamSwitch.setChecked(false);
        }

        if(sharedPreferences.getBoolean("flag_alarm_stream_stop", false)){
            //Show that alarm is ON
            stopStreamSwitch.setChecked(true);
        }else{
            stopStreamSwitch.setChecked(false);
        }

        addSubscriptions(startStreamAtViewClickObs.subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(View view) {
                timePickerDialogForStart.show();
            }
        }));

        addSubscriptions(stopStreamAtViewClickObs.subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(View view) {
                timePickerDialogForStop.show();
            }
        }));

        addSubscriptions(connectorForStart.getTimeSetObservable().subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Integer, Integer>>() {
            @Override
            public void onNext(Tuple2<Integer, Integer> tup) {
                int hour = tup.getA();
                int minute = tup.getB();

                // The label is updated first because the saved time string is read back from it.
                setTimeTextAndAmPmLbl(hour, minute, startStreamAmPmLbl, startStreamTimeLbl);

                sharedPreferences.edit().putString("alarm_stream_start_time", startStreamTimeLbl.getText().toString()).apply();
                // Hour and minute are also stored as numbers, since getStartStreamAlarmTime reads
                // these and not the label text.
                sharedPreferences.edit().putInt("alarm_stream_start_hour", hour).apply();
                sharedPreferences.edit().putInt("alarm_stream_start_minute", minute).apply();

                // A new time only reschedules while the alarm is on; otherwise it is just saved
                // for when the switch is next turned on.
                if(startStreamSwitch.isChecked()) {
                    setAlarm(hour, minute, alarmStreamStartIntent);
                }
            }
        }));

        addSubscriptions(connectorForStop.getTimeSetObservable().subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Integer, Integer>>() {
            @Override
            public void onNext(Tuple2<Integer, Integer> tup) {
                int hour = tup.getA();
                int minute = tup.getB();
                setTimeTextAndAmPmLbl(hour, minute, stopStreamAmPmLbl, stopStreamTimeLbl);

                sharedPreferences.edit().putString("alarm_stream_stop_time", stopStreamTimeLbl.getText().toString()).apply();
                sharedPreferences.edit().putInt("alarm_stream_stop_hour", hour).apply();
                sharedPreferences.edit().putInt("alarm_stream_stop_minute", minute).apply();
                // As in the start handler, a new time reschedules only while the stop switch is
                // on.
                if(stopStreamSwitch.isChecked()) {
                    setAlarm(hour, minute, alarmStreamStopIntent);
                }
            }
        }));

        addSubscriptions(startStreamSwitchCheckObs.subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean checked) {
                // The flag is saved before scheduling so that onResume shows the same switch state
                // next time.
                sharedPreferences.edit().putBoolean("flag_alarm_stream_start", checked).apply();
                if(checked) {
                    Tuple2<Integer, Integer> tup = getStartStreamAlarmTime();
                    setAlarm(tup.getA(), tup.getB(), alarmStreamStartIntent);
                }else{
                    // Cancelling with the matching PendingIntent removes the repeating alarm that
                    // setAlarm set.
                    alarmManager.cancel(alarmStreamStartIntent);
                }
            }
        }));


        addSubscriptions(stopStreamSwitchCheckObs.subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean checked) {
                sharedPreferences.edit().putBoolean("flag_alarm_stream_stop", checked).apply();
                if(checked) {
                    Tuple2<Integer, Integer> tup = getStopStreamAlarmTime();
                    setAlarm(tup.getA(), tup.getB(), alarmStreamStopIntent);
                }else{
                    alarmManager.cancel(alarmStreamStopIntent);
                }
            }
        }));
    }

    /**
     * Returns (hour of day, minute) as last picked, or the CommonConstants defaults if none has
     * been saved.
     */
    private Tuple2<Integer, Integer> getStartStreamAlarmTime() {
        int hour = sharedPreferences.getInt("alarm_stream_start_hour", CommonConstants.ALARM_START_DEFAULT_HOUR);
        int minute = sharedPreferences.getInt("alarm_stream_start_minute", CommonConstants.ALARM_START_DEFAULT_MINUTE);
        return new Tuple2<>(hour, minute);
    }

    private Tuple2<Integer, Integer> getStopStreamAlarmTime() {
        int hour = sharedPreferences.getInt("alarm_stream_stop_hour", CommonConstants.ALARM_STOP_DEFAULT_HOUR);
        int minute = sharedPreferences.getInt("alarm_stream_stop_minute", CommonConstants.ALARM_STOP_DEFAULT_MINUTE);
        return new Tuple2<>(hour, minute);
    }

    /**
     * Schedules pendingIntent at the next occurrence of hour:minute and every day after, and shows
     * a toast with the time until then. The calendar starts at now, so seconds and milliseconds
     * keep their current values. Example: at 22:30, asking for 07:00 gives today's 07:00, which is
     * already past, so one day is added and the toast shows 8 h 30 min (integer division drops any
     * leftover seconds).
     */
    private void setAlarm(int hour, int minute, PendingIntent pendingIntent){
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        long alarmTimeInMillis = calendar.getTimeInMillis();
        long difference = alarmTimeInMillis - System.currentTimeMillis();

        if(difference < 0){
            // Time already passed today, so schedule for tomorrow
            alarmTimeInMillis += AlarmManager.INTERVAL_DAY;
            difference = alarmTimeInMillis - System.currentTimeMillis();
        }

        long diffInMinutes = difference / (1000 * 60);
        long diffInHours = diffInMinutes / 60;
        diffInMinutes = diffInMinutes % 60;

        Toast.makeText(this, String.format(getString(R.string.alarm_time_from_now), diffInHours, diffInMinutes), Toast.LENGTH_LONG).show();

        // Cancelling first leaves a single daily schedule for this PendingIntent.
        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTimeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Shows a 24-hour time on the given labels in 12-hour form and saves the AM/PM string under
     * the start or stop key, chosen by the label's view id; a label with any other id is shown but
     * not saved. Examples: 13:05 gives PM and "1:05", 12:00 gives PM and "12:00", and 0:45 gives
     * AM and "12:45" because the "h" pattern prints hour 0 as 12.
     */
    private void setTimeTextAndAmPmLbl(final int argHour, final int minute, final TextView amPmLbl, final TextView timeLbl) {
        int hour = argHour;
        int id = amPmLbl.getId();
        if (hour >= 12) {
            String pm = getString(R.string.pm);
            amPmLbl.setText(pm);

            if(id == R.id.stream_start_am_pm_lbl){
                sharedPreferences.edit().putString("alarm_stream_start_am_pm", pm).apply();
            }else if(id == R.id.stream_stop_am_pm_lbl) {
                sharedPreferences.edit().putString("alarm_stream_stop_am_pm", pm).apply();
            }

            // Only hours 13 to 23 are shifted down; 12 stays as 12.
            if (hour > 12) {
                hour = hour - 12;
            }
        } else {
            String am = getString(R.string.am);
            amPmLbl.setText(am);
            if(id == R.id.stream_start_am_pm_lbl){
                sharedPreferences.edit().putString("alarm_stream_start_am_pm", am).apply();
            }else if(id == R.id.stream_stop_am_pm_lbl) {
                sharedPreferences.edit().putString("alarm_stream_stop_am_pm", am).apply();
            }
        }

        final DateTimeFormatter formatter = DateTimeFormat.forPattern("h:mm");
        LocalTime time = new LocalTime(hour, minute);
        timeLbl.setText(time.toString(formatter));
    }

    /**
     * These three getters give the base class ids from this activity's layout for its toolbar,
     * title and background image.
     */
    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.set_alarm_title;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.background_img;
    }
}
