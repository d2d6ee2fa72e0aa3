/*
 * Builds an explicit intent for ManualSyncService that carries the API base URLs, product id and
 * content provider authority from resources as string extras.
 */
package sg.vallavio.laylio.utils;

import android.content.Context;
import android.content.Intent;

import sg.vallavio.laylio.R;
import sg.vallavio.laylio.common.sync.ManualSyncService;

public class ManualSyncServiceHelper {

    public static Intent createIntent(Context context) {
        final Intent intent = new Intent(context, ManualSyncService.class);

        // Resources are read through the application context, so any caller context, such as an
        // activity, can be passed in.
        final Context applicationContext = context.getApplicationContext();
        final String radioactiveApiEndpoint    = applicationContext.getResources().getString(R.string.radioactive_api_base_url);
        final String adswizzEndpoint           = applicationContext.getResources().getString(R.string.radioactive_adswizz_api_base_url);
        final String songsApiEndpoint          = applicationContext.getResources().getString(R.string.radioactive_songs_api_base_url);
        final String productId                 = applicationContext.getResources().getString(R.string.product_id);
        final String providerAuthority         = applicationContext.getResources().getString(R.string.contentprovider_authority);

        // These literal keys must match the names the receiving service reads; unlike
        // Laylio1SyncService, no org id or domain mapping is sent.
        intent.putExtra("radioactive_endpoint", radioactiveApiEndpoint);
        intent.putExtra("adswizz_endpoint", adswizzEndpoint);
        intent.putExtra("songs_endpoint", songsApiEndpoint);
        intent.putExtra("product_id", productId);
        intent.putExtra("authority", providerAuthority);

        return intent;
    }

}
