package sg.vallavio.laylio.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import sg.vallavio.laylio.AppHost;
import sg.vallavio.laylio.Laylio1LoginScreen;
import sg.vallavio.laylio.MusicServiceHost;
import sg.vallavio.laylio.PlayerActivity;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.StandIn;
import sg.vallavio.service.RadioactiveMusicService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host, run by the README's start command (`mvn -B test -Dtest=LaylioHost`); no test.
 * It starts the API stand-in, launches Laylio1LoginScreen under Robolectric, runs the services that
 * the app starts, follows the routing as a user would ("skip for this session", then the first
 * station of the list) up to the player, prints each screen with its texts and writes a screenshot
 * of the player to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaylioHost {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by class name: one instance per service class, kept and given each later start
     * command, as Android does.
     */
    private final Map<String, Service> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        StandIn.start();
        // The music service is there before the player binds to it, and takes the app's start commands.
        services.put(RadioactiveMusicService.class.getName(), MusicServiceHost.start(app));

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Laylio1LoginScreen.class).setup();
        Activity screen = controller.get();
        // At most one user step per screen until the screen changes, so a click isn't repeated
        // while its result is pending; a step that did nothing is tried again.
        boolean acted = false;
        // Wall-clock bound. If the player never shows up, the last screen reached is printed and
        // drawn instead.
        long end = System.currentTimeMillis() + 60000;
        while (!(screen instanceof PlayerActivity) && System.currentTimeMillis() < end) {
            run(200);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Only activities of the app's own package are followed; any other intent is dropped.
            if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                controller = AppHost.next(controller,
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                screen = controller.get();
                acted = false;
            } else if (!acted) {
                acted = userStep(screen);
            }
        }
        // Three more seconds for the player to settle before it is printed and drawn.
        run(3000);
        print(screen);
        View view = screen.getWindow().getDecorView();
        // Sized by the configured qualifiers, 360 by 640 dp at xhdpi (2 px per dp). NATIVE
        // graphics mode is what lets draw() render pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Written under the "build.dir" property, or under "target" relative to the working
        // directory.
        File png = new File(System.getProperty("build.dir", "target"), "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /**
     * What the user does once the screen offers it: skip the login, or choose the first station.
     */
    private boolean userStep(Activity screen) {
        View skip = screen.findViewById(R.id.img__btn_skiplogin);
        RecyclerView stations = (RecyclerView) screen.findViewById(R.id.stations_list);
        if (skip != null && skip.isShown()) {
            print(screen);
            System.out.println("> click: " + ((TextView) skip).getText());
            // performClick() is true only when a click listener ran, so a view without one leaves
            // the step to be retried.
            return skip.performClick();
        } else if (stations != null && stations.getChildCount() > 0) {
            print(screen);
            System.out.println("> click: the first station");
            return stations.getChildAt(0).performClick();
        }
        return false;
    }

    /**
     * Runs the main looper, with its clock kept up with the real one, and the services that the
     * app starts, for the given time.
     */
    private void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // Intents for other packages are taken off the queue and not run.
                if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
                    continue;
                }
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                if (IntentService.class.isAssignableFrom(type)) {
                    // A new instance per intent, handled on this thread before the loop goes on.
                    Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent();
                } else {
                    if (!services.containsKey(type.getName())) {
                        services.put(type.getName(), Robolectric.buildService(type, intent).create().get());
                    }
                    // Flags 0 and start id 1 for every command.
                    services.get(type.getName()).onStartCommand(intent, 0, 1);
                }
            }
            // idleFor() moves the looper's clock 20 ms and runs what is due. The sleep keeps that
            // clock in step with real time, which work on other threads follows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        // Only the latest dialog, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private void printTexts(View view) {
        // Hidden views and their subtrees print nothing, nor do empty texts.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().trim());
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
