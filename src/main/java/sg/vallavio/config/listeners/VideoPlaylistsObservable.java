/*
 * Gives the identifiable observable base its video playlist settings: loader ids 12, 31, 23, 43
 * and 55, the video playlists URI for the stored authority, and a marshaller that reads JSON as a
 * list of video playlists.
 */
package sg.vallavio.config.listeners;

import android.net.Uri;

import java.util.List;

import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.VideoPlaylistJsonMarshaller;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Observable factory for videoplaylists.
 */
public class VideoPlaylistsObservable extends IdentifiableObservableFactory<VideoPlaylist> {
    private String authority;

    public VideoPlaylistsObservable(String authority) {
        // The ids follow the same order as the other list factories, ending with the count id.
        super(LoaderIds.ALL_VIDEO_PLAYLISTS, LoaderIds.VIDEO_PLAYLISTS_BY_PARENT_ID,
            LoaderIds.ALL_VIDEO_PLAYLISTS_IDS, LoaderIds.VIDEO_PLAYLIST_BY_ID, LoaderIds.VIDEO_PLAYLISTS_COUNT_ID);
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return RadioactiveContentProvider.getVideoPlaylistsUri(authority);
    }

    @Override
    public JsonMarshaller<List<VideoPlaylist>> getMarshaller() {
        return new VideoPlaylistJsonMarshaller();
    }
}
