package sg.vallavio.laylio.common.subscriber;

import com.crashlytics.android.Crashlytics;

import rx.Subscriber;

/**
 * Subscriber that reports errors to Crashlytics; subclasses only implement onNext.
 */
public abstract class CrashlyticsLoggingSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Crashlytics.logException(e);
    }
}
