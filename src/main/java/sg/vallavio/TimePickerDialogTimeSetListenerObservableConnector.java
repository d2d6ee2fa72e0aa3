package sg.vallavio;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Turns the times set in a TimePickerDialog into a stream of (hour of day, minute) pairs. Hand
 * getTimeSetListener() to the dialog and subscribe to getTimeSetObservable().
 */
public class TimePickerDialogTimeSetListenerObservableConnector {
    /**
     * A PublishSubject does not replay, so only times set after subscribing reach a subscriber.
     */
    private final PublishSubject<Tuple2<Integer, Integer>> timeSetSubject = PublishSubject.create();

    private final TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // hourOfDay is 0-23, as TimePickerDialog reports it.
            timeSetSubject.onNext(new Tuple2<>(hourOfDay, minute));
        }
    };

    /**
     * Every call returns the same listener, so several dialogs can feed one stream.
     */
    public TimePickerDialog.OnTimeSetListener getTimeSetListener() {
        return timeSetListener;
    }

    public Observable<Tuple2<Integer, Integer>> getTimeSetObservable() {
        return timeSetSubject;
    }
}
