/*
 * Shows the top-level playlist groups, one tile for the product and one for each station that
 * actually has playlists. onCreate builds an observable of playlists keyed by owner id, delivered
 * on the main thread; the base class combines it with the product and station list and passes all
 * three to the transformer returned by getContentItemTransformer. Tapping a tile leads to the
 * playlists list screen, and the detail screen intent is also offered to the base class.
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

import sg.vallavio.config.Image;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.utils.ImageFinder;

public class PlaylistsLandingActivity extends ContentLandingActivity<Playlist> {
    private Observable<Map<String, List<Playlist>>> playlistsObservable;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        String contentAuthority = getResources().getString(R.string.contentprovider_authority);

        // Set in onCreate after super.onCreate, so getContentObservable returns null if the base
        // class reads it earlier.
        playlistsObservable = new PlaylistsObservable(contentAuthority)
                .create(this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void updateTracker(Tracker tracker) {
        tracker.trackPlaylistsLandingView();
    }

    @Override
    public Intent getContentIntent() {
        return new Intent(this, PlaylistsActivity.class);
    }

    @Override
    public Intent getDetailIntent() {
        return new Intent(this, PlaylistsDetailActivity.class);
    }

    @Override
    public boolean centerContentInside() {
        return true;
    }

    @Override
    public Func3<Product, List<Station>, Map<String, List<Playlist>>, List<ContentListItem>> getContentItemTransformer() {
        return new Func3<Product, List<Station>, Map<String, List<Playlist>>, List<ContentListItem>>() {
            @Override
            public List<ContentListItem> call(Product product, List<Station> stations, Map<String, List<Playlist>> playlistMap) {
                List<ContentListItem> contentListItems = new ArrayList<>();

                if (playlistMap.containsKey(product.getId()) && !playlistMap.get(product.getId()).isEmpty()) {
                    // Logos are picked by ImageFinder with the same size arguments for product and
                    // stations.
                    Image productLogo = new ImageFinder(product.getLogos()).findImage(300, 100);

                    contentListItems.add(new ContentListItem(product.getId(), productLogo.getUrl(), product.getName()));
                }

                for (Station station : stations) {
                    // A station whose id is missing from the map or maps to an empty list is
                    // skipped, so a map holding only the product's id yields a single tile.
                    if (!playlistMap.containsKey(station.getId()) || playlistMap.get(station.getId()).isEmpty()) {
                        continue;
                    }

                    Image stationLogo = new ImageFinder(station.getLogos()).findImage(300, 100);

                    contentListItems.add(new ContentListItem(station.getId(), stationLogo.getUrl(), station.getName()));
                }

                return contentListItems;
            }
        };
    }

    @Override
    public Observable<Map<String, List<Playlist>>> getContentObservable() {
        return playlistsObservable;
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
