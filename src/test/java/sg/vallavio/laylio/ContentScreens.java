package sg.vallavio.laylio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;

import org.joda.time.DateTimeZone;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;
import static sg.vallavio.laylio.AppHost.waitUntil;

/**
 * Test support for the content screens: starts a screen with the intent of the screen before it,
 * waits for its loaders, taps a tile as the finger does and hands back the screen it opens.
 */
public final class ContentScreens {
    /**
     * Saved by useUtc and put back by restoreZone. Each useUtc needs its restoreZone before the
     * next useUtc, or the saved zone becomes UTC and the real one is lost.
     */
    private static TimeZone zone;
    private static DateTimeZone jodaZone;

    private ContentScreens() {
    }

    /**
     * Starts the landing screen with the intent of SideMenuFragment's entry with the given label,
     * taps the tile at the index once the screen holds the given number of tiles, and gives the
     * screen that the tap opens.
     */
    public static Intent tapLandingTile(Class<? extends Activity> landing, int labelId, int count, int index) {
        // The landing screen gets the intent the side menu would send, so it reads the content
        // type and tier as it does in the app.
        Activity screen = start(landing, fromSideMenu(RuntimeEnvironment.getApplication(), landing, labelId));
        return tap(screen, tile((RecyclerView) screen.findViewById(R.id.contentlist_items), count, index));
    }

    /**
     * The intent of SideMenuFragment's entry with the given label.
     */
    public static Intent fromSideMenu(Context context, Class<? extends Activity> landing, int labelId) {
        return new Intent(context, landing)
                .putExtra("selected_content_type", context.getString(labelId))
                .putExtra("tier_of_a_task", 1);
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the views exist and
        // loaders have begun when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Starts the screen that the intent names.
     */
    public static Activity startNext(Intent intent) {
        try {
            // Only works for an explicit intent; a missing component throws, and an unknown class
            // fails the test as an assertion.
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the list holds the given number of tiles, and gives the tile at the index,
     * scrolled into view.
     */
    public static View tile(final RecyclerView list, final int count, final int index) {
        // The adapter stays null until the screen sets it, so both checks are needed. The count
        // must match exactly; a list that settles at another count fails here.
        waitUntil(count + " tiles", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // RecyclerView binds holders only near the shown positions, so the holder for a far index
        // stays null until scrolled to.
        list.scrollToPosition(index);
        waitUntil("tile " + index, () -> list.findViewHolderForAdapterPosition(index) != null);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    /**
     * Taps the view (a ripple tile passes the tap to the view it wraps) and gives the first screen
     * that the activity starts after it, or null.
     */
    public static Intent tap(Activity activity, View view) {
        // getNextStartedActivity removes what it returns, so this empties the record and the
        // result below can only be a screen started by this tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        // Only the first child gets the click, so a ripple tile must wrap exactly the clickable
        // view.
        if (view instanceof MaterialRippleLayout) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        view.performClick();
        // Runs work the click handler posted to the main thread, so a screen started from a posted
        // task is recorded before it is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String text(View root, int textViewId) {
        return ((TextView) root.findViewById(textViewId)).getText().toString();
    }

    /**
     * True when a shown TextView under the root has exactly this text.
     */
    public static boolean shows(View root, String text) {
        // A hidden or gone view hides everything under it, so no TextView below it counts.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The stand-in's times are UTC and the screens show them in the default zone: this makes UTC
     * the default zone until restoreZone.
     */
    public static void useUtc() {
        // java.util and Joda keep separate defaults, and the screens may format with either, so
        // both are saved and set.
        zone = TimeZone.getDefault();
        jodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateTimeZone.setDefault(DateTimeZone.UTC);
    }

    public static void restoreZone() {
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }
}
