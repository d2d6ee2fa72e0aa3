package sg.vallavio;

import android.support.v4.app.Fragment;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Support Fragment that keeps its subclasses' Rx subscriptions and ends them in onPause. The
 * subclasses subscribe in onResume, so each resume starts one fresh set.
 */
public abstract class FragmentWithSubscriptions extends Fragment {
    /**
     * Reused on every pause and resume; this class never unsubscribes it, so it can always take
     * new subscriptions.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    public void onPause() {
        // clear, not unsubscribe, so that the next onResume can add new subscriptions.
        subscriptions.clear();
        // Subscriptions end before the superclass pause runs.
        super.onPause();
    }
}
