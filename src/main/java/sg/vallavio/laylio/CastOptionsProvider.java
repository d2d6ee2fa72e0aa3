/*
 * Supplies the Cast framework with a receiver application ID and no extra session providers.
 */
package sg.vallavio.laylio;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        return new CastOptions.Builder().setReceiverApplicationId("CAST_APP_ID").build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // null here means the only session provider is Cast's own.
        return null;
    }
}
