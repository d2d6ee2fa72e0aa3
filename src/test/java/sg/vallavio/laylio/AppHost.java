package sg.vallavio.laylio;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the parts of Android that Robolectric leaves to the test. It only records the
 * services that the app starts, and the screens' loaders load off the main thread.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Runs the main looper until the condition holds, failing after 10 seconds.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Waits until the app has started the given service and returns the intents it was started
     * with, in order. Intents of other services are dropped.
     */
    public static List<Intent> takeStartedService(final Application application, final Class<? extends Service> type) {
        final List<Intent> intents = new ArrayList<>();
        waitUntil(type.getSimpleName() + " to be started", () -> {
            Intent intent;
            while ((intent = shadowOf(application).getNextStartedService()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    intents.add(intent);
                }
            }
            return !intents.isEmpty();
        });
        return intents;
    }
}
