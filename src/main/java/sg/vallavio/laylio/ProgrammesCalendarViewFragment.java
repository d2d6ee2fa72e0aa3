/*
 * Shows a station's programmes as a weekly calendar. onCreate builds the programme stream from the
 * parent id in the arguments and fills one weekday item per day. onResume subscribes to that
 * stream; each list it emits replaces the stored programmes and rebuilds the adapter's rows. The
 * adapter flattens the weekday items and the shows of each open weekday into one list. A tap on a
 * weekday flips that item's open flag and rebuilds the rows, and a tap on a show opens its detail
 * screen. onCreate must run before onCreateView, because the adapter reads the weekday items as
 * soon as it is built.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.programmes.Showtime;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.utils.ShowtimeUtils;
import sg.vallavio.laylio.tracking.Tracker;

/**
 * Calendar tab of the programmes screen: the seven weekdays, each of which opens to list the
 * station's shows on that day in time order. Today's weekday starts open.
 */
public class ProgrammesCalendarViewFragment extends FragmentWithSubscriptions {

    /**
     * The days of the week in ISO order, Monday = 1 to Sunday = 7.
     */
    public enum WeekOfDay {
        /**
         * These numbers are compared directly with Joda's getDayOfWeek, which counts the days the
         * same way.
         */
        MONDAY(1), TUESDAY(2), WEDNESDAY(3), THURSDAY(4), FRIDAY(5), SATURDAY(6), SUNDAY(7);

        private final int weekdayIso;

        WeekOfDay(int weekdayIso) {
            this.weekdayIso = weekdayIso;
        }

        public int getWeekdayIso() {
            return weekdayIso;
        }
    }

    private Observable<List<Programme>> programmesObservable;
    /**
     * The open flags live in these items. Rebuilding the rows reuses the items, so which days are
     * open survives every refresh.
     */
    private List<ProgrammesWeekdayItem> weekdayItems = new ArrayList<>();
    /**
     * Empty until the first emission, so an open weekday shows no shows at first.
     */
    private List<Programme> programmes = new ArrayList<>();
    private CalendarAdapter adapter;
    /**
     * Both the adapter and the tracker are created in onCreateView, which runs before onResume
     * uses them.
     */
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent activity always supplies the arguments before onCreate.
        super.onCreate(savedInstanceState);

        final String authority = getResources().getString(R.string.contentprovider_authority);
        // Selects the programmes whose parent is the id in the arguments, through this fragment's
        // loader manager.
        programmesObservable =
                new ProgrammesObservable(authority).selectByParentId(
                        getArguments().getString("selected_item_parent_id"),
                        getActivity(), getLoaderManager()).observeOn(AndroidSchedulers.mainThread());

        // Today is read once, in the device's default time zone. For example, on a Wednesday it is
        // 3, so only WEDNESDAY starts open.
        final int today = new DateTime().getDayOfWeek();
        for (WeekOfDay weekOfDay : WeekOfDay.values()) {
            weekdayItems.add(new ProgrammesWeekdayItem(weekOfDay, weekOfDay.getWeekdayIso() == today));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.programmes_schedule_fragment_layout, container, false);

        RecyclerView calendarList = (RecyclerView) view.findViewById(R.id.programmes_calendar_list);

        tracker = new Tracker(getActivity());

        adapter = new CalendarAdapter();
        calendarList.setLayoutManager(new LinearLayoutManager(getActivity()));
        calendarList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        tracker.trackProgrammesCalendarView("Calendar View");

