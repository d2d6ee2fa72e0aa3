/*
 * Shows one event in full: title, description, dates and times, link, image and, when the event
 * has a location, a map and an address. onCreate finds the views, then builds the event query from
 * the intent's item and parent ids, along with click streams for the image and the link. onResume
 * subscribes to these, and each emitted event refreshes the screen. A tap on the image or link
 * opens the event's link in WebViewActivity. The address is looked up on an I/O thread and written
 * on the main thread, and a touch listener keeps the map draggable inside the scroll view.
 */
package sg.vallavio.laylio;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import sg.vallavio.ObservableOps;
import sg.vallavio.config.events.Event;
import sg.vallavio.config.listeners.EventsObservable;
import sg.vallavio.laylio.common.CommonConstants;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.laylio.tracking.Tracker;

public class EventsDetailActivity extends ToolbarActivityWithSubscriptions {

    private Tracker tracker;
    private Observable<Event> eventObservable;
    private TextView title;
    private ImageView eventImg;
    private TextView eventDescription;
    private TextView eventDates;
    private TextView eventTime;
    private TextView eventLocation;
    private MapFragment mapFragment;
    /**
     * Set for each emitted event that has a location. The map callback reads this field, not a
     * local copy, when the map becomes ready.
     */
    private LatLng latLng;
    private RelativeLayout mapHolder;
    /**
     * Both click streams are built once in initObservables and merged in onResume.
     */
    private Observable<View> imgClicksObservable;
    private Observable<View> linkClicksObservable;
    private TextView eventLink;
    private ScrollView eventScrollView;
    private ImageView ghostMap;
    private TextView eventTitle;
    private TextView eventLinkLabel;
    private TextView eventLocationDescription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new Tracker(this);
        setContentView(R.layout.events_detail_layout);
        // Views must be found before initObservables, because that method builds click streams
        // from eventImg and eventLink.
        initViews();
        initObservables();
        // Here the default is 3, so only an explicit 1 tracks the open-screen event.
        if (getIntent().getIntExtra("tier_of_a_task", 3) == 1) {
            tracker.trackEventOpenScreen();
        }
    }

    private void initObservables() {
        // Both ids come from the launching intent. EventsActivity puts the parent id under
        // selected_item_parent_id.
        String id = getIntent().getStringExtra("selected_item");
        String authority = getResources().getString(R.string.contentprovider_authority);
        String parentId = getIntent().getStringExtra("selected_item_parent_id");
        // Results arrive on the main thread because the subscriber in onResume writes to views
        // directly.
        eventObservable = new EventsObservable(authority).selectById(parentId, id, this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
        imgClicksObservable = ObservableOps.clicks(eventImg);
        linkClicksObservable = ObservableOps.clicks(eventLink);
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.title_label);
        eventImg = (ImageView) findViewById(R.id.event_image);
        eventDescription = (TextView) findViewById(R.id.event_description);
        eventDates = (TextView) findViewById(R.id.event_dates);
        eventTime = (TextView) findViewById(R.id.event_time);
        eventLocation = (TextView) findViewById(R.id.event_location);
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.google_map);
        mapHolder = (RelativeLayout) findViewById(R.id.map_holder);
        eventLink = (TextView) findViewById(R.id.event_link);
        eventScrollView = (ScrollView) findViewById(R.id.event_content_scrollview);
        ghostMap = (ImageView) findViewById(R.id.ghost_map);
        eventTitle = (TextView) findViewById(R.id.event_title);
        eventLinkLabel = (TextView) findViewById(R.id.event_link_label);
        eventLocationDescription = (TextView) findViewById(R.id.event_location_description);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each emission refreshes the whole screen, so every optional part sets its visibility in
        // both branches.
        addSubscriptions(eventObservable.subscribe(new CrashlyticsLoggingSubscriber<Event>() {
            @Override
            public void onNext(Event event) {
                tracker.trackEventsDetailView(event.getTitle(), event.getId(), " ");
                if (event.getLink() != null) {
                    eventLink.setText(event.getLink().toString());
                    eventLinkLabel.setVisibility(View.VISIBLE);
                } else {
                    eventLinkLabel.setVisibility(View.GONE);
                }
                eventTitle.setText(event.getTitle());
                // A null description hides the view, while an empty one still shows it.
                if (event.getDescription() == null) {
                    eventDescription.setVisibility(View.GONE);
                } else {
                    eventDescription.setVisibility(View.VISIBLE);
                    eventDescription.setText(event.getDescription());
                }
                // Dates and times show only when both ends are present. If either end is missing,
                // both views are hidden.
                if (event.getStart() != null && event.getEnd() != null) {
                    eventDates.setVisibility(View.VISIBLE);
                    eventTime.setVisibility(View.VISIBLE);
                    setDateTimeView(event.getStart(), event.getEnd(), eventDates, eventTime);
                } else {
                    eventDates.setVisibility(View.GONE);
                    eventTime.setVisibility(View.GONE);
                }
                if (event.getLocation() != null) {
                    // Only status 2 raises the update dialog. Any other status falls through, and
                    // the map is still requested.
                    int status = GooglePlayServicesUtil
                            .isGooglePlayServicesAvailable(getApplicationContext());
                    // 2: installed Google Play services version needs an update
                    if (status == 2) {
                        showGooglePlayServicesAlert();
                    }
                    latLng = new LatLng(event.getLocation().getLatitude(),
                            event.getLocation().getLongitude());
                    // The callback runs later, once the map is ready, and uses whatever latLng
                    // holds at that moment.
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            map.addMarker(new MarkerOptions().position(latLng));
                            // Centres the camera on the marker at a fixed zoom of 17.
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f));
                            map.getUiSettings().a(true);
                            map.getUiSettings().b(true);
                        }
                    });
                    // A null or empty description hides the line. Otherwise the description is
                    // inserted into the event_location_description string.
                    if (event.getLocation().getDescription() != null &&
                            !event.getLocation().getDescription().isEmpty()) {
                        eventLocationDescription.setVisibility(View.VISIBLE);
                        eventLocationDescription.setText(getResources()
                                .getString(R.string.event_location_description,
                                        event.getLocation().getDescription()));
                    } else {
                        eventLocationDescription.setVisibility(View.GONE);
                    }
                    // The address lookup may go to the network, so it runs off the main thread.
                    addSubscriptions(Observable.just(latLng)
                            .subscribeOn(Schedulers.io())
                            .map(new Func1<LatLng, String>() {
                                @Override
                                public String call(LatLng position) {
                                    // Asks for at most one match. getAddress returns an empty
                                    // string when nothing is found or the lookup throws
                                    // IOException.
                                    return getAddress(position, 1);
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new CrashlyticsLoggingSubscriber<String>() {
                                @Override
                                public void onNext(String address) {
                                    // An empty address still sets the text, using the
                                    // event_location format with an empty value.
                                    eventLocation.setText(getResources().getString(R.string.event_location, address));
                                }
                            }));
                    // The map and the address line are shown right away, and the address text
                    // follows once the lookup finishes.
                    mapHolder.setVisibility(View.VISIBLE);
                    eventLocation.setVisibility(View.VISIBLE);
                    // This runs for each event with a location. setOnTouchListener replaces the
                    // previous listener, so listeners do not pile up.
                    setMapScrollableInScrollView(eventScrollView, ghostMap);
                } else {
                    mapHolder.setVisibility(View.GONE);
                    eventLocation.setVisibility(View.GONE);
                }
                URL imageUrl = ImageSelector.getDisplayImageURL(event.getImages(),
                        CommonConstants.IMG_RECT_W,
                        CommonConstants.IMG_RECT_H,
                        event.getImage());
                // A null URL hides the image with INVISIBLE, which keeps its space in the layout,
                // unlike the GONE used for other parts.
                if (imageUrl == null) {
                    eventImg.setVisibility(View.INVISIBLE);
                } else {
                    eventImg.setVisibility(View.VISIBLE);
                    Picasso.with(getApplicationContext())
                            .load(imageUrl.toString())
                            .into(eventImg);
                }
            }
        }));
        // Clicks on the image and the link are merged and combined with eventObservable through
        // ObservableOps.mergeLatestWithClickstream. Each Event this emits opens that event's link
        // string in WebViewActivity.
        addSubscriptions(ObservableOps.mergeLatestWithClickstream(Observable
                        .merge(imgClicksObservable, linkClicksObservable),
                eventObservable)
                .subscribe(new CrashlyticsLoggingSubscriber<Event>() {
                    @Override
                    public void onNext(Event event) {
                        Intent intent = new Intent(EventsDetailActivity.this, WebViewActivity.class);
                        // WebViewActivity receives the link under the selected_item key.
                        intent.putExtra("selected_item", event.getLinkString());
                        startActivity(intent);
                    }
                }));
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.content_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.title_label;
    }

    /**
     * Called on an I/O thread, because Geocoder may block on the network. Returns the first
     * address line of the first match. Returns an empty string when the list is null or empty,
     * when the first match is null, or when getFromLocation throws IOException.
     */
    private String getAddress(LatLng latLng, int count) {
        Geocoder geocoder = new Geocoder(this);
        List<Address> matches;
        try {
            matches = geocoder.getFromLocation(latLng.latitude, latLng.longitude, count);
            if (matches == null || matches.isEmpty()) {
                return "";
            }
            Address bestMatch = matches.get(0);
            if (bestMatch != null) {
                return bestMatch.getAddressLine(0);
            }
        } catch (IOException e) {
            e.getMessage();
        }
        return "";
    }

    private void setDateTimeView(LocalDateTime start, LocalDateTime end, TextView dateView,
                                 TextView timeView) {
        // Reads start and end as UTC wall times and converts them to the device's default zone.
        // For example, 23:00 UTC shows as 07:00 on the next day in a zone eight hours ahead.
        DateTime startDate = new DateTime(start.toString(), DateTimeZone.UTC).withZone(DateTimeZone.getDefault());
        DateTime endDate = new DateTime(end.toString(), DateTimeZone.UTC).withZone(DateTimeZone.getDefault());
        // Whole calendar days between the two dates, so the same day of another year or month
        // still counts as different days.
        int dateDaysDifference = Days.daysBetween(startDate.toLocalDate(), endDate.toLocalDate()).getDays();
        // Both patterns come from string resources, so the format can vary with the resources in
        // use.
        DateTimeFormatter dateFormat = DateTimeFormat.forPattern(getResources().getString(R.string.date_pattern));
        DateTimeFormatter timeFormat = DateTimeFormat.forPattern(getResources().getString(R.string.time_pattern));
        String startDateStr = startDate.toString(dateFormat);
        String startTimeStr = startDate.toString(timeFormat);
        String endDateStr = endDate.toString(dateFormat);
        String endTimeStr = endDate.toString(timeFormat);
        // Example: a start and end on the same local day give 0, so only one date is shown. An end
        // on the next day gives 1, so both dates appear. The times are always shown as a start and
        // end pair.
        if (dateDaysDifference == 0) {
            dateView.setText(getResources().getString(R.string.event_date_same, startDateStr));
        } else {
            dateView.setText(getResources().getString(R.string.event_date_different,
                    startDateStr, endDateStr));
        }
        timeView.setText(getResources().getString(R.string.event_time, startTimeStr, endTimeStr));
    }

    private void setMapScrollableInScrollView(final ScrollView scrollView, ImageView ghostMap) {
        // While a finger is down or moving on ghostMap, the ScrollView is told not to intercept,
        // so drags reach the map instead of scrolling the page. Lifting the finger hands touch
        // handling back to the ScrollView.
        ghostMap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        // Returning false leaves the event unconsumed, so other views can still
                        // handle it.
                        return false;
                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        // Returning true consumes the up event after scrolling has been
                        // re-enabled.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    default:
                        return true;
                }
            }
        });
    }

    private void showGooglePlayServicesAlert() {
        // The positive button first tries the app URI from resources. If no activity can handle
        // it, it falls back to the web URI.
        new AlertDialog.Builder(this)
                .setTitle(R.string.google_play_update_title)
                .setMessage(R.string.google_play_update_msg)
                .setPositiveButton(R.string.google_play_update_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources()
                                    .getString(R.string.google_play_uri_app))));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources()
                                    .getString(R.string.google_play_uri_web))));
                        }
                        // The dialog is dismissed after the launch attempt, whichever URI was
                        // used.
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_negative_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }
}
