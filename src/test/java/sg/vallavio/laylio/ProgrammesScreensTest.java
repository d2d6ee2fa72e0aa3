/*
 * Exercises the programmes screens under Robolectric with a UTC zone and, in one test, a fixed
 * clock. These cover the show list opened from a landing tile, the calendar view opened on today's
 * weekday, and the view switcher's colour and fragment choice. They follow a change of the playing
 * station made through SelectedItemHelper. ContentScreens starts the screens and taps tiles,
 * handing back the intents that taps start; the tests assert those intents' extras and then start
 * the next screen from them. setUp and tearDown pair the zone and clock changes, so that each test
 * starts from the same time settings.
 */
package sg.vallavio.laylio;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.utils.SelectedItemHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sg.vallavio.laylio.AppHost.waitUntil;
import static sg.vallavio.laylio.ContentScreens.start;
import static sg.vallavio.laylio.ContentScreens.startNext;
import static sg.vallavio.laylio.ContentScreens.tap;
import static sg.vallavio.laylio.ContentScreens.tapLandingTile;
import static sg.vallavio.laylio.ContentScreens.text;
import static sg.vallavio.laylio.ContentScreens.tile;

@RunWith(RobolectricTestRunner.class)
public class ProgrammesScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Times and weekdays are shown in UTC, which the asserted text such as "2:00 - 5:00"
        // relies on.
        ContentScreens.useUtc();
        // The programmes screen switches its views for the station that plays.
        MusicServiceHost.loginWithStation(app, "laylio-gold", PlaybackType.STATION);
    }

    @After
    public void tearDown() {
        // Undoes the fixed clock set in the calendar test so that later tests see the system time.
        DateTimeUtils.setCurrentMillisSystem();
        ContentScreens.restoreZone();
    }

    @Test
    public void aStationsShowOpensFromTheListWithItsDays() throws Exception {
        Intent toList = tapLandingTile(ProgrammesLandingActivity.class, R.string.shows_label, 2, 0);
        // The tapped tile leads to laylio-fm's shows, not to laylio-gold, the station logged in
        // with in setUp.
        assertEquals("laylio-fm", toList.getStringExtra("selected_item_parent_id"));

        ProgrammesFragmentsActivity list = (ProgrammesFragmentsActivity) startNext(toList);
        RecyclerView shows = (RecyclerView) list.findViewById(R.id.programmes_calendar_list);
        Intent toDetail = tap(list, tile(shows, 4, 3));

        ProgrammesDetailActivity detail = (ProgrammesDetailActivity) startNext(toDetail);
        // The detail fills after it starts, so the name is polled before the schedule rows are
        // read.
        waitUntil("the show", () -> text(detail.findViewById(android.R.id.content), R.id.programme_detail_name).equals("Weekend Chill"));
        // The first showtimes child holds the combined day range and time of the show.
        View days = ((android.view.ViewGroup) detail.findViewById(R.id.programme_detail_showtimes)).getChildAt(0);
        assertEquals("Saturday - Sunday", text(days, R.id.programme_schedule_days));
        assertEquals("2:00 - 5:00", text(days, R.id.programme_schedule_time));
    }

    @Test
    public void theCalendarListsAShowOnItsWeekday() throws Exception {
        // A Wednesday: the calendar opens on today's weekday.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2027, 3, 10, 12, 0, DateTimeZone.UTC).getMillis());
        Intent fromLanding = new Intent(app, ProgrammesFragmentsActivity.class)
                .putExtra("selected_item_parent_id", "laylio-gold")
                .putExtra("selected_item_parent_name", "Laylio Gold")
                .putExtra("tier_of_a_task", 2);
        ProgrammesFragmentsActivity programmes = start(ProgrammesFragmentsActivity.class, fromLanding);
        tile(calendar(programmes), 3, 0);
        // Switches from the list to the calendar fragment, whose list has the same id, so
        // calendar() finds it either way.
        tap(programmes, programmes.findViewById(R.id.switcher_calendar));

        // Monday to Wednesday, Wednesday's two shows, Thursday to Sunday.
        assertEquals("Wednesday", text(tile(calendar(programmes), 9, 2), R.id.programmes_weekday_lbl));
        // Counting from 0, Monday is 0, Tuesday 1 and Wednesday 2, with its two shows at 3 and 4;
        // Thursday to Sunday take 5 to 8, giving 9 tiles.
        assertEquals("Golden Mornings", text(tile(calendar(programmes), 9, 3), R.id.programmes_showtime_name_lbl));
        assertEquals("Request Hour", text(tile(calendar(programmes), 9, 4), R.id.programmes_showtime_name_lbl));

        View sunday = tile(calendar(programmes), 9, 8);
        assertEquals("Sunday", text(sunday, R.id.programmes_weekday_lbl));
        sunday.performClick();
        // Clicking Sunday expands its one show after it, so the count goes from 9 to 10 and the
        // show sits at index 9.
        View show = tile(calendar(programmes), 10, 9);
        assertEquals("Sunday Ballroom", text(show, R.id.programmes_showtime_name_lbl));
        assertEquals("6:00 - 8:00", text(show, R.id.programmes_showtime_time_lbl));

        Intent toDetail = tap(programmes, show);
        assertEquals(ProgrammesDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        // The detail intent names the show's id and keeps laylio-gold as parent.
        assertEquals("laylio-gold-sunday", toDetail.getStringExtra("selected_item"));
        assertEquals("laylio-gold", toDetail.getStringExtra("selected_item_parent_id"));
    }

    @Test
    public void anotherStationKeepsTheViewLastChosen() {
        ProgrammesFragmentsActivity programmes = start(ProgrammesFragmentsActivity.class,
                new Intent(app, ProgrammesFragmentsActivity.class).putExtra("selected_item_parent_id", "laylio-gold"));
        View tag = programmes.findViewById(R.id.switcher_calendar_selected_tag);
        // The switcher tag takes laylio-gold's colour, rgb(191, 144, 0).
        waitUntil("Gold's colour", () -> ((ColorDrawable) tag.getBackground()).getColor() == Color.rgb(191, 144, 0));
        tap(programmes, programmes.findViewById(R.id.switcher_list));
        // Going to the list and back makes the calendar the view last chosen.
        tap(programmes, programmes.findViewById(R.id.switcher_calendar));

        new SelectedItemHelper(app, "laylio", app.getString(R.string.contentprovider_authority))
                .setPlayingAndSelectedStationId("laylio-fm");
        waitUntil("FM's colour", () -> ((ColorDrawable) tag.getBackground()).getColor() == Color.rgb(0, 137, 123));
        // The tag turns laylio-fm's colour, yet the calendar fragment stays in place instead of
        // going back to a default view.
        assertTrue(programmes.getSupportFragmentManager().findFragmentById(R.id.fragments_holder)
                instanceof ProgrammesCalendarViewFragment);
    }

    /**
     * The calendar fragment replaces the list fragment, whose list has the same id.
     */
    private static RecyclerView calendar(ProgrammesFragmentsActivity programmes) {
        return (RecyclerView) programmes.findViewById(R.id.programmes_calendar_list);
    }
}
