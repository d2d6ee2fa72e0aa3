package sg.vallavio.laylio.common.chromecast;

import android.content.Context;

import com.google.android.gms.cast.framework.c;
import com.google.android.gms.cast.framework.h;
import com.google.android.gms.cast.framework.m;

import java.util.List;

public class CastOptionsProvider implements h {
    @Override
    public c getCastOptions(Context context) {
        return new c.a_2().a("YOUR_CAST_APP_ID").a();
    }

    @Override
    public List<m> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
