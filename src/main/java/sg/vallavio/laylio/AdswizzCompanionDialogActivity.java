/*
 * Shows an HTML companion ad in a WebView and closes the screen when the ad's time runs out, when
 * the close button is clicked, or when the screen stops. onCreate finds the views and builds the
 * click and timer sources. onResume reads the HTML and duration from the intent, loads the ad,
 * starts the timer and listens for the close button. Both subscriptions go through addSubscription
 * from the base activity.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import sg.vallavio.FragmentActivityWithSubscriptions;
import sg.vallavio.ObservableOps;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.service.RadioactiveServiceClient;

public class AdswizzCompanionDialogActivity extends FragmentActivityWithSubscriptions {

    private WebView adWebview;
    private ImageButton closeButton;
    private Observable<View> closeButtonObservable;

    private PublishSubject<String> cancellationSubject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.adswizz_layout);
        initViews();
        initObservables();
    }

    private void initObservables() {
        closeButtonObservable = ObservableOps.clicks(closeButton);
        cancellationSubject = PublishSubject.create();
    }

    private void initViews() {
        adWebview = (WebView) findViewById(R.id.adswizz__img_ad);
        closeButton = (ImageButton) findViewById(R.id.adswizz__btn_close);
    }

    @Override
    public void onResume() {
        super.onResume();
        final String adHtml = getIntent().getStringExtra("adswizz_companion_html");
        final int adDurationMs = getIntent().getIntExtra("adswizz_companion_duration", -1);

        // A missing or empty HTML extra, or a duration that is missing (it defaults to -1) or
        // zero, finishes at once without showing anything.
        if(adHtml != null && !adHtml.isEmpty() && adDurationMs > 0) {
            adWebview.loadData(adHtml, "text/html", "UTF-8");
            // A PublishSubject does not replay values, so this subscription must be in place
            // before the onNext below; emitting first would lose the value and the ad would never
            // time out. With a duration of 15000, finish runs about 15 seconds after resume. delay
            // emits off the main thread, so observeOn moves finish() back to it.
            addSubscription(cancellationSubject.delay(adDurationMs, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new CrashlyticsLoggingSubscriber<String>(){
                @Override
                public void onNext(String s) {
                    finish();
                }
            }));
            cancellationSubject.onNext("cancel");
        } else {
            this.finish();
        }

        // Subscribed on every resume; the click subscription ends when the screen is paused.
        addSubscription(closeButtonObservable.subscribe(new CrashlyticsLoggingSubscriber<View>(){
                    @Override
                    public void onNext(View view) {
                // Only a click on the close button reports the dismissal to the service client;
                // the timeout and onStop finish without reporting it.
                RadioactiveServiceClient.getInstance().dismissAdwizzEvent();
                finish();
            }
        }));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means the ad is not shown again when the user comes back to the app.
        this.finish();
    }
}
