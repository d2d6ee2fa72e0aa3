/*
 * Abstract base screen that shows one parent item's content split into category tabs in a
 * ViewPager. Subclasses supply the title, the tab and detail fragments, the content source and the
 * grouping into tabs. onCreate reads the parent ID from the intent and builds the adapter.
 * onResume colours the tab underline, subscribes to the content, picks the list for that ID, turns
 * it into tabs and links the tabs to the pager. The selected page index and the current item IDs
 * are held in BehaviorSubjects, so a new subscriber gets the latest value at once.
 */
package sg.vallavio.laylio;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.Subscriptions;

import sg.vallavio.Tuple2;
import sg.vallavio.config.Colour;
import sg.vallavio.config.Identifiable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.Tracker;

public abstract class CategorizedContentLandingActivity<T extends Identifiable> extends ToolbarActivityWithSubscriptions {

    /**
     * 204 out of 255 makes the underline about 80% opaque.
     */
    private static final int TAB_UNDERLINE_ALPHA = 204;

    private ContentCategoryPageAdapter categoryPageAdapter;
    private ViewPager categoryPager;
    private TextView title;
    private TabLayout tabLayout;
    private String itemId;
    private BehaviorSubject<Integer> viewPagerIndexSubject;
    private BehaviorSubject<List<String>> itemIdsSubject;
    private Tracker tracker;

    abstract protected String getContentTitle();

    abstract protected ContentTabFragment getContentTabFragment();

    abstract protected Fragment getDetailFragment();

    abstract protected String [] getCategoriesForItem(T item);

    abstract protected List<TabContent> groupContentByCategory(List<T> items);

    abstract protected Observable<Map<String, List<T>>> getContentObservable();

    public abstract boolean centerContentInside();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_tab_layout);
        title = (TextView) findViewById(R.id.contentlist_title);
        tracker = new Tracker(this);
        itemId = getIntent().getStringExtra("selected_item_parent_id");
        // Starts at 0 so subscribers get the first page's index before any swipe.
        viewPagerIndexSubject = BehaviorSubject.create(0);
        // Has no starting value; it emits only after content for the parent ID arrives.
        itemIdsSubject = BehaviorSubject.create();

        // The factory forwards to the subclass's abstract methods, so the adapter gets whatever
        // fragment the subclass returns on each call.
        categoryPageAdapter = new ContentCategoryPageAdapter(getSupportFragmentManager(), itemId, centerContentInside(), new ContentTabFragmentFactory() {
            @Override
            public ContentTabFragment createFragment() {
                return getContentTabFragment();
            }

            @Override
            public Fragment createDetailFragment() {
                return getDetailFragment();
            }
        });



        categoryPager = (ViewPager) findViewById(R.id.content_pager);
        categoryPager.setAdapter(categoryPageAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set the title
        title.setText(getContentTitle());

        // Tab underline color
        addSubscriptions(productWithStationsObs.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, Station>>() {
            @Override
            public void onNext(Tuple2<Product, Station> productStationTuple2) {
                Colour primaryColour = getPrimaryColor(productStationTuple2.getA(), productStationTuple2.getB());
                // The alpha is applied over the primary colour's channels; a red of 255,0,0
                // becomes argb(204,255,0,0).
                tabLayout.setSelectedTabIndicatorColor(Color.argb(TAB_UNDERLINE_ALPHA, primaryColour.getR(), primaryColour.getG(), primaryColour.getB()));
            }
        }));

        // Fetch the data set the adapter
        addSubscriptions(getContentObservable().subscribe(new CrashlyticsLoggingSubscriber<Map<String, List<T>>>() {
            @Override
            public void onNext(Map<String, List<T>> itemsByParentId) {
                // If the map has no entry for the parent ID (including a null ID when the extra is
                // missing), nothing is updated and the pager keeps its earlier tabs.
                if (itemsByParentId.containsKey(itemId)) {
                    List<TabContent> tabs = groupContentByCategory(itemsByParentId.get(itemId));
                    categoryPageAdapter.updateItems(tabs);
                    // The IDs are pushed after updateItems so they match the new tabs.
                    itemIdsSubject.onNext(categoryPageAdapter.getItemIds());
                    // Runs after the adapter update so the tabs are rebuilt from the current
                    // pages.
                    tabLayout.setupWithViewPager(categoryPager);

                    // Zero or one category hides the tab bar; two or more show it.
                    if (tabs.size() < 2)
                        tabLayout.setVisibility(View.GONE);
                    else
                        tabLayout.setVisibility(View.VISIBLE);
                }
            }
        }));

        // Runs on every resume; the listener it adds is removed at pause.
        onViewPageSelected();

    }

    /**
     * The parent ID from the intent; it is null if the extra was not passed.
     */
    public String getItemId() {
        return itemId;
    }

    public Observable<Integer> getViewPagerIndexObs() {
        return viewPagerIndexSubject;
    }
    public Observable<List<String>> getItemIdsObs() {
        return itemIdsSubject;
    }


    private void onViewPageSelected() {
        final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page selection feeds the index subject; positions start at 0.
                viewPagerIndexSubject.onNext(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        categoryPager.addOnPageChangeListener(listener);
        // Unsubscribing removes the listener. Without it, each resume would add one more listener,
        // and every page change would emit the index once per listener.
        addSubscriptions(Subscriptions.create(new Action0() {
            @Override
            public void call() {
                categoryPager.removeOnPageChangeListener(listener);
            }
        }));

    }

    /**
     * A single Tracker created in onCreate and shared with whoever asks for it.
     */
    public Tracker getTracker() {
        return tracker;
    }
}
