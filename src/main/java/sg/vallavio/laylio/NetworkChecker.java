package sg.vallavio.laylio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Reports, on request, whether the device is connected to a network (wifi, mobile data or any
 * other).
 */
public class NetworkChecker {
    private final Context context;
    private final PublishSubject<Boolean> hasNetworkSubject = PublishSubject.create();

    public NetworkChecker(Context context) {
        this.context = context;
    }

    /**
     * Emits the result of each check, so subscribers only see checks made after they subscribed.
     */
    public Observable<Boolean> getHasNetworkObservable() {
        return hasNetworkSubject;
    }

    /**
     * Emits synchronously on the calling thread. getActiveNetworkInfo returns null when there is
     * no active network, which counts as no network; a connected network of any type counts.
     */
    public void performNetworkAvailabilityCheck() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        hasNetworkSubject.onNext(networkInfo != null && networkInfo.isConnected());
    }
}
