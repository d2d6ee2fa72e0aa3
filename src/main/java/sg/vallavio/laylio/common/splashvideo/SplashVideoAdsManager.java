/*
 * Drives an IMA SDK video ad on the splash screen and republishes its events as an Rx stream. The
 * constructor builds a display container around the given view group and SplashVideoAdsPlayer, and
 * registers this object as loader and player callback. requestAds then builds the ad tag URL from
 * the Adswizz configuration and hands it to the loader. When the loader delivers an AdsManager it
 * is initialised, and every ad event is pushed to the subject before it is handled. LOADED starts
 * playback and may schedule the skip button, ALL_ADS_COMPLETED tears everything down and completes
 * the stream, and loader, manager or player errors end the stream with onError.
 */
package sg.vallavio.laylio.common.splashvideo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;

public class SplashVideoAdsManager implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener,
        AdsLoader.AdsLoadedListener, VideoAdPlayer.VideoAdPlayerCallback {

    private View splashSkipBtn;
    private AdswizzConfiguration adswizzConfiguration;
    private ImaSdkFactory imaSdkFactory;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    private SplashVideoAdsPlayer splashVideoAdsPlayer;
    private PublishSubject<AdEvent> adEventSubj;
    private AdDisplayContainer adsDisplayContainer;
    private Subscription skipDelaySubscription;

    /**
     * The container gets the view group, which hosts the ad's UI, and the player, which renders
     * the media. Registering as player callback here lets onResume and onError react to the view's
     * state.
     */
    public SplashVideoAdsManager(Context context, AdswizzConfiguration adswizzConfiguration, ViewGroup container,
                                 SplashVideoAdsPlayer splashVideoAdsPlayer, View splashSkipBtn) {
        this.adswizzConfiguration = adswizzConfiguration;
        imaSdkFactory = ImaSdkFactory.getInstance();
        this.splashVideoAdsPlayer = splashVideoAdsPlayer;
        splashVideoAdsPlayer.addCallback(this);

        adsDisplayContainer = imaSdkFactory.createAdDisplayContainer();
        adsDisplayContainer.setAdContainer(container);
        adsDisplayContainer.setPlayer(splashVideoAdsPlayer);

        adsLoader = imaSdkFactory.createAdsLoader(context);
        adsLoader.addAdsLoadedListener(this);
        adsLoader.addAdErrorListener(this);
        // A PublishSubject only passes on events emitted after a subscriber joins, so callers
        // should subscribe before calling requestAds.
        adEventSubj = PublishSubject.create();
        this.splashSkipBtn = splashSkipBtn;
    }

    /**
     * Subscribers get each ad event, then either completion after ALL_ADS_COMPLETED or a single
     * error. Once either terminal event is sent, the subject emits nothing more.
     */
    public Observable<AdEvent> getSplashVideoAdEventsObservable() {
        return adEventSubj;
    }

    /**
     * Nothing is inserted between the base URL and the zone string, so any separator must already
     * be part of one of them. For example, base "B", zone "Z" and params "P" give
     * "BZ&componentVersion=Adswizz_Android_VAST_1.1.7&tagsArray=P".
     */
    public void requestAds() {
        StringBuilder sb = new StringBuilder();
        sb.append(adswizzConfiguration.getZones().getSplashAdsBaseUrl());
        sb.append(adswizzConfiguration.getZones().getSplashVideoZone().getVideoZone());
        sb.append("&componentVersion=Adswizz_Android_VAST_1.1.7");
        sb.append("&tagsArray=").append(adswizzConfiguration.getParams().getUrlencodedAdHocParamsString());

        AdsRequest request = imaSdkFactory.createAdsRequest();
        request.setAdWillAutoPlay(true);
        request.setAdTagUrl(sb.toString());
        request.setAdDisplayContainer(adsDisplayContainer);
        // The provider reports VIDEO_TIME_NOT_READY until the VideoView knows a duration.
        request.setContentProgressProvider(splashVideoAdsPlayer.getContentProgressProvider());

        adsLoader.requestAds(request);
    }

    /**
     * Runs once the loader has resolved the request. Listeners are attached before init so that
     * events raised after it, LOADED included, reach onAdEvent.
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        adsManager = adsManagerLoadedEvent.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        adsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        // Each event is published before it is handled, so subscribers see ALL_ADS_COMPLETED
        // before the onCompleted that follows it.
        adEventSubj.onNext(adEvent);
        switch (adEvent.getType()) {
            case LOADED:
                adsManager.start();
                AdswizzZones zones = adswizzConfiguration.getZones();
                // Integer.MIN_VALUE means no skip delay is configured
                if (zones != null && zones.getSplashSkipConfiguration().getWaitSeconds() != Integer.MIN_VALUE) {
                    // The skip button is revealed after the configured delay, on the main thread,
                    // unless all ads have completed first.
                    skipDelaySubscription = Observable.timer(zones.getSplashSkipConfiguration().getWaitSeconds(), TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new CrashlyticsLoggingSubscriber<Long>() {
                                @Override
                                public void onNext(Long aLong) {
                                    splashSkipBtn.setVisibility(View.VISIBLE);
                                    splashSkipBtn.setEnabled(true);
                                }
                            });
                }
                break;
            // The SDK manager is told to skip, and the VideoView's playback is stopped directly.
            case SKIPPED:
                adsManager.skip();
                splashVideoAdsPlayer.stopAd();
                break;
            // Hides and disables the skip button when an ad completes.
            case COMPLETED:
                splashSkipBtn.setVisibility(View.GONE);
                splashSkipBtn.setEnabled(false);
                break;
            // A click pauses both the SDK manager and the VideoView; pauseAd saves the position
            // that resumeAd later seeks back to.
            case CLICKED:
                adsManager.pause();
                splashVideoAdsPlayer.pauseAd();
                break;
            // The pending skip timer is cancelled so it cannot reveal the button later. The
            // manager is then destroyed and nulled so onResume skips it, and the stream completes
            // last.
            case ALL_ADS_COMPLETED:
                if (skipDelaySubscription != null) {
                    skipDelaySubscription.unsubscribe();
                }
                if (adsManager != null) {
                    adsManager.destroy();
                    adsManager = null;
                }
                adEventSubj.onCompleted();
                break;
        }
    }

    /**
     * An error from the loader or the manager ends the event stream, and the subject delivers
     * nothing after it.
     */
    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        adEventSubj.onError(adErrorEvent.getError());
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onVolumeChanged(int volume) {
    }

    @Override
    public void onPause() { // the pause will be done at onAdEvent fired
    }

    /**
     * The null check covers a resume that comes before a manager has loaded or after
     * ALL_ADS_COMPLETED has cleared it.
     */
    @Override
    public void onResume() {
        if (adsManager != null) {
            adsManager.resume();
        }
    }

    @Override
    public void onEnded() {
    }

    /**
     * The player callback carries no error details, so a generic Throwable ends the stream.
     */
    @Override
    public void onError() {
        adEventSubj.onError(new Throwable("Some error occurred"));
    }
}
