/*
 * Feed screen built on CategorizedContentLandingActivity: it supplies the feeds stream, groups
 * feeds into category tabs, and tracks which feed the pager shows. onCreate builds the stream, and
 * both getContentObservable and onResume reuse it, so both depend on onCreate having run. Each
 * onResume combines the item ids, the pager index and the feed map to log a detail view when the
 * selected feed changes. It registers that subscription through addSubscriptions.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import sg.vallavio.NonNullFilter;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.news.Feed;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.Tracker;

public class FeedsActivity extends CategorizedContentLandingActivity<Feed> {

    private Observable<Map<String, List<Feed>>> feedsObservable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String authority = getResources().getString(R.string.contentprovider_authority);

        feedsObservable = new FeedsObservable(authority).create(this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());

        Intent caller = getIntent();
        // With 2 as the default, the open-screen tracking runs only when the caller passes 1
        // explicitly.
        if (caller.getIntExtra("tier_of_a_task", 2) == 1) {
            Tracker tracker = new Tracker(this);
            tracker.trackFeedOpenScreen();
        }
    }

    @Override
    protected ContentTabFragment getContentTabFragment() {
        return new FeedsContentTabFragment();
    }

    @Override
    protected Observable<Map<String, List<Feed>>> getContentObservable() {
        return this.feedsObservable;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Track the detail view of the feed on the selected page
        Observable<String> itemObservable = Observable.combineLatest(getItemIdsObs(), getViewPagerIndexObs(), new PairUp<List<String>, Integer>())
                .map(new Func1<Tuple2<List<String>, Integer>, String>() {
                    @Override
                    public String call(Tuple2<List<String>, Integer> idsAndIndex) {
                        List<String> ids = idsAndIndex.getA();
                        int index = idsAndIndex.getB();
                        return ids.size() > index ? ids.get(index) : null;
                    }
                })
                .distinctUntilChanged()
                .filter(new NonNullFilter());

        // combineLatest also re-emits when the feed map changes, so a content reload logs the
        // current feed again.
        addSubscriptions(Observable.combineLatest(feedsObservable, itemObservable, new PairUp<Map<String, List<Feed>>, String>())
            .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Map<String, List<Feed>>, String>>() {
                @Override
                public void onNext(Tuple2<Map<String, List<Feed>>, String> contentsAndId) {
                    Map<String, List<Feed>> contents = contentsAndId.getA();
                    String feedId = contentsAndId.getB();
                    // Feeds are read from the map under getItemId() and matched on id; each match
                    // logs its title and id.
                    if (contents.containsKey(getItemId())) {
                        for (Feed content : contents.get(getItemId())) {
                            if (content.getId().equals(feedId)) {
                                getTracker().trackFeedsDetailView(content.getTitle(), content.getId(), " ");
                            }
                        }
                    }
                }
            }));
    }

    @Override
    protected List<TabContent> groupContentByCategory(List<Feed> feeds) {
        // A feed with several categories is added to each of their tabs.
        Map<String, List<Feed>> contentByCategory = new LinkedHashMap<>(); // Maintain encountered order
        List<Feed> uncategorisedFeeds = new ArrayList<>();
        for (Feed feed : feeds) {
            for (String category : getCategoriesForItem(feed)) {
                this.addContentForCategory(contentByCategory, category, feed);
            }
            // A feed with no categories is held back for the uncategorised tab.
            if (getCategoriesForItem(feed).length == 0) {
                uncategorisedFeeds.add(feed);
            }
        }
        // Added after the loop, so the uncategorised tab comes after every category found. If the
        // label also names a real category, these feeds join that tab in its first-seen place.
        for (Feed feed : uncategorisedFeeds) {
            this.addContentForCategory(contentByCategory, getResources().getString(R.string.uncategorised_label), feed);
        }

        // Each tab keeps only ids, in feed order. Example: feeds A[news], B[], C[news, sport] give
        // news [A, C], sport [C], then uncategorised [B].
        List<TabContent> tabContents = new ArrayList<>();
        for (Map.Entry<String, List<Feed>> entry : contentByCategory.entrySet()) {
            List<String> ids = new ArrayList<>();
            for (Feed c : entry.getValue()) {
                ids.add(c.getId());
            }
            tabContents.add(new TabContent(entry.getKey(), ids));
        }

        return tabContents;
    }

    @Override
    public boolean centerContentInside() {
        return false;
    }

    /**
     * Creates the category's list on first use, then appends to it.
     */
    private void addContentForCategory(Map<String, List<Feed>> contentByCategory, String category, Feed content) {
        if (!contentByCategory.containsKey(category)) {
            contentByCategory.put(category, new ArrayList<Feed>());
        }
        contentByCategory.get(category).add(content);
    }

    @Override
    protected String getContentTitle() {
        return getResources().getString(R.string.feeds_label);
    }

    @Override
    protected String[] getCategoriesForItem(Feed item) {
        return item.getCategories();
    }

    @Override
    protected Fragment getDetailFragment() {
        return new FeedsDetailFragment();
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.contentlist_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.contentlist_title;
    }
}
