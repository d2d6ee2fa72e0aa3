/*
 * Shows one station's programmes as a grid and opens a programme's detail screen on tap. onCreate
 * builds the programmes stream for the station id in its arguments, the stations stream for the
 * configured product, and the selected-item helper. onCreateView creates the tracker, the empty
 * adapter and the grid. onResume then subscribes to fill the adapter, to recolour item ripples
 * from the selected item and stations, and to handle item clicks. onResume uses the tracker and
 * adapter set in onCreateView, so the view must exist before it runs.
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

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.PairUp;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.laylio.utils.ImageUtils;
import sg.vallavio.utils.SelectedItemHelper;

public class ProgrammesListViewFragment extends FragmentWithSubscriptions {

    private ContentListItemAdapter adapter;

    private Tracker tracker;

    private SelectedItemHelper selectedItemHelper;

    /**
     * Built in onCreate but subscribed only in onResume; the programmes stream is moved to the
     * main thread so that adapter updates run there.
     */
    private Observable<List<Programme>> programmesObservable;
    private Observable<List<Station>> stationsObservable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String authority = getResources().getString(R.string.contentprovider_authority);

        // Requires arguments holding selected_item_parent_id. getArguments() is null for a
        // fragment created without setArguments, and this line would then throw.
        programmesObservable =
                new ProgrammesObservable(authority).selectByParentId(
                        getArguments().getString("selected_item_parent_id"),
                        getActivity(), getLoaderManager()).observeOn(AndroidSchedulers.mainThread());

        final String productId = getResources().getString(R.string.product_id);
        // Stations are selected by the product id resource rather than by the station id from the
        // arguments.
        stationsObservable =
                new StationsObservable(authority).selectByParentId(productId,
                        getActivity(), getLoaderManager());

        selectedItemHelper = new SelectedItemHelper(
                getContext(),
                productId,
                authority);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.programmes_schedule_fragment_layout, null);

        RecyclerView programmesList = (RecyclerView) view.findViewById(R.id.programmes_calendar_list);

        tracker = new Tracker(getActivity());

        // Starts empty; the programmes subscription in onResume fills it through setItems.
        adapter = new ContentListItemAdapter(
                getActivity(),
                new ArrayList<ContentListItem>(),
                R.layout.content_list_item_view,
                R.id.content_list_view_item_text,
                R.id.content_list_view_item_background,
                centerImagesInside()
        );

        // Spacing and column count come from integer resources, so they can differ between
        // resource configurations without code changes.
        final int padding = getResources().getInteger(R.integer.grid_list_padding);

        RecyclerView.ItemDecoration itemDecoration = new SpacesItemDecoration(padding);

        programmesList.addItemDecoration(itemDecoration);
        programmesList.setLayoutManager(new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.content_columns)));

        // Tells RecyclerView that adapter changes do not resize the list itself, so it can skip a
        // relayout when the items are replaced.
        programmesList.setHasFixedSize(true);
        programmesList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        tracker.trackProgrammesListView("List View");  // App's Shows Tracking

        // Pairs the latest selected item with the latest station list once both have emitted, and
        // re-emits on a change to either one. Each pair reaches the ripple-colour subscriber on
        // the main thread.
        addSubscription(
                Observable.combineLatest(
                        selectedItemHelper.getSelectedItemObservable(),
                        stationsObservable,
                        new PairUp<SelectedItem, List<Station>>()
                ).observeOn(AndroidSchedulers.mainThread()).subscribe(new SelectedItemRippleColorTargetSubscriber(adapter))
        );

        // Each emission replaces the whole adapter contents, in the order of the programme list.
        addSubscription(
                programmesObservable
                        .subscribe(new CrashlyticsLoggingSubscriber<List<Programme>>() {
                            @Override
                            public void onNext(List<Programme> programmes) {
                                adapter.setItems(contentToContentListItem(programmes));
                            }
                        })
        );

        // A tap opens the detail screen with the programme's id and name, the station id from the
        // arguments, and the tier plus one. For example, tier 1 here gives tier 2 there. The name
        // is sent under the selected_photo_album_title key.
        addSubscription(
                adapter.getItemClickObservable().subscribe(
                        new CrashlyticsLoggingSubscriber<ContentListItem>() {
                            @Override
                            public void onNext(ContentListItem contentListItem) {
                                Intent intent = new Intent(getActivity(), ProgrammesDetailActivity.class);
                                intent.putExtra("selected_item", contentListItem.getId());
                                intent.putExtra("selected_photo_album_title", contentListItem.getText());
                                intent.putExtra("selected_item_parent_id", getArguments().getString("selected_item_parent_id"));
                                intent.putExtra("tier_of_a_task", getArguments().getInt("tier_of_a_task") + 1);
                                startActivity(intent);
                            }
                        }
                )
        );
    }

    /**
     * Maps programmes one to one and keeps their order; an empty list gives an empty list. Each
     * image URL is the one ImageUtils picks from the programme's images.
     */
    private List<ContentListItem> contentToContentListItem(final List<Programme> programmeList) {
        final List<ContentListItem> contentListItems = new ArrayList<ContentListItem>();
        for (final Programme programme : programmeList) {
            contentListItems.add(
                    new ContentListItem(
                            programme.getId(),
                            ImageUtils.getUrlForContentListImage(programme.getImages()),
                            programme.getName())
            );
        }
        return contentListItems;
    }



    /**
     * Subclasses override this to centre images in the Grid view
     *
     * @return the boolean whether to centre images or not
     */
    public boolean centerImagesInside() {
        return false;
    }
}
