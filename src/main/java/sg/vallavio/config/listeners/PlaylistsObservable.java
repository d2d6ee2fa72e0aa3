/*
 * Gives the identifiable observable base its playlist settings: the five playlist loader ids, the
 * playlists URI for the stored authority, and a marshaller that reads stored JSON as a list of
 * playlists.
 */
package sg.vallavio.config.listeners;

import android.net.Uri;

import java.util.List;

import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.PlaylistJsonMarshaller;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Observable factory for playlists.
 */
public class PlaylistsObservable extends IdentifiableObservableFactory<Playlist> {
    private String authority;

    public PlaylistsObservable(String authority) {
        // The fifth argument, PLAYLISTS_COUNT_ID, is the count loader id.
        super(LoaderIds.ALL_PLAYLISTS, LoaderIds.PLAYLISTS_BY_PARENT_ID, LoaderIds.ALL_PLAYLISTS_IDS,
            LoaderIds.PLAYLIST_BY_ID, LoaderIds.PLAYLISTS_COUNT_ID);
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return RadioactiveContentProvider.getPlaylistsUri(authority);
    }

    @Override
    public JsonMarshaller<List<Playlist>> getMarshaller() {
        return new PlaylistJsonMarshaller();
    }
}
