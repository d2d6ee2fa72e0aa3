/*
 * Loads every photo album once, grouped into lists under the id of the product or station they
 * belong to, and hands that map to ContentLandingActivity. The transformer then turns the product,
 * the station list and this map into tiles, keeping only parents with albums. The two intents give
 * the screens a tile can lead to. The three view ids tell the base class where its toolbar,
 * background image and title sit in the layout.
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

import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.utils.ImageFinder;

/**
 * Landing screen for photo albums, showing the product and each station that has at least one
 * album. One album opens straight in PhotosSwipeActivity, more open the album list.
 */
public class PhotosLandingActivity extends ContentLandingActivity<PhotoAlbum> {
    /**
     * Keys are parent ids, matched against product.getId() and station.getId() in the transformer.
     */
    private Observable<Map<String, List<PhotoAlbum>>> photoAlbumsObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authority = getResources().getString(R.string.contentprovider_authority);
        // Loads through this activity's loader manager and moves every emission to the main
        // thread, where the tiles are built and shown.
        photoAlbumsObservable = new PhotoAlbumsObservable(authority).create(this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void updateTracker(Tracker tracker) {
        tracker.trackPhotoAlbumsLandingView();
    }

    @Override
    public Intent getContentIntent() {
        // A new Intent on each call, so extras put on one do not carry over to the next tap.
        return new Intent(this, PhotoAlbumsActivity.class);
    }

    @Override
    public Intent getDetailIntent() {
        return new Intent(this, PhotosSwipeActivity.class);
    }

    @Override
    public Func3<Product, List<Station>, Map<String, List<PhotoAlbum>>, List<ContentListItem>> getContentItemTransformer() {
        // A parent gets a tile only when the map holds a non-empty list under its id. For example,
        // a station missing from the map and a station mapped to an empty list are both skipped,
        // while the product with two albums gets a tile.
        return new Func3<Product, List<Station>, Map<String, List<PhotoAlbum>>, List<ContentListItem>>() {
            @Override
            public List<ContentListItem> call(Product product, List<Station> stations, Map<String, List<PhotoAlbum>> albumsMap) {
                List<ContentListItem> listItems = new ArrayList<>();
                // The product tile comes first, then the stations in station-list order; the logo
                // sizes are those of the DJs landing screen.
                if (albumsMap.containsKey(product.getId()) && !albumsMap.get(product.getId()).isEmpty()) {
                    // The product asks ImageFinder for a logo near 400 by 200, while each station
                    // below asks for one near 750 by 400.
                    listItems.add(new ContentListItem(product.getId(), new ImageFinder(product.getLogos()).findImage(400, 200).getUrl(), product.getName()));
                }

                for (Station station : stations) {
                    if (albumsMap.containsKey(station.getId()) && !albumsMap.get(station.getId()).isEmpty()) {
                        listItems.add(new ContentListItem(station.getId(), new ImageFinder(station.getLogos()).findImage(750, 400).getUrl(), station.getName()));
                    }
                }
                return listItems;
            }
        };
    }

    @Override
    public Observable<Map<String, List<PhotoAlbum>>> getContentObservable() {
        return photoAlbumsObservable;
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
