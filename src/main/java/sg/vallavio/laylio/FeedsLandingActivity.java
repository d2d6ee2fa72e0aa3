/*
 * Landing screen with one tile per source that has feeds: the product first, then each station in
 * list order. It fills the base class's hooks with the feed map observable, the transformer that
 * turns product, stations and map into tiles, the intents for the next screens, and layout ids.
 * The feed observable is built in onCreate after super.onCreate and delivers on the main thread.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;

import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.CommonConstants;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.laylio.tracking.Tracker;

public class FeedsLandingActivity extends ContentLandingActivity<Feed> {

    /**
     * Keys are source ids, either the product id or station ids, each mapped to that source's
     * feeds. Set in onCreate and returned by getContentObservable.
     */
    private Observable<Map<String, List<Feed>>> feedsObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String contentProviderAuthority = getResources().getString(R.string.contentprovider_authority);
        feedsObservable = new FeedsObservable(contentProviderAuthority).create(this, getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void updateTracker(Tracker tracker) {
        tracker.trackFeedsLandingView();
    }

    @Override
    public Intent getContentIntent() {
        return new Intent(this, FeedsActivity.class);
    }

    @Override
    public Intent getDetailIntent() {
        return new Intent(this, FeedsDetailActivity.class);
    }

    @Override
    public Func3<Product, List<Station>, Map<String, List<Feed>>, List<ContentListItem>> getContentItemTransformer() {
        return new Func3<Product, List<Station>, Map<String, List<Feed>>, List<ContentListItem>>() {
            @Override
            public List<ContentListItem> call(Product product, List<Station> stations, Map<String, List<Feed>> feedMap) {
                Feed feed;
                List<ContentListItem> items = new ArrayList<>();
                if (feedMap.containsKey(product.getId()) && !feedMap.get(product.getId()).isEmpty()) {
                    feed = feedMap.get(product.getId()).get(0);
                    items.add(new ContentListItem(
                            product.getId(),
                            ImageSelector.getFeedDisplayImageURL(feed.getImages(),
                                    CommonConstants.IMG_RECT_W, CommonConstants.IMG_RECT_H,
                                    feed.getImage()),
                            product.getName()));
                }

                // Station tiles follow the product tile, in the order of the station list.
                for (Station station : stations) {
                    if (feedMap.containsKey(station.getId()) && !feedMap.get(station.getId()).isEmpty()) {
                        feed = feedMap.get(station.getId()).get(0);
                        items.add(new ContentListItem(
                                station.getId(),
                                ImageSelector.getFeedDisplayImageURL(
                                        feed.getImages(),
                                        CommonConstants.IMG_RECT_W, CommonConstants.IMG_RECT_H,
                                        feed.getImage()),
                                station.getName()));
                    }
                }

                return items;
            }
        };
    }

    @Override
    public Observable<Map<String, List<Feed>>> getContentObservable() {
        return feedsObservable;
    }

    @Override
    public boolean centerContentInside() {
        return false;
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
