/*
 * Landing screen for DJs: it shows one tile for the product and for each station that has at least
 * one DJ. onCreate builds an observable of all DJs keyed by parent id; the transformer combines it
 * with the product and stations into tiles, and the base class uses getContentIntent or
 * getDetailIntent depending on how many DJs a tapped parent has.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func3;

import sg.vallavio.config.djs.DJ;
import sg.vallavio.config.listeners.DJsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.utils.ImageFinder;

public class DJsLandingActivity extends ContentLandingActivity<DJ> {
    private Observable<Map<String, List<DJ>>> djsObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authority = getResources().getString(R.string.contentprovider_authority);
        // Emits every DJ grouped by parent id, not limited to one parent.
        djsObservable = new DJsObservable(authority).create(this, getSupportLoaderManager());
    }


    @Override
    public Intent getContentIntent() {
        return new Intent(this, DJsActivity.class);
    }

    @Override
    public Intent getDetailIntent() {
        return new Intent(this, DJsDetailActivity.class);
    }

    @Override
    protected void updateTracker(Tracker tracker) {
        tracker.trackDJsLandingView();
    }

    @Override
    public Func3<Product, List<Station>, Map<String, List<DJ>>, List<ContentListItem>> getContentItemTransformer() {
        return new Func3<Product, List<Station>, Map<String, List<DJ>>, List<ContentListItem>>() {
            @Override
            public List<ContentListItem> call(Product product, List<Station> stations, Map<String, List<DJ>> djsMap) {
                List<ContentListItem> listItems = new ArrayList<>();
                // The product tile comes first and only appears when the product id maps to a
                // non-empty DJ list.
                if (djsMap.containsKey(product.getId()) && !djsMap.get(product.getId()).isEmpty()) {
                    listItems.add(new ContentListItem(product.getId(), new ImageFinder(product.getLogos()).findImage(400, 200).getUrl(), product.getName()));
                }

                // Station tiles follow in station list order, skipping stations with no DJs. With
                // stations A (2 DJs) and B (none) and a product with 1 DJ, the tiles are product
                // then A.
                for (Station station : stations) {
                    if (djsMap.containsKey(station.getId()) && !djsMap.get(station.getId()).isEmpty()) {
                        listItems.add(new ContentListItem(station.getId(), new ImageFinder(station.getLogos()).findImage(750, 400).getUrl(), station.getName()));
                    }
                }
                return listItems;
            }
        };
    }

    @Override
    public Observable<Map<String, List<DJ>>> getContentObservable() {
        return djsObservable;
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
