package sg.vallavio.laylio;

import android.content.Context;

import com.google.android.gms.cast.framework.c;
import com.google.android.gms.cast.framework.h;
import com.google.android.gms.cast.framework.m;

import java.util.List;

/**
 * Gives the cast framework the options used for cast sessions.
 */
public class CastOptionsProvider implements h {
    @Override
    public c getCastOptions(Context context) {
        return new c.a_2().a("CAST_APP_ID").a();
    }

    @Override
    public List<m> getAdditionalSessionProviders(Context context) {
        // null means there are no additional session providers.
        return null;
    }
}
