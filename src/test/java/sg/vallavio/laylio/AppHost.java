package sg.vallavio.laylio;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the parts of Android that Robolectric leaves to the test. It only records the
 * services and activities that the app starts, and the screens' loaders load off the main thread.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Runs the main looper until the condition holds, failing after 20 seconds; the app's loaders,
     * streams, syncs and downloads work on other threads.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        waitUntil(what, 20000, condition);
    }

    /**
     * Runs the main looper until the condition holds, failing after the given time.
     */
    public static void waitUntil(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        // Idles once before the first check so work already posted to the main looper is counted.
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after a failed check, so a condition already true
            // returns even with millis 0.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // Sleeping gives the background threads time between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Leaves the screen for the next one as Android does: pauses it, starts the next and stops it.
     */
    public static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> screen, Intent intent) {
        // Same order as Android: the old screen pauses before the next is created and resumed, and
        // stops only after that.
        from.pause();
        ActivityController<T> next = Robolectric.buildActivity(screen, intent).setup();
        from.stop();
        return next;
    }

    /**
     * Waits until the app has started the given service and returns the intents it was started
     * with, in order. Intents of other services are dropped.
     */
    public static List<Intent> takeStartedService(final Application application, final Class<? extends Service> type) {
        final List<Intent> intents = new ArrayList<>();
        waitUntil(type.getSimpleName() + " to be started", () -> {
            Intent intent;
            // Drains every recorded service start on each poll; intents of other services are
            // consumed and not seen by later calls.
            while ((intent = shadowOf(application).getNextStartedService()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    intents.add(intent);
                }
            }
            return !intents.isEmpty();
        });
        return intents;
    }

    /**
     * Waits until the app starts an activity of the type and returns its intent; the activities
     * started before it, such as an ad's companion, are dropped.
     */
    public static Intent awaitStartedActivity(final Class<?> type) {
        // One-element array so the lambda can hand the result out.
        final Intent[] started = new Intent[1];
        waitUntil(type.getSimpleName() + " to be started", () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Stops at the first match; activities started after it stay queued for later
                // reads.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }
}
