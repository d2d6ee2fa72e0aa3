/*
 * Looks up the Google Play advertising ID on a background thread as soon as the helper is built,
 * and exposes the ID string as an Observable. The BehaviorSubject keeps the lookup result, so a
 * subscriber that arrives after the lookup finishes still receives it. If the lookup fails, null
 * is pushed and then filtered out, so subscribers get no ID at all.
 */
package sg.vallavio.laylio;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

import sg.vallavio.NonNullFilter;

public class AdvertisingIdHelper {
    private Context context;
    private BehaviorSubject<AdvertisingIdClient.Info> adIdBehaviorSubject;


    public AdvertisingIdHelper(Context context) {
        this.context = context;
        adIdBehaviorSubject = BehaviorSubject.create();
        requestAdvertisingId();
    }

    public Observable<String> getAdIdObservable() {
        return adIdBehaviorSubject.map(new Func1<AdvertisingIdClient.Info, String>() {
            @Override
            public String call(AdvertisingIdClient.Info info) {
                // A failed lookup leaves a null Info; mapping it to null lets NonNullFilter drop
                // it instead of calling getId on null.
                return info != null ? info.getId() : null;
            }
        }).filter(new NonNullFilter())
        ;
    }

    /**
     * getAdvertisingIdInfo blocks and may not be called on the main thread, so it runs on its own
     * thread and hands its result over through the subject.
     */
    private void requestAdvertisingId() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (GooglePlayServicesRepairableException e) {
                    e.getMessage();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.getMessage();
                } catch (IOException e) {
                    e.getMessage();
                }

                // This runs after any of the caught exceptions too, so the subject always gets
                // exactly one value, null on failure.
                adIdBehaviorSubject.onNext(adInfo);
            }
        }).start();
    }
}
