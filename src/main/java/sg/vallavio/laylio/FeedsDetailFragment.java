/*
 * Shows the items of one feed as a grid of cards and opens a tapped item's link in a web view.
 * onCreate reads the parent id and item id from the arguments and builds the observables, which
 * onResume later subscribes to. onCreateView builds the adapter that those subscriptions write
 * into. Each feed emission is narrowed to the feed whose id matches the item id and turned into
 * card rows: descriptions are stripped of HTML, and an item with no image falls back to the first
 * image in its description. The selected item and the station list together drive the ripple
 * colour of the cards.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.NonNullFilter;
import sg.vallavio.PairUp;
import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.news.FeedItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.utils.SelectedItemHelper;

public class FeedsDetailFragment extends FragmentWithSubscriptions {

    /**
     * Emits only the feed whose id matches itemId; a list emission with no match is dropped by the
     * null filter.
     */
    private Observable<Feed> feedsObservable;
    private Observable<List<Station>> stationsObservable;

    private RecyclerView feedItemList;
    private TextView categoryTitle;
    private FeedItemsCardViewAdapter adapter;

    /**
     * parentId selects which group of feeds is loaded, and itemId then picks one feed from that
     * group by id.
     */
    private String parentId;
    private String itemId;
    private SelectedItemHelper selectedItemHelper;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        tracker = new Tracker(getContext());
        // Bundle.getString gives null for a missing key, so the arguments must carry both keys. A
        // null itemId never equals a feed id, so nothing would be shown.
        parentId = getArguments().getString("selected_item_parent_id");
        itemId = getArguments().getString("selected_item");

        // Runs after the ids are read because selectByParentId uses parentId at once and the feed
        // lookup reads itemId.
        initObservables();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.feed_details_fragment_layout, container,false);

        feedItemList = (RecyclerView) v.findViewById(R.id.feed_item_list);
        categoryTitle = (TextView) v.findViewById(R.id.category_lbl);

        adapter = new FeedItemsCardViewAdapter(
                getContext(),
                new ArrayList<FeedListItem>(),
                R.layout.feed_items_cardview,
                R.id.img_feed_item_image,
                R.id.lbl_feed_item_title,
                R.id.lbl_feed_item_description,
                R.id.expand_content_btn,
                R.id.collapse_content_btn);

        // Spacing and column count come from integer resources, so they can differ per device
        // configuration.
        int spacingBetweenItems = getResources().getInteger(R.integer.grid_list_padding);
        feedItemList.addItemDecoration(new SpacesItemDecoration(spacingBetweenItems));
        feedItemList.setLayoutManager(new GridLayoutManager(getContext(),
                getResources().getInteger(R.integer.feed_items_columns)));
        feedItemList.setHasFixedSize(true);

        feedItemList.setAdapter(adapter);

        return v;
    }

    private void initObservables() {
        String contentProviderAuthority = getResources().getString(R.string.contentprovider_authority);
        String productId = getResources().getString(R.string.product_id);
        stationsObservable = new StationsObservable(contentProviderAuthority).selectByParentId(productId, getActivity(), getLoaderManager());
        // The map step returns the first feed whose id equals itemId, or null. The filter then
        // drops the nulls, so onResume's subscriber only ever receives the selected feed.
        feedsObservable = new FeedsObservable(contentProviderAuthority).selectByParentId(parentId, getActivity(), getLoaderManager())
                .map(new Func1<List<Feed>, Feed>() {
                    @Override
                    public Feed call(List<Feed> feeds) {
                        for (Feed feed : feeds) {
                            if (feed.getId().equals(itemId))
                                return feed;
                        }

                        return null;
                    }
                })
                .filter(new NonNullFilter());

        selectedItemHelper = new SelectedItemHelper(getContext(), productId, contentProviderAuthority);
    }

    @Override
    public void onResume() {
        super.onResume();

        // combineLatest waits until both the selected item and the station list have emitted, then
        // emits again whenever either changes. Each pair reaches the ripple subscriber on the main
        // thread.
        addSubscription(Observable.combineLatest(
                selectedItemHelper.getSelectedItemObservable(),
                stationsObservable,
                new PairUp())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));

        // Each matching feed replaces both the category title and the whole card list.
        addSubscription(feedsObservable
                .subscribe(new CrashlyticsLoggingSubscriber<Feed>() {
                    @Override
                    public void onNext(Feed feed) {
                        categoryTitle.setText(feed.getTitle());

                        adapter.setItems(feedToFeedListItems(feed));
                    }
                })
        );

        addSubscription(adapter.getItemClickObservable()
                .subscribe(new CrashlyticsLoggingSubscriber<FeedListItem>() {
                    @Override
                    public void onNext(FeedListItem feedListItem) {
                        // An item opens only when it has a link and the parsed link has a
                        // non-empty path, e.g. a link whose path is /news/1. Taps on items without
                        // a link do nothing and are not tracked.
                        if (feedListItem.getLink() != null && !Uri.parse(feedListItem.getLinkString()).getPath().isEmpty()) {
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            // The link travels to the web view as a string extra under
                            // "selected_item".
                            intent.putExtra("selected_item", feedListItem.getLink().toString());
                            startActivity(intent);
                            tracker.trackFeedItemTapped(feedListItem.getTitle());
                        }
                    }
        }));
    }

    /**
     * Builds one card per feed item, in feed order, and every card carries the feed's title. An
     * item with its own image uses it. Otherwise the first img src in the description HTML is
     * used, resolved against the feed link when relative, and that can still end up null.
     */
    public List<FeedListItem> feedToFeedListItems(Feed feed) {
        List<FeedListItem> result = new ArrayList<>();

        for (FeedItem feedItem : feed.getItems()) {
            if (feedItem.getImage() != null) {
                result.add(new FeedListItem(
                        feed.getTitle(),
                        feedItem.getTitle(),
                        extractTextFromHtml(feedItem.getDescription()),
                        feedItem.getImage(),
                        feedItem.getLink()));
            } else {
                result.add(new FeedListItem(
                        feed.getTitle(),
                        feedItem.getTitle(),
                        extractTextFromHtml(feedItem.getDescription()),
                        extractImageUrlFromHtml(feed.getLink(), feedItem.getDescription()),
                        feedItem.getLink()));
            }
        }

        return result;
    }

    /**
     * Takes the src of the first img tag that has one. An absolute src is used as is; otherwise it
     * is resolved against feedBaseUrl, e.g. a base ending in /news/ with src "pic.jpg" gives
     * /news/pic.jpg on the same host. Returns null for null html, for no image, or for a src that
     * forms no URL either way.
     */
    public URL extractImageUrlFromHtml(URL feedBaseUrl, String html) {
        URL url = null;

        if (html != null) {
            Document doc = Jsoup.parse(html);
            Elements images = doc.select("img[src]");

            if (!images.isEmpty()) {
                String src = images.get(0).attr("src");

                try {
                    // An absolute src parses here; a relative one throws and falls through to
                    // resolution against the base.
                    url = new URL(src);
                } catch (MalformedURLException me) {
                    try {
                        url = new URL(feedBaseUrl, src);
                    } catch (MalformedURLException ie) {
                        // Swallow url = null
                    }
                }
            }
        }

        return url;
    }

    /**
     * Returns the plain text of the input only when it contains something shaped like a tag.
     * Otherwise the text comes back unchanged: "<p>Hi</p>" becomes "Hi", while "a < b" has no
     * closing > and passes through as is.
     */
    public String extractTextFromHtml(String htmlWithTags) {
        String result = htmlWithTags;

        if (htmlWithTags == null) return null;

        // DOTALL lets the dots cross line breaks, so a tag on any line of a multi-line description
        // counts.
        if (Pattern.compile(".*<[^>]+>.*", Pattern.DOTALL).matcher(htmlWithTags).matches()) {
            Document doc = Jsoup.parse(htmlWithTags);
            result = doc.text();
        }

        return result;
    }
}
