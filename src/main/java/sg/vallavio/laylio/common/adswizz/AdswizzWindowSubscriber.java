package sg.vallavio.laylio.common.adswizz;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import sg.vallavio.adwizz.AdswizzCompanionDisplay;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;

/**
 * Launches the given activity to show an ad companion whenever one with content and a positive
 * duration arrives; errors are logged twice, once by the base class and once by printStackTrace.
 */
public class AdswizzWindowSubscriber<T extends FragmentActivity> extends CrashlyticsLoggingSubscriber<AdswizzCompanionDisplay> {
    private final Context context;
    private Class<T> adswizzCompanionDisplayActivity;

    public AdswizzWindowSubscriber(Context context, Class<T> adswizzCompanionDisplayActivity) {
        this.context = context;
        this.adswizzCompanionDisplayActivity = adswizzCompanionDisplayActivity;
    }

    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
        throwable.printStackTrace();
    }

    @Override
    public void onNext(AdswizzCompanionDisplay adswizzCompanionDisplay) {
        // Both an empty HTML body and a zero or negative duration mean nothing is shown; a null
        // body would throw here.
        if (!adswizzCompanionDisplay.getRawHtmlResponse().isEmpty()
                && adswizzCompanionDisplay.getAdsDuration()>0) {
            Intent intent = new Intent(context, adswizzCompanionDisplayActivity);
            // Needed because the context may not be an activity, and starting an activity from a
            // non-activity context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("adswizz_companion_html", adswizzCompanionDisplay.getRawHtmlResponse());
            intent.putExtra("adswizz_companion_duration", adswizzCompanionDisplay.getAdsDuration());
            context.startActivity(intent);
        }
    }

}
