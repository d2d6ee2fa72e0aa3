/*
 * Hosts a station's programme schedule and switches one fragment container between a calendar view
 * and a list view. onCreate reads the station id and name from the launching intent, builds one
 * shared argument bundle, and places the first fragment according to a string resource. onResume
 * subscribes to the pairs from getSelectedItemWithStationObs to tint both selection tags with the
 * playing station's primary colour. It also subscribes to the two switcher click streams; each one
 * swaps in a fresh fragment with the same bundle, moves the highlight and reports the view type.
 * initViews must run before initObservables and initProgrammesFragments, because both use the
 * views it looks up.
 */
package sg.vallavio.laylio;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.Colour;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.Tracker;

/**
 * A class which handles the data exchange between Programmes Activtity and Schedule Fragment
 */
public class ProgrammesFragmentsActivity extends ToolbarActivityWithSubscriptions {
    private TextView titleText;

    /**
     * Station id and name from the launching intent, passed unchanged to every tracker call;
     * getStringExtra leaves either null when the extra is absent.
     */
    private String stationIdSelectedInLanding;
    private String stationNameSlectedInLanding;
    private ImageView backgroundImg;

    /**
     * Click streams built from the two switcher layouts in initObservables and subscribed in
     * onResume.
     */
    private Observable<View> fragmentsSwitcherListClickObs;
    private View fragmentsSwitcherListLayout;
    private Observable<View> fragmentsSwitcherCalenderClickObs;
    private View fragmentsSwitcherCalendarLayout;

    /**
     * Shared arguments given to every fragment this activity creates, so each calendar or list
     * fragment gets the same station id and tier.
     */
    private Bundle bundle;

    /**
     * Coloured markers under each switcher. Only the active view's tag is VISIBLE; the other is
     * INVISIBLE, so it keeps its layout space and the switchers do not shift.
     */
    private View switcherCalendarSelectedTag;
    private View switcherListSelectedTag;

    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = new Tracker(this);

        setContentView(R.layout.programmes_fragments_activity_layout);
        stationIdSelectedInLanding = getIntent().getStringExtra("selected_item_parent_id");
        stationNameSlectedInLanding = getIntent().getStringExtra("selected_item_parent_name");

        // Order matters here: views are looked up first, then wrapped as click streams, and
        // initProgrammesFragments later sets their backgrounds and visibility.
        initViews();
        initObservables();

        // The bundle must be complete before initProgrammesFragments, which attaches it to the
        // first fragment; later click handlers reuse the same instance.
        bundle = new Bundle();
        bundle.putString("selected_item_parent_id", getIntent().getStringExtra("selected_item_parent_id"));
        // The list fragment adds one to this tier when it opens a programme's detail screen.
        bundle.putInt("tier_of_a_task", getTierOfATask());

        initProgrammesFragments();

