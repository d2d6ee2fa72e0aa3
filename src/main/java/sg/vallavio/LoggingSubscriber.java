/*
 * Rx Subscriber base that logs completion at info level and errors at error level under the given
 * tag; subclasses supply onNext.
 */
package sg.vallavio;

import android.util.Log;

import rx.Subscriber;

public abstract class LoggingSubscriber<T> extends Subscriber<T> {
    private String logTag;

    public LoggingSubscriber(String logTag) {
        this.logTag = logTag;
    }

    @Override
    public void onCompleted() {
        Log.i(logTag, "Completed");
    }

    @Override
    public void onError(Throwable e) {
        Log.e(logTag, String.valueOf(e.getMessage()));
    }
}
