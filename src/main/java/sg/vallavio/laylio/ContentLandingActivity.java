/*
 * Shows a grid of parent tiles for one content type and turns a tap on a tile into either a list
 * screen or a detail screen. onCreate builds the grid with an empty adapter. onResume then wires
 * three subscriptions: the product, station list and content map are combined through the
 * subclass's transformer to fill the adapter; the selected item with its stations sets the
 * adapter's ripple color; and each tile click, paired with a content map, picks the next intent.
 * Subclasses supply the content observable, the transformer, the tracking call, the image
 * centering flag and both target intents.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;

import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.config.Identifiable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.Tracker;

/**
 * T is the content type, grouped in the map by parent id; it must be Identifiable so that the id
 * of a lone item can be passed to the detail screen.
 */
public abstract class ContentLandingActivity<T extends Identifiable> extends ToolbarActivityWithSubscriptions {
    private TextView title;
    private RecyclerView itemsView;
    private ContentListItemAdapter adapter;
    private Tracker landingActivityTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.landingActivityTracker = new Tracker(this);
        setContentView(R.layout.content_list_layout);
        title = (TextView) findViewById(R.id.contentlist_title);
        itemsView = (RecyclerView) findViewById(R.id.contentlist_items);
        itemsView.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
        itemsView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.content_columns)));
        itemsView.setHasFixedSize(true);
        // The adapter owns this empty list and refills it in place through setItems.
        // centerContentInside runs while a subclass is still inside super.onCreate, so it must not
        // depend on fields the subclass sets after that call.
        adapter = new ContentListItemAdapter(
                this, new ArrayList<ContentListItem>(),
                R.layout.content_landing_list_item_view,
                R.id.content_landing_list_item_text,
                R.id.content_landing_list_item_background, centerContentInside());
        itemsView.setAdapter(adapter);
        title.setText(getIntent().getStringExtra("selected_content_type"));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTracker(landingActivityTracker);
        // combineLatest emits only once all three sources have emitted, then again on every new
        // value from any of them; each result replaces the whole adapter list.
        addSubscriptions(Observable.combineLatest(getProductObservable(), getStationsObservable(), getContentObservable(), getContentItemTransformer())
                .subscribe(new CrashlyticsLoggingSubscriber<List<ContentListItem>>() {
                    @Override
                    public void onNext(List<ContentListItem> contentListItems) {
                        getAdapter().setItems(contentListItems);
                    }
                })
        );
        // Colors the tile ripple from the current selection, on the main thread because it touches
        // the adapter.
        addSubscriptions(getSelectedItemWithStationObs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));
        // Each click arrives as a tuple of the clicked tile and a content map keyed by parent id.
        addSubscriptions(ObservableOps.mergeWithLatest(adapter.getItemClickObservable(),getContentObservable())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<ContentListItem, Map<String, List<T>>>>() {
                    @Override
                    public void onNext(Tuple2<ContentListItem, Map<String, List<T>>> contentListItemListTuple2) {
                        String parentId = contentListItemListTuple2.getA().getId();
                        String parentName = contentListItemListTuple2.getA().getText();
                        Map<String, List<T>> contentMap = contentListItemListTuple2.getB();
                        // A tile whose id is missing from the map, or maps to an empty list, does
                        // nothing when tapped.
                        if (contentMap.containsKey(parentId) && !contentMap.get(parentId).isEmpty()) {
                            Intent nextIntent;
                            // Two or more items open the list screen; exactly one skips the list,
                            // so a parent holding only item "x" opens the detail screen with
                            // selected_item "x".
                            if (contentMap.get(parentId).size() > 1) {
                                nextIntent = getContentIntent();
                            } else {
                                nextIntent = getDetailIntent();
                                nextIntent.putExtra("selected_item",
                                        contentMap.get(parentId).get(0).getId());
                            }
                            nextIntent.putExtra("selected_item_parent_id", parentId);
                            nextIntent.putExtra("selected_item_parent_name", parentName);
                            // The next screen sits one tier deeper, so a landing screen at tier 0
                            // starts its child at tier 1.
                            nextIntent.putExtra("tier_of_a_task", getTierOfATask() + 1);
                            startActivity(nextIntent);
                        }
                    }
                }));
    }

    public ContentListItemAdapter getAdapter() {
        return adapter;
    }

    protected abstract void updateTracker(Tracker landingActivityTracker);

    /**
     * Builds the tile list from the product, the stations and the content map; called by
     * combineLatest on every emission, so it must tolerate being run repeatedly.
     */
    public abstract Func3<Product, List<Station>, Map<String, List<T>>, List<ContentListItem>> getContentItemTransformer();

    public abstract Observable<Map<String, List<T>>> getContentObservable();

    public abstract boolean centerContentInside();

    public abstract Intent getDetailIntent();

    public abstract Intent getContentIntent();
}
