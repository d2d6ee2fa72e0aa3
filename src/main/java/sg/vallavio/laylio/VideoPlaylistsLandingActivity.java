/*
 * Top-level video landing screen that shows one entry for the product and one for each station
 * that has playlists. onCreate builds the playlist observable, which maps an owner id to its
 * playlists, from the content provider and delivers it on the main thread.
 * getContentItemTransformer supplies a function that turns product, stations and that map into
 * list items. Each item takes its image from the owner's first playlist and its title from the
 * owner's name. Content and detail intents lead to VideoPlaylistsActivity and
 * VideoPlaylistsDetailActivity.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;

import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio.common.CommonConstants;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.laylio.tracking.Tracker;

public class VideoPlaylistsLandingActivity extends ContentLandingActivity<VideoPlaylist> {

    private Observable<Map<String, List<VideoPlaylist>>> videoPlaylistsObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String contentAuthority = getResources().getString(R.string.contentprovider_authority);
        videoPlaylistsObservable = new VideoPlaylistsObservable(contentAuthority).create(this, this.getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void updateTracker(Tracker tracker) {
        tracker.trackVideosLandingView();
    }

    @Override
    public Intent getContentIntent() {
        return new Intent(this, VideoPlaylistsActivity.class);
    }

    @Override
    public Intent getDetailIntent() {
        return new Intent(this, VideoPlaylistsDetailActivity.class);
    }

    @Override
    public Func3<Product, List<Station>, Map<String, List<VideoPlaylist>>, List<ContentListItem>> getContentItemTransformer() {
        return new Func3<Product, List<Station>, Map<String, List<VideoPlaylist>>, List<ContentListItem>>() {
            @Override
            public List<ContentListItem> call(Product product, List<Station> stations, Map<String, List<VideoPlaylist>> contentMaps) {
                List<ContentListItem> newContentItems = new ArrayList<>();

                // Add product item.
                if (contentMaps.containsKey(product.getId()) && !contentMaps.get(product.getId()).isEmpty()) {
                    VideoPlaylist item = contentMaps.get(product.getId()).get(0);
                    URL backgroundImage = ImageSelector.getDisplayImageURL(item.getImages(), CommonConstants.IMG_RECT_W, CommonConstants.IMG_RECT_H, item.getImage());
                    newContentItems.add(new ContentListItem(product.getId(), backgroundImage, product.getName()));
                }

                // Add station items.
                for (Station station : stations) {
                    if (contentMaps.containsKey(station.getId()) && !contentMaps.get(station.getId()).isEmpty()) {
                        VideoPlaylist item = contentMaps.get(station.getId()).get(0);
                        URL backgroundImage = ImageSelector.getDisplayImageURL(item.getImages(), CommonConstants.IMG_RECT_W, CommonConstants.IMG_RECT_H, item.getImage());
                        newContentItems.add(new ContentListItem(station.getId(), backgroundImage, station.getName()));
                    }
                }

                return newContentItems;
            }
        };
    }

    @Override
    public Observable<Map<String, List<VideoPlaylist>>> getContentObservable() {
        return videoPlaylistsObservable;
    }

    @Override
    public boolean centerContentInside() {
        // Returns false, while the categorized VideoPlaylistsActivity returns true.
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
