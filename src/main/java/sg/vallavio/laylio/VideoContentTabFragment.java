/*
 * Content tab listing the video playlists of one selected category. It loads the playlist map from
 * the content provider through the loader manager and delivers it on the main thread. It keeps
 * only the playlists whose ids are in the selected category's item ids and turns each into a list
 * item with its id, a chosen image and its title. A selected item opens
 * VideoPlaylistsDetailActivity and is tracked as a video album.
 */
package sg.vallavio.laylio;

import android.content.Intent;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio.common.CommonConstants;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.laylio.tracking.Tracker;

/**
 * Shows video playlists in a content tab.
 */
public class VideoContentTabFragment extends ContentTabFragment<VideoPlaylist> {

    @Override
    protected Intent getDetailIntent() {
        return new Intent(getContext(), VideoPlaylistsDetailActivity.class);
    }

    @Override
    protected void updateTracker(String itemName, String itemId) {
        new Tracker(getContext()).trackVideoAlbum(itemName, itemId, " ");
    }

    @Override
    protected Observable<Map<String, List<VideoPlaylist>>> getContentObservable() {
        String contentAuthority = getString(R.string.contentprovider_authority);
        return new VideoPlaylistsObservable(contentAuthority).create(getContext(), getLoaderManager()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected ContentListItem toContentListItem(VideoPlaylist contentItem) {
        // The image comes from the playlist's image set for the rectangular width and height
        // constants, with the playlist's single image also passed in.
        URL backgroundImage = ImageSelector.getDisplayImageURL(contentItem.getImages(), CommonConstants.IMG_RECT_W, CommonConstants.IMG_RECT_H, contentItem.getImage());
        return new ContentListItem(contentItem.getId(), backgroundImage, contentItem.getTitle());
    }

    @Override
    protected List<VideoPlaylist> filterContent(List<VideoPlaylist> contents) {
        // Input order is kept, and an empty input gives an empty list; for example, ids {a, c}
        // with playlists a, b, c give [a, c].
        List<VideoPlaylist> results = new ArrayList<>();
        // Keep only the playlists that belong to the selected category
        for (VideoPlaylist videoPlaylist : contents) {
            if (getItemIdsForSelectedCategory().contains(videoPlaylist.getId())) {
                results.add(videoPlaylist);
            }
        }
        return results;
    }

}
