/*
 * When Google Play services reports a token refresh, starts GcmTokenIntentService to fetch and
 * store the new token off the main thread.
 */
package sg.vallavio.laylio.schedule;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class LaylioInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GcmTokenIntentService.class);
        startService(intent);
    }

}
