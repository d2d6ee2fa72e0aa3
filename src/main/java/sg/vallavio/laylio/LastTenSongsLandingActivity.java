/*
 * Grid of station tiles, one for each station that has playout history; tapping a tile opens that
 * station's history list. onCreate builds the grid and the history map observable. onResume
 * subscribes the ripple colour, the tile list and the click handler. Tiles and clicks both use one
 * content observable, which combines the station list with the history map.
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
import rx.functions.Action1;
import rx.functions.Func2;

import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.config.Image;
import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.config.listeners.PlayoutHistoryObservable;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.utils.ImageFinder;

public class LastTenSongsLandingActivity extends ToolbarActivityWithSubscriptions {

    /**
     * Keys are station ids, each mapped to that station's playout history. Emits on the main
     * thread.
     */
    private Observable<Map<String, List<PlayoutHistoryItem>>> last10SongsObservable;
    private ContentListItemAdapter adapter;
    private TextView title;
    private Tracker tracker;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = new Tracker(this);

        setContentView(R.layout.content_list_layout);

        RecyclerView stationLogoList = (RecyclerView) findViewById(R.id.contentlist_items);
        // Uses a fixed spacing of 5 rather than the grid_list_padding resource.
        stationLogoList.addItemDecoration(new SpacesItemDecoration(5));
        stationLogoList.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.content_columns)));
        stationLogoList.setHasFixedSize(true);

        adapter = new ContentListItemAdapter(this, new ArrayList<ContentListItem>(),
                R.layout.content_landing_list_item_view, R.id.content_landing_list_item_text,
                R.id.content_landing_list_item_background, centerImageInside());

        stationLogoList.setAdapter(adapter);

        title = (TextView) findViewById(R.id.contentlist_title);
        title.setText(R.string.last10songs_label);

        String contentProviderAuthority = getResources().getString(R.string.contentprovider_authority);

        last10SongsObservable = new PlayoutHistoryObservable(contentProviderAuthority).create(this, getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracked on every resume, not only on first creation.
        tracker.trackLast10SongsLandingView();

        addSubscriptions(getSelectedItemWithStationObs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));

        // Emits a fresh tile list whenever stations or history emits, once both have emitted.
        Observable<List<ContentListItem>> contentObservable = Observable.combineLatest(
                getStationsObservable(),
                last10SongsObservable,
                new Func2<List<Station>, Map<String, List<PlayoutHistoryItem>>, List<ContentListItem>>() {
                    @Override
                    public List<ContentListItem> call(List<Station> stations, Map<String, List<PlayoutHistoryItem>> playoutHistoryItems) {

                        ImageFinder finder;
                        Image img;
                        List<ContentListItem> items = new ArrayList<>();

                        for (Station station : stations) {
                            // A station is shown only when its id maps to a non-empty history
                            // list, and the logo picked for a 750 by 400 slot becomes the tile
                            // background. E.g. three stations with history for two of them give
                            // two tiles, in station list order.
                            if (playoutHistoryItems.containsKey(station.getId()) && !playoutHistoryItems.get(station.getId()).isEmpty()) {
                                finder = new ImageFinder(station.getLogos());
                                img = finder.findImage(750, 400);
                                items.add(new ContentListItem(station.getId(), img.getUrl(), station.getName()));
                            }
                        }

                        return items;
                    }
                });


        /* All content list item adapter handling stuff */
        addSubscriptions(contentObservable
                .subscribe(new CrashlyticsLoggingSubscriber<List<ContentListItem>>() {
                    @Override
                    public void onNext(List<ContentListItem> items) {
                        adapter.setItems(items);
                    }
                })
        );

        /* Once something gets clicked */
        addSubscriptions(ObservableOps.<ContentListItem, List<ContentListItem>>mergeWithLatest(adapter.getItemClickObservable(), contentObservable)
                .subscribe(new Action1<Tuple2<ContentListItem, List<ContentListItem>>>() {
                    @Override
                    public void call(Tuple2<ContentListItem, List<ContentListItem>> pair) {

                        startNextActivity(new Intent(LastTenSongsLandingActivity.this,
                                LastTenSongsActivity.class),
                                pair.getA().getId(),
                                pair.getA().getText());

                    }

                    // The parent id extra is the station id that LastTenSongsActivity reads.
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of that activity in the
                    // task by clearing the activities above it.
                    private void startNextActivity(Intent intent, String itemId, String itemTitle) {
                        intent.putExtra("selected_item_parent_id", itemId);
                        intent.putExtra("selected_item_parent_name", itemTitle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }));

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

    private boolean centerImageInside() {
        return false;
    }
}
