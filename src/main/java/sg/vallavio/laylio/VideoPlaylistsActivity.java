/*
 * Categorized landing screen for video playlists. onCreate builds the playlist observable from the
 * content provider, delivered on the main thread, and tracks a screen open when getTierOfATask()
 * returns 1. groupContentByCategory turns the flat playlist list into tabs: one per category in
 * first-seen order, each holding playlist ids, plus a last tab for playlists without categories.
 * Tabs use VideoContentTabFragment and details use VideosDetailFragment.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio.tracking.Tracker;

public class VideoPlaylistsActivity extends CategorizedContentLandingActivity<VideoPlaylist> {

    private Observable<Map<String, List<VideoPlaylist>>> videoPlaylistsObservable;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String contentAuthority = getResources().getString(R.string.contentprovider_authority);
        // Built once per onCreate and returned unchanged by getContentObservable.
        videoPlaylistsObservable = new VideoPlaylistsObservable(contentAuthority).create(this, getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
        tracker  = new Tracker(this);
        if(getTierOfATask() == 1) {
            tracker.trackVideosOpenScreen();
        }

    }

    @Override
    protected ContentTabFragment getContentTabFragment() {
        return new VideoContentTabFragment();
    }

    @Override
    protected Observable<Map<String, List<VideoPlaylist>>> getContentObservable() {
        return videoPlaylistsObservable;
    }

    @Override
    protected List<TabContent> groupContentByCategory(List<VideoPlaylist> contents) {
        // LinkedHashMap keeps insertion order, so tabs follow the order in which categories are
        // first met; a playlist with several categories goes into each of them.
        Map<String, List<VideoPlaylist>> contentMap = new LinkedHashMap<>();
        List<VideoPlaylist> uncategorizedContents = new ArrayList<>();

        for (VideoPlaylist content : contents) {
            String[] playlistCategories = getCategoriesForItem(content);

            for (String category : playlistCategories) {
                addContentForCategory(contentMap, category, content);
            }

            // An empty category array leaves the playlist out of the loop above, so it is held
            // back for the uncategorised tab.
            if(getCategoriesForItem(content).length == 0) {
                uncategorizedContents.add(content);
            }
        }

        // Regroup all uncategorized playlists so they appear at the bottom
        for (VideoPlaylist content : uncategorizedContents) {
            // Added after every categorized playlist, so the uncategorised key is usually inserted
            // last; if a category has the same text as this label, these playlists join that
            // earlier tab. Example: A[news, sport], B[], C[sport] gives news [A], sport [A, C],
            // then the uncategorised tab [B].
            addContentForCategory(contentMap, getResources().getString(R.string.uncategorised_label), content);
        }

        List<TabContent> tabContents = new ArrayList<>();
        for (Map.Entry<String, List<VideoPlaylist>> entry : contentMap.entrySet()) {
            ArrayList<String> entryIds = new ArrayList<>();
            for (VideoPlaylist videoPlaylist : entry.getValue()) {
                entryIds.add(videoPlaylist.getId());
            }
            tabContents.add(new TabContent(entry.getKey(), entryIds));
        }
        return tabContents;
    }

    @Override
    public boolean centerContentInside() {
        return true;
    }

    /**
     * Creates the category's list the first time that category is seen, then appends the playlist.
     */
    private void addContentForCategory(Map<String, List<VideoPlaylist>> contentMap, String category, VideoPlaylist contentItem) {
        if (!contentMap.containsKey(category)) {
            contentMap.put(category, new ArrayList<VideoPlaylist>());
        }
        contentMap.get(category).add(contentItem);
    }

    @Override
    protected String getContentTitle() {
        return getResources().getString(R.string.videos_label);
    }

    @Override
    protected String[] getCategoriesForItem(VideoPlaylist item) {
        return item.getCategories();
    }

    @Override
    protected Fragment getDetailFragment() {
        return new VideosDetailFragment();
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
