/*
 * Binds photo albums to the identifiable observable base: the constructor passes the five photo
 * album loader ids, and the overrides return the content URI built from the stored authority and
 * the marshaller that turns stored JSON into album lists.
 */
package sg.vallavio.config.listeners;

import android.net.Uri;

import java.util.List;

import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.PhotoAlbumJsonMarshaller;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Observable factory for photo albums.
 */
public class PhotoAlbumsObservable extends IdentifiableObservableFactory<PhotoAlbum> {
    private String authority;

    public PhotoAlbumsObservable(String authority) {
        super(LoaderIds.ALL_PHOTO_ALBUMS, LoaderIds.PHOTO_ALBUMS_BY_PARENT_ID, LoaderIds.ALL_PHOTO_ALBUMS_IDS,
            LoaderIds.PHOTO_ALBUM_BY_ID, LoaderIds.PHOTOS_ALBUM_COUNT_ID);
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return RadioactiveContentProvider.getPhotoAlbumsUri(authority);
    }

    @Override
    public JsonMarshaller<List<PhotoAlbum>> getMarshaller() {
        // A fresh marshaller is created on each call.
        return new PhotoAlbumJsonMarshaller();
    }
}
