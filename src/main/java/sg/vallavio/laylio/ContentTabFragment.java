/*
 * Shows one tab of content items for a single parent id as a grid and opens a detail screen when
 * one is tapped. onCreate reads the parent id and category ids from the arguments and takes the
 * selection helper from the hosting activity. onCreateView builds the station observable and the
 * adapter, which onResume then needs. onResume colors ripples from the selection and stations,
 * refills the adapter from the parent's filtered content, and turns taps into detail intents.
 * Subclasses supply the content source, the filter, the item mapping, the detail intent and the
 * tracking call.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.PairUp;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.utils.SelectedItemHelper;

public abstract class ContentTabFragment<T> extends FragmentWithSubscriptions {
    private ContentListItemAdapter adapter;
    /**
     * Taken from the "selected_category" argument; null when that argument is absent.
     */
    private List<String> itemIdsForSelectedCategory;
    private String parentId;
    private Observable<List<Station>> rawStationObs;
    private SelectedItemHelper selectedItemHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle; a fragment created without one fails here.
        parentId = getArguments().getString("selected_item_parent_id");
        itemIdsForSelectedCategory = getArguments().getStringArrayList("selected_category");
        // The host must be a CategorizedContentLandingActivity, or the cast throws.
        selectedItemHelper = ((CategorizedContentLandingActivity) getActivity()).getSelectedItemHelper();
    }

    protected abstract Observable<Map<String, List<T>>> getContentObservable();

    public List<String> getItemIdsForSelectedCategory() {
        return itemIdsForSelectedCategory;
    }


    /**
     * Applied to the parent's raw list before each item is mapped to a tile.
     */
    protected abstract List<T> filterContent(List<T> rawContent);

    protected abstract ContentListItem toContentListItem(T content);

    protected abstract Intent getDetailIntent();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.content_tab_page_layout, container, false);
        RecyclerView itemsView = (RecyclerView) rootView.findViewById(R.id.list_items);
        String authority = getResources().getString(R.string.contentprovider_authority);
        String productId = getResources().getString(R.string.product_id);

        // Created here and read in onResume, which relies on onCreateView having run first.
        rawStationObs = new StationsObservable(authority).selectByParentId(productId,getActivity(), getLoaderManager());
        // The centering flag comes from the "center_content_image_inside" argument and is false
        // when it is missing.
        adapter = new ContentListItemAdapter(
                getContext(), new ArrayList<ContentListItem>(),
                R.layout.content_list_item_view,
                R.id.content_list_view_item_text,
                R.id.content_list_view_item_background,
                getArguments().getBoolean("center_content_image_inside"));
        itemsView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.content_columns)));
        itemsView.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
        itemsView.setHasFixedSize(true);
        itemsView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //pair the selected item with the station list to set the adapter's ripple color
        addSubscription(Observable.combineLatest(selectedItemHelper.getSelectedItemObservable(), rawStationObs, new PairUp())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));
        //subscribe to content
        addSubscription(getContentObservable()
                .subscribe(new CrashlyticsLoggingSubscriber<Map<String, List<T>>>() {
                    @Override
                    public void onNext(Map<String, List<T>> contentByParentId) {
                        // Only this parent's list is shown; if the map lacks the parent id, the
                        // adapter keeps its previous items. With map {a:[x,y], b:[z]} and parentId
                        // "a", x and y pass through filterContent and become the tiles.
                        if (contentByParentId.containsKey(parentId)) {
                            List<T> rawContent = contentByParentId.get(parentId);
                            List<T> filteredContent = filterContent(rawContent);
                            adapter.setItems(toContentListItems(filteredContent));
                        }
                    }
                }));
        addSubscription(adapter.getItemClickObservable()
                .subscribe(new CrashlyticsLoggingSubscriber<ContentListItem>() {
                    @Override
                    public void onNext(ContentListItem contentListItem) {
                        // The tapped tile's id and text become the selected item and title on the
                        // detail screen; tracking runs before the activity starts.
                        Intent detailIntent = getDetailIntent();
                        detailIntent.putExtra("selected_item_parent_id", parentId);
                        detailIntent.putExtra("selected_item",contentListItem.getId());
                        detailIntent.putExtra("selected_photo_album_title",contentListItem.getText());
                        updateTracker(contentListItem.getText(),contentListItem.getId());
                        startActivity(detailIntent);
                    }
                }));
    }

    protected abstract void updateTracker(String text,String id);

    /**
     * Keeps the input order, one tile per element.
     */
    private List<ContentListItem> toContentListItems(List<T> rawContent) {
        List<ContentListItem> contentListItems = new ArrayList<>();
        for (T content : rawContent) {
            contentListItems.add(toContentListItem(content));
        }
        return contentListItems;
    }

}
