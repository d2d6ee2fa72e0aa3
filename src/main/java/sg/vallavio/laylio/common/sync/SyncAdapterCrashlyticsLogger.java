/*
 * Adapts ExceptionLogger to Crashlytics: construction starts Fabric with a Crashlytics kit, and
 * each logged throwable is reported as a non-fatal exception.
 */
package sg.vallavio.laylio.common.sync;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import sg.vallavio.ExceptionLogger;

public class SyncAdapterCrashlyticsLogger implements ExceptionLogger {
    public SyncAdapterCrashlyticsLogger(Context context) {
        Fabric.with(context, new Crashlytics());
    }

    @Override
    public void log(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
