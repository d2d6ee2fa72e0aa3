/*
 * Tab page of the feeds screen. It queries its own feeds stream through the fragment's loader
 * manager and keeps only the feeds whose ids belong to the selected category. It turns each kept
 * feed into a list row with a rectangular image. Opening a detail uses FeedsDetailActivity, and
 * tracking logs a feeds detail view.
 */
package sg.vallavio.laylio;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.news.Feed;
import sg.vallavio.laylio.common.CommonConstants;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.laylio.tracking.Tracker;

public class FeedsContentTabFragment extends ContentTabFragment<Feed> {

    @Override
    protected Intent getDetailIntent() {
        return new Intent(getActivity(), FeedsDetailActivity.class);
    }

    @Override
    protected void updateTracker(String title, String id) {
        Tracker tracker = new Tracker(getContext());
        // A single space is passed as the last tracking value.
        tracker.trackFeedsDetailView(title, id, " ");
    }

    @Override
    protected Observable<Map<String, List<Feed>>> getContentObservable() {
        String authority = getString(R.string.contentprovider_authority);
        return new FeedsObservable(authority).create(getContext(), getLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected ContentListItem toContentListItem(Feed content) {
        return new ContentListItem(
                content.getId(),
                ImageSelector.getFeedDisplayImageURL(content.getImages(), CommonConstants.IMG_RECT_W, CommonConstants.IMG_RECT_H, content.getImage()),
                content.getTitle());
    }

    @Override
    protected List<Feed> filterContent(List<Feed> contents) {
        List<Feed> filtered = new ArrayList<>();
        // The output keeps the order of the incoming list, not the category's id order. Feeds
        // whose ids are not in the selected category are dropped.
        for (Feed article : contents) {
            if (this.getItemIdsForSelectedCategory().contains(article.getId())) {
                filtered.add(article);
            }
        }
        return filtered;
    }
}
