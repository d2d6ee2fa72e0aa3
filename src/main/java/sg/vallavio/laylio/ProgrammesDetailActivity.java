package sg.vallavio.laylio;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.programmes.Showtime;
import sg.vallavio.laylio.common.CommonConstants;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.laylio.common.utils.ShowtimeUtils;
import sg.vallavio.laylio.tracking.Tracker;

/**
 * Detail page for one programme, identified by the station id and the programme id taken from
 * intent extras.
 */
public class ProgrammesDetailActivity extends ToolbarActivityWithSubscriptions {

    private TextView nameText;
    private TextView descriptionText;
    private ImageView programmeImg;
    private LinearLayout showtimesList;
    private String stationId;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stationId = getIntent().getStringExtra("selected_item_parent_id");
        tracker = new Tracker(this);
        setContentView(R.layout.programmes_detail_layout);
        initViews();

        String authority = getResources().getString(R.string.contentprovider_authority);
        Observable<Programme> programmeObservable = new ProgrammesObservable(authority).selectById(stationId,
                getIntent().getStringExtra("selected_item"), this, getSupportLoaderManager());

        // The open-screen event is sent only at tier 1, as on the other detail pages.
        if (getTierOfATask() == 1) {
            tracker.trackProgrammesOpenScreen();
        }

        // Subscribed once here, so the detail view is tracked once however often the screen
        // resumes. Every emission fully refreshes the page on the main thread.
        addSubscriptions(programmeObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Programme>() {
                    @Override
                    public void onNext(Programme programme) {
                        URL displayImg = ImageSelector.getDisplayImageURL(programme.getImages(), CommonConstants.IMG_RECT_W, CommonConstants.IMG_RECT_H, null);
                        if (displayImg != null) {
                            Picasso.with(ProgrammesDetailActivity.this).load(displayImg.toString()).into(programmeImg);
                        }
                        tracker.trackProgrammesDetailView(stationId, programme.getId(), programme.getName());
                        nameText.setText(programme.getName());
                        descriptionText.setText(programme.getDescription());
                        showShowtimes(programme.getShowtimes());
                    }
                })
        );
    }

    private void initViews() {
        programmeImg = (ImageView) findViewById(R.id.programme_detail_img);
        nameText = (TextView) findViewById(R.id.programme_detail_name);
        descriptionText = (TextView) findViewById(R.id.programme_detail_description);
        showtimesList = (LinearLayout) findViewById(R.id.programme_detail_showtimes);
    }

    /**
     * Shows one row per run of days that share a time, such as "Monday - Friday" with "9:00 - 11:00".
     */
    private void showShowtimes(List<Showtime> showtimes) {
        List<ScheduleListItem> scheduleItems = new ArrayList<>();
        ShowtimeUtils showtimeUtils = new ShowtimeUtils(getResources().getStringArray(R.array.days_of_the_week));
        for (Tuple2<String, String> daysWithTime : showtimeUtils.asTextList(showtimes)) {
            scheduleItems.add(new ScheduleListItem(daysWithTime.getA(), daysWithTime.getB()));
        }

        ScheduleListItemAdapter adapter = new ScheduleListItemAdapter(this, scheduleItems,
                R.layout.programme_schedule_item_view, R.id.programme_schedule_time, R.id.programme_schedule_days);
        showtimesList.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            showtimesList.addView(adapter.getView(i, null, showtimesList));
        }
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.programme_detail_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.programme_detail_title;
    }
}
