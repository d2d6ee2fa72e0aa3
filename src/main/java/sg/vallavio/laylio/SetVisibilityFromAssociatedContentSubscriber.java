/*
 * Hides the given view with GONE when every list in the emitted map is empty or the map has no
 * entries, and shows it when at least one list holds an item.
 */
package sg.vallavio.laylio;

import android.view.View;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;

public class SetVisibilityFromAssociatedContentSubscriber extends CrashlyticsLoggingSubscriber<Map<String, List<String>>> {

    private View view;

    public SetVisibilityFromAssociatedContentSubscriber(View view){
        this.view = view;
    }

    @Override
    public void onNext(Map<String, List<String>> detailMap) {
        if(!hasContent(detailMap.values())){
            view.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops at the first non-empty list; for {a=[], b=["x"]} it returns true.
     */
    private boolean hasContent(final Collection<List<String>> values) {
        boolean hasValues = false;
        for(List<String> details : values){
            if(!details.isEmpty()) {
                hasValues = true;
                break;
            }
        }
        return hasValues;
    }
}
