package sg.vallavio;

import android.support.v4.app.FragmentActivity;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * FragmentActivity that keeps its subclasses' Rx subscriptions and ends them in onPause. The
 * subclasses subscribe in onResume, so each resume starts one fresh set.
 */
public abstract class FragmentActivityWithSubscriptions extends FragmentActivity {
    /**
     * One composite for the whole activity, reused on every pause and resume; this class never
     * unsubscribes it.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    protected void onPause() {
        // clear, not unsubscribe, so that the next onResume can add new subscriptions.
        subscriptions.clear();
        // Subscriptions end before the superclass pause runs.
        super.onPause();
    }
}
