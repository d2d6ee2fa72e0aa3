/*
 * Takes only the first enabled flag and the first ad configuration and pairs them. When the
 * configuration has zones and ads are enabled, the supplied factory builds a splash video ad
 * manager, ads are requested, and the manager's ad events are passed on. In any other case the
 * stream completes with no events. Because of first(), each subscription creates at most one
 * manager.
 */
package sg.vallavio.laylio.common.ops;

import com.google.ads.interactivemedia.v3.api.AdEvent;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.laylio.common.splashvideo.SplashVideoAdsManager;

public class SplashAdEventObservableOps {
    public static Observable<AdEvent> toAdEventObs(Observable<AdswizzConfiguration> adswizzConfigs, Observable<Boolean> enabled, final Func1<AdswizzConfiguration, SplashVideoAdsManager> createSplashAdManager) {
        // In RxJava 1, first() signals an error if its source completes without emitting, so both
        // inputs must emit at least once.
        Observable<Boolean> adEnabled = enabled.first();
        Observable<AdswizzConfiguration> adswizzConfigurationObs = adswizzConfigs.first();

        return Observable.combineLatest(adEnabled, adswizzConfigurationObs, new PairUp()).flatMap(new Func1<Tuple2<Boolean, AdswizzConfiguration>, Observable<AdEvent>>() {
            @Override
            public Observable<AdEvent> call(Tuple2<Boolean, AdswizzConfiguration> booleanAdswizzConfigurationTuple2) {
                Boolean isEnabled = booleanAdswizzConfigurationTuple2.getA();
                AdswizzConfiguration configuration = booleanAdswizzConfigurationTuple2.getB();

                System.out.println(isEnabled + " " + configuration.getZones());

                if (configuration.getZones() != null && isEnabled) {
                    SplashVideoAdsManager manager = createSplashAdManager.call(configuration);
                    // Ads are requested before flatMap subscribes to the manager's event stream.
                    manager.requestAds();
                    return manager.getSplashVideoAdEventsObservable();
                }
                return Observable.<AdEvent>empty();
            }
        });
    }
}
