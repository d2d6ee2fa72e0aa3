/*
 * Lists the playlists under one parent as tiles, feeding the generic content screen it extends.
 * onCreate builds an observable of playlists selected by the parent id through the loader manager
 * and delivers results on the main thread; the base class reads it through getContentObservable
 * and converts each emission with contentToContentListItem. Playlists with no entries are left
 * out, and each tile's image falls back to the playlist cover or its first entry's image. Tapping
 * a tile opens the detail screen with the parent id passed along as an extra.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.laylio.tracking.Tracker;

public class PlaylistsActivity extends ContentActivity<Playlist> {
    private Observable<List<Playlist>> playlistsObservable;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        String contentAuthority = getResources().getString(R.string.contentprovider_authority);

        // Built in onCreate after super.onCreate, so getContentObservable returns null if the base
        // class asks for it earlier.
        playlistsObservable = new PlaylistsObservable(contentAuthority)
                .selectByParentId(getParentId(), this, this.getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void updateTracker(Tracker tracker, String itemId, String itemName) {
        tracker.trackPlaylistsView(itemId, itemName);
        // The podcasts open-screen event is recorded in addition to the playlists view only when
        // the task tier is 1.
        if (getTierOfATask() == 1) {
            tracker.trackPodcastsOpenScreen();
        }
    }

    @Override
    public Intent getDetailActivityIntent() {
        Intent intent = new Intent(this, PlaylistsDetailActivity.class);
        // The parent id travels under this extra key so the detail screen can reach the same group
        // of playlists.
        intent.putExtra("selected_item_parent_id", getParentId());
        return intent;
    }

    @Override
    public Observable<List<Playlist>> getContentObservable() {
        return playlistsObservable;
    }

    @Override
    public List<ContentListItem> contentToContentListItem(List<Playlist> content) {
        List<ContentListItem> contentListItems = new ArrayList<>();

        for (Playlist playlist : content) {
            // Playlists with a null or empty entry list produce no tile, which also guarantees
            // get(0) below has an element.
            if (playlist.getItems() == null || playlist.getItems().isEmpty()) {
                continue;
            }

            PlaylistItem firstItem = playlist.getItems().get(0);

            contentListItems.add(new ContentListItem(
                    playlist.getId()
                    , ImageSelector.getDisplayImageURL(
                        playlist.getImages()
                        , 1, 1
                        , ImageSelector.selectPlaylistDisplayImage(
                                playlist.getCoverUrl()
                                , firstItem.getImage()
                        )
                    )
                    , playlist.getTitle()
            ));
        }
        return contentListItems;
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.podcasts_label);
    }

    @Override
    public boolean centerImagesInside() {
        return true;
    }

    @Override
    public boolean setCategoryLayout() {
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

    @Override
    public int getLayoutManagerColumnNumber() {
        return getResources().getInteger(R.integer.content_playlists_columns);
    }
}
