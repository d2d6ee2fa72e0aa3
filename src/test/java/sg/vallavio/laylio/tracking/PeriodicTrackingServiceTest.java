package sg.vallavio.laylio.tracking;

import android.app.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The tracking service as Android runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodicTrackingServiceTest {
    @Test
    public void theSystemsRestartOfTheStickyServiceWithNoIntentKeepsItRunning() {
        // onStartCommand is called directly so a null intent can be passed; startId 2 stands for a
        // restart after the first start.
        PeriodicTrackingService service = Robolectric.buildService(PeriodicTrackingService.class).create().get();
        // A sticky service that the system killed is started again with a null intent.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
    }
}
