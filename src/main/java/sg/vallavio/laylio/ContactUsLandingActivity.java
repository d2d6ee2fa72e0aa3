/*
 * Lists the contact-us entries as a grid of tiles and opens ContactUsDetailActivity for the tile
 * that is tapped. On each resume it combines the product with the station list and keeps only
 * entries whose contact is present and not empty. The tiles it builds go to the adapter, which
 * also supplies the click stream and receives ripple colours from the selected-item stream.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;

import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.utils.ImageFinder;

public class ContactUsLandingActivity extends ToolbarActivityWithSubscriptions{
    private TextView title;
    private RecyclerView contactUsList;
    private ContentListItemAdapter adapter;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new Tracker(this);
        setContentView(R.layout.content_list_layout);
        initViews();
        // The adapter starts empty and is filled by the combine step in onResume; images are not
        // centred, because centerImageInside returns false.
        this.adapter = new ContentListItemAdapter(this, new ArrayList<ContentListItem>(), R.layout.content_landing_list_item_view, R.id.content_landing_list_item_text, R.id.content_landing_list_item_background, centerImageInside());
        contactUsList.setAdapter(adapter);
        int tileSpacing = getResources().getInteger(R.integer.grid_list_padding);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(tileSpacing);
        contactUsList.addItemDecoration(itemDecoration);
        // Column count and tile spacing come from integer resources, so they can differ between
        // configurations.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.content_columns));
        contactUsList.setLayoutManager(gridLayoutManager);
        contactUsList.setHasFixedSize(true);

        title.setText(getIntent().getStringExtra("selected_content_type"));

    }
    private void initViews() {
        title = (TextView) findViewById(R.id.contentlist_title);
        contactUsList = (RecyclerView) findViewById(R.id.contentlist_items);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, not only when the activity is first created.
        tracker.trackContactUsLandingView();

        // The ripple subscriber works on the adapter, so its updates are moved to the main thread.
        addSubscriptions(
                getSelectedItemWithStationObs()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SelectedItemRippleColorTargetSubscriber(adapter))
        );

        addSubscriptions(
                Observable.combineLatest(getProductObservable(), getStationsObservable(), new Func2<Product, List<Station>, List<ContentListItem>>() {
                    @Override
                    public List<ContentListItem> call(Product product, List<Station> stations) {
                        List<ContentListItem> allTabs = new ArrayList<ContentListItem>();

                        if(product.getContact() != null && !product.getContact().isEmpty()){
                            // The product tile asks for a 300 by 100 logo, while station tiles ask
                            // for 750 by 400.
                            ContentListItem productContentListItem = new ContentListItem(product.getId(), new ImageFinder(product.getLogos()).findImage(300, 100).getUrl(), product.getName());
                            allTabs.add(productContentListItem);
                        }

                        for (Station station : stations) {
                            if(station.getContact() != null && !station.getContact().isEmpty()){
                                ContentListItem stationContentListItem = new ContentListItem(station.getId(), new ImageFinder(station.getLogos()).findImage(750, 400).getUrl(), station.getName());
                                allTabs.add(stationContentListItem);
                            }

                        }

                        return allTabs;
                    }
                }).subscribe(new CrashlyticsLoggingSubscriber<List<ContentListItem>>() {
                    @Override
                    public void onNext(List<ContentListItem> contentListItems) {
                        // setItems receives the latest full build each time, so the grid follows
                        // the newest combination.
                        adapter.setItems(contentListItems);
                    }
                })
        );



        addSubscriptions(
                adapter.getItemClickObservable().subscribe(new CrashlyticsLoggingSubscriber<ContentListItem>() {
                    @Override
                    public void onNext(ContentListItem item) {
                        // The detail screen needs both extras: the tile id picks the product or
                        // station, and the label becomes its title.
                        Intent intent = new Intent(getApplicationContext(), ContactUsDetailActivity.class);
                        intent.putExtra("selected_item", item.getId());
                        intent.putExtra("selected_content_type", getResources().getString(R.string.contact_us_label));
                        startActivity(intent);
                    }
                })

        );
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

    private boolean centerImageInside() { return false; }

}
