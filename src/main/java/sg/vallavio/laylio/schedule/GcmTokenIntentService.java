/*
 * Fetches a GCM registration token for the sender id in resources from InstanceID, on the
 * IntentService worker thread, and saves it in the app's default shared preferences under
 * PREFS_KEY_GCM_TOKEN.
 */
package sg.vallavio.laylio.schedule;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import sg.vallavio.laylio.R;
import sg.vallavio.utils.StringUtils;

/**
 * Service that handles token refresh.
 */

public class GcmTokenIntentService extends IntentService {
    /**
     * Any code reading the stored token must use this key and the default shared preferences.
     */
    public static final String PREFS_KEY_GCM_TOKEN = "gcm.token";

    private static final String TAG = "RegIntentService";

    public GcmTokenIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            // getToken may throw, and the catch below only logs, so a failed refresh leaves any
            // token already stored in place.
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            storeTokenToPreferences(token);

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    private void storeTokenToPreferences(String token) {
        // A null or empty token is skipped so that it never overwrites a stored one.
        if (!StringUtils.IsNullOrEmpty(token)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREFS_KEY_GCM_TOKEN, token);
            // commit writes synchronously, which is acceptable because onHandleIntent runs off the
            // main thread; a false result is only logged.
            boolean commitResult = editor.commit();
            if (!commitResult) {
                Log.e(TAG, "Unable to store token to preference");
            }
        }
    }
}