        // The open-screen event is sent only for tier 1, while initProgrammesFragments reports the
        // view type on every creation.
        if (getTierOfATask() == 1) {
            tracker.trackProgrammesOpenScreen();
        }
    }

    private void initViews() {
        backgroundImg = (ImageView) findViewById(R.id.programmes_fragments_background_img);
        titleText = (TextView) findViewById(R.id.programmes_fragments_title);

        fragmentsSwitcherListLayout = findViewById(R.id.switcher_list);
        fragmentsSwitcherCalendarLayout = findViewById(R.id.switcher_calendar);

        switcherCalendarSelectedTag = findViewById(R.id.switcher_calendar_selected_tag);
        switcherListSelectedTag = findViewById(R.id.switcher_list_selected_tag);
    }

    private void initObservables() {
        fragmentsSwitcherListClickObs = ObservableOps.clicks(fragmentsSwitcherListLayout);
        fragmentsSwitcherCalenderClickObs = ObservableOps.clicks(fragmentsSwitcherCalendarLayout);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sent on every resume, so coming back to this screen from a detail screen counts as
        // another view.
        tracker.trackProgrammesView(stationIdSelectedInLanding, stationNameSlectedInLanding);

        // Finds the playing station in the list by id and paints both tags in its primary colour.
        // For example, a primary of r=200, g=30, b=40 gives the opaque Color.rgb(200, 30, 40) on
        // each tag. If no station matches, the tags keep their previous colour. Both tags share
        // the colour, so only their visibility marks the active view.
        addSubscriptions(
                getSelectedItemWithStationObs().subscribe(new CrashlyticsLoggingSubscriber<Tuple2<SelectedItem, List<Station>>>() {
                    @Override
                    public void onNext(Tuple2<SelectedItem, List<Station>> selectedItemStationPair) {
                        final List<Station> stations = selectedItemStationPair.getB();
                        final String stationId = selectedItemStationPair.getA().getPlayingStationId();
                        for (final Station station : stations) {
                            // equals is called on the station's id, so a station with a null id
                            // would throw; a null playing id simply matches nothing.
                            if (station.getId().equals(stationId)) {
                                Colour primaryColour = station.getColours().getPrimary();
                                switcherCalendarSelectedTag.setBackgroundColor(Color.rgb(primaryColour.getR(), primaryColour.getG(), primaryColour.getB()));
                                switcherListSelectedTag.setBackgroundColor(Color.rgb(primaryColour.getR(), primaryColour.getG(), primaryColour.getB()));
                                // Stops at the first match, so with duplicate ids the earliest
                                // station in the list decides the colour.
                                break;
                            }
                        }
                    }
                })
        );

        // mergeWithLatest emits once per calendar click, with the latest station data; a click
        // before the data waits for it. New station data alone swaps in no fragment.
        addSubscriptions(
                ObservableOps
                        .mergeWithLatest(
                                fragmentsSwitcherCalenderClickObs,
                                getSelectedItemWithStationObs())
                        .map(
                                new Func1<Tuple2<View, Tuple2<SelectedItem, List<Station>>>, Station>() {
                                    @Override
                                    public Station call(Tuple2<View, Tuple2<SelectedItem, List<Station>>> clickWithData) {
                                        // Resolves the playing station for this click by the same
                                        // id search as the tint above. When no id matches, null is
                                        // returned for the NonNullFilter step that follows.
                                        final Tuple2<SelectedItem, List<Station>> dataTuple = clickWithData.getB();
                                        final String stationId = dataTuple.getA().getPlayingStationId();
                                        final List<Station> stations = dataTuple.getB();
                                        for (final Station station : stations) {
                                            if (station.getId().equals(stationId)) {
                                                return station;
                                            }
                                        }
                                        return null;
                                    }
                                }
                        )
                        .filter(new NonNullFilter())
                        .subscribe(new CrashlyticsLoggingSubscriber<Station>() {
                            @Override
                            public void onNext(final Station station) {
                                // A new fragment is built on every click, even if the calendar is
                                // already shown. replace swaps out whatever is in fragments_holder
                                // and tags the new fragment with its class name.
                                ProgrammesCalendarViewFragment fragment = new ProgrammesCalendarViewFragment();
                                fragment.setArguments(bundle);
                                getSupportFragmentManager()
                                        .beginTransaction().replace(
                                        R.id.fragments_holder,
                                        fragment,
                                        fragment.getClass().getName()
                                ).commit();

                                // Both switcher backgrounds are set explicitly so the highlight
                                // moves in either direction: the chosen one turns translucent
                                // black and the other transparent.
                                fragmentsSwitcherCalendarLayout.setBackgroundColor(getResources().getColor(R.color.BlackTransluscent));
                                fragmentsSwitcherListLayout.setBackgroundColor(getResources().getColor(R.color.Transparent));
                                switcherCalendarSelectedTag.setVisibility(View.VISIBLE);
                                switcherListSelectedTag.setVisibility(View.INVISIBLE);

                                // The view type is reported on each click, including repeated
                                // clicks on the view already showing.
                                tracker.trackProgrammesViewType(stationIdSelectedInLanding, stationNameSlectedInLanding, "Shows Calendar View");
                            }
                        })
        );

        // This is the list-view counterpart of the calendar subscription above, with the same
        // one emission per click.
        addSubscriptions(
                ObservableOps
                        .mergeWithLatest(
                                fragmentsSwitcherListClickObs,
                                getSelectedItemWithStationObs())
                        .map(
                                new Func1<Tuple2<View, Tuple2<SelectedItem, List<Station>>>, Station>() {
                                    @Override
                                    public Station call(Tuple2<View, Tuple2<SelectedItem, List<Station>>> clickWithData) {
                                        final Tuple2<SelectedItem, List<Station>> dataTuple = clickWithData.getB();
                                        final String stationId = dataTuple.getA().getPlayingStationId();
                                        final List<Station> stations = dataTuple.getB();
                                        for (final Station station : stations) {
                                            if (station.getId().equals(stationId)) {
                                                return station;
                                            }
                                        }
                                        return null;
                                    }
                                }
                        ).filter(new NonNullFilter())
                        .subscribe(new CrashlyticsLoggingSubscriber<Station>() {
                            @Override
                            public void onNext(final Station station) {
                                // Mirror of the calendar handler: a fresh list fragment gets the
                                // shared bundle and replaces the container contents under its
                                // class-name tag.
                                ProgrammesListViewFragment fragment = new ProgrammesListViewFragment();
                                fragment.setArguments(bundle);
                                getSupportFragmentManager()
                                        .beginTransaction().replace(
                                        R.id.fragments_holder,
                                        fragment,
                                        fragment.getClass().getName()
                                ).commit();

                                // The list switcher takes the translucent highlight and the
                                // calendar switcher is cleared, so exactly one switcher stays
                                // highlighted after the click.
                                fragmentsSwitcherListLayout.setBackgroundColor(getResources().getColor(R.color.BlackTransluscent));
                                fragmentsSwitcherCalendarLayout.setBackgroundColor(getResources().getColor(R.color.Transparent));
                                Colour primaryColour = station.getColours().getPrimary();
                                switcherListSelectedTag.setVisibility(View.VISIBLE);
                                switcherCalendarSelectedTag.setVisibility(View.INVISIBLE);

                                tracker.trackProgrammesViewType(stationIdSelectedInLanding, stationNameSlectedInLanding, "Shows List View");
                            }
                        })
        );
    }

    /**
     * These three getters return this layout's toolbar, background image and title view ids for
     * the overridden hooks.
     */
    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.programmes_fragments_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.programmes_fragments_title;
    }

    /**
     * Places the first fragment without waiting for a click or station data: the list view when
     * isProgrammeScheduleViewDefault is true, the calendar otherwise. Only the chosen switcher's
     * background is set here. The other keeps its layout background until a click sets it
     * transparent.
     */
    private void initProgrammesFragments() {
        if (!isProgrammeScheduleViewDefault()) {
            ProgrammesCalendarViewFragment fragment = new ProgrammesCalendarViewFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction().replace(
                    R.id.fragments_holder,
                    fragment,
                    fragment.getClass().getName()
            ).commit();

            fragmentsSwitcherCalendarLayout.setBackgroundColor(getResources().getColor(R.color.BlackTransluscent));
            switcherCalendarSelectedTag.setVisibility(View.VISIBLE);
            switcherListSelectedTag.setVisibility(View.INVISIBLE);

            tracker.trackProgrammesViewType(stationIdSelectedInLanding, stationNameSlectedInLanding, "Shows Calendar View");
        } else {
            ProgrammesListViewFragment fragment = new ProgrammesListViewFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction().replace(
                    R.id.fragments_holder,
                    fragment,
                    fragment.getClass().getName()
            ).commit();

            fragmentsSwitcherListLayout.setBackgroundColor(getResources().getColor(R.color.BlackTransluscent));
            switcherListSelectedTag.setVisibility(View.VISIBLE);
            switcherCalendarSelectedTag.setVisibility(View.INVISIBLE);

            tracker.trackProgrammesViewType(stationIdSelectedInLanding, stationNameSlectedInLanding, "Shows List View");
        }
    }

    /**
     * True only when the programmes_default_view string resource is exactly "list_view". Any other
     * value, including a difference in letter case, selects the calendar.
     */
    private boolean isProgrammeScheduleViewDefault() {
        return getResources().getString(R.string.programmes_default_view).equals("list_view");
    }
}