        // A new subscription is made and registered through addSubscription on each resume.
        addSubscription(
                programmesObservable
                        .subscribe(new CrashlyticsLoggingSubscriber<List<Programme>>() {
                            @Override
                            public void onNext(List<Programme> programmeList) {
                                // Each emission replaces the whole list. The rows are then rebuilt
                                // from it, and the open weekdays stay open.
                                programmes = programmeList;
                                adapter.refresh();
                            }
                        })
        );
    }

    /**
     * Each weekday row, followed by its shows when the weekday is open.
     */
    private List<RecyclerViewItem> getCalendarItems() {
        // For example, with only Wednesday open and two shows on it, the rows are Monday, Tuesday,
        // Wednesday, show, show, Thursday, Friday, Saturday, Sunday: nine in all.
        final List<RecyclerViewItem> items = new ArrayList<>();
        for (ProgrammesWeekdayItem weekdayItem : weekdayItems) {
            items.add(weekdayItem);
            if (weekdayItem.isExpanded()) {
                items.addAll(getShowtimeItems(weekdayItem.getWeekOfDay()));
            }
        }
        return items;
    }

    /**
     * The shows starting on the given weekday in the device's time zone, as ShowtimeUtils counts
     * days, sorted by start time.
     */
    private List<ShowtimeItem> getShowtimeItems(WeekOfDay weekOfDay) {
        final List<ShowtimeItem> showtimeItems = new ArrayList<>();
        for (Programme programme : programmes) {
            for (Showtime showtime : programme.getShowtimes()) {
                // A programme adds one item for each of its showtimes that falls on this weekday.
                // Two showtimes on the same day therefore give two rows for that programme.
                if (ShowtimeUtils.convertShowtimeToDateTimeWithTimeZone(showtime).getA().getDayOfWeek() == weekOfDay.getWeekdayIso()) {
                    showtimeItems.add(new ShowtimeItem(programme, ShowtimeUtils.convertShowtimeToLocalTimeWithTimeZone(showtime)));
                }
            }
        }
        // Sorts on the local start time alone, so 06:00 comes before 22:00. Collections.sort is
        // stable, so shows with equal starts keep their programme order.
        Collections.sort(showtimeItems, new Comparator<ShowtimeItem>() {
            @Override
            public int compare(ShowtimeItem showtimeA, ShowtimeItem showtimeB) {
                return showtimeA.getInterval().getA().compareTo(showtimeB.getInterval().getA());
            }
        });
        return showtimeItems;
    }

    /**
     * Opens the show's detail one tier deeper than this fragment.
     */
    private void openProgramme(Programme programme) {
        Intent intent = new Intent(getActivity(), ProgrammesDetailActivity.class);
        intent.putExtra("selected_item", programme.getId());
        intent.putExtra("selected_item_parent_id", getArguments().getString("selected_item_parent_id"));
        // A missing tier reads as 0 from getInt, so the detail screen then gets tier 1; a tier of
        // 1 becomes 2.
        intent.putExtra("tier_of_a_task", getArguments().getInt("tier_of_a_task") + 1);
        startActivity(intent);
    }

    /**
     * A show of an open weekday: the programme and its local start and end time.
     */
    private static class ShowtimeItem implements RecyclerViewItem {
        private final Programme programme;
        /**
         * The first element is the start time, which the sort uses; both ends are shown by
         * convertIntervalToString.
         */
        private final Tuple2<LocalTime, LocalTime> interval;

        ShowtimeItem(Programme programme, Tuple2<LocalTime, LocalTime> interval) {
            this.programme = programme;
            this.interval = interval;
        }

        Programme getProgramme() {
            return programme;
        }

        Tuple2<LocalTime, LocalTime> getInterval() {
            return interval;
        }

        @Override
        public int getRecyclerViewItemType() {
            return RecyclerViewItem.TYPE_PROGRAMME;
        }

        @Override
        public String getId() {
            return programme.getId();
        }
    }

    private static class ShowtimeViewHolder extends RecyclerViewHolder {
        private final TextView timeLbl;
        private final TextView nameLbl;

        ShowtimeViewHolder(View v, TextView timeLbl, TextView nameLbl) {
            super(v);
            this.timeLbl = timeLbl;
            this.nameLbl = nameLbl;
        }

        @Override
        public void bindData(RecyclerViewItem item, Context context) {
            // The cast holds because the calendar rows are only weekday items and ShowtimeItems,
            // and only rows that are not weekdays get this holder.
            ShowtimeItem showtimeItem = (ShowtimeItem) item;
            timeLbl.setText(ShowtimeUtils.convertIntervalToString(showtimeItem.getInterval()));
            nameLbl.setText(showtimeItem.getProgramme().getName());
        }
    }

    /**
     * Tapping a weekday opens or closes it; tapping a show opens its detail.
     */
    private class CalendarAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        /**
         * Runs when onCreateView builds the adapter, so weekdayItems must already be filled.
         */
        private List<RecyclerViewItem> items = getCalendarItems();

        void refresh() {
            items = getCalendarItems();
            // The whole list is redrawn, because rows may be added or removed anywhere after a
            // toggle.
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getRecyclerViewItemType();
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Any type other than a weekday is treated as a show row.
            if (viewType == RecyclerViewItem.TYPE_WEEKDAY) {
                View v = inflater.inflate(R.layout.programmes_weekday_item_view, parent, false);
                return new ProgrammesWeekdayViewHolder(v,
                        (TextView) v.findViewById(R.id.programmes_weekday_lbl),
                        (ImageView) v.findViewById(R.id.programmes_weekday_expand_img),
                        (ImageView) v.findViewById(R.id.programmes_weekday_collapse_img));
            }
            View v = inflater.inflate(R.layout.programmes_showtime_item_view, parent, false);
            return new ShowtimeViewHolder(v,
                    (TextView) v.findViewById(R.id.programmes_showtime_time_lbl),
                    (TextView) v.findViewById(R.id.programmes_showtime_name_lbl));
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            final RecyclerViewItem item = items.get(position);
            holder.bindData(item, getActivity());

            if (item.getRecyclerViewItemType() == RecyclerViewItem.TYPE_WEEKDAY) {
                final ProgrammesWeekdayItem weekdayItem = (ProgrammesWeekdayItem) item;
                ProgrammesWeekdayViewHolder weekdayHolder = (ProgrammesWeekdayViewHolder) holder;
                weekdayHolder.getExpandBtn().setVisibility(weekdayItem.isExpanded() ? View.GONE : View.VISIBLE);
                weekdayHolder.getCollapseBtn().setVisibility(weekdayItem.isExpanded() ? View.VISIBLE : View.GONE);
                // Holders are recycled, so the listener is set again on every bind, to act on the
                // item now at this position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the flag on the shared weekday item, then rebuilds the rows so its
                        // shows appear or vanish below it.
                        weekdayItem.setExpanded(!weekdayItem.isExpanded());
                        refresh();
                    }
                });
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only show rows reach this branch, so the item is a ShowtimeItem.
                        openProgramme(((ShowtimeItem) item).getProgramme());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
