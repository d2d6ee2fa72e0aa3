package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.laylio.tracking.Tracker;

/**
 * Lists the photo albums under the parent id taken from the intent; a tile opens its album in
 * PhotosSwipeActivity with the album's title.
 */
public class PhotoAlbumsActivity extends ContentActivity<PhotoAlbum> {
    private Observable<List<PhotoAlbum>> photoAlbumsObservable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authority = getResources().getString(R.string.contentprovider_authority);
        // observeOn moves each emission to the main thread, so the content callbacks can touch
        // views.
        photoAlbumsObservable = new PhotoAlbumsObservable(authority)
                .selectByParentId(getParentId(), this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void updateTracker(Tracker tracker, String parentId, String parentName) {
        // The open-screen event is tracked only when this screen is the first of its task.
        if (getTierOfATask() == 1) {
            tracker.trackPhotoAlbumOpenScreen();
        }
        // The view event is tracked every time, whatever the tier.
        tracker.trackPhotoAlbumView(parentName, parentId);
    }

    @Override
    public Intent getDetailActivityIntent() {
        return new Intent(this, PhotosSwipeActivity.class);
    }

    @Override
    public Observable<List<PhotoAlbum>> getContentObservable() {
        return photoAlbumsObservable;
    }

    /**
     * An album shows its first photo; an album without photos has nothing to swipe and gets no
     * tile.
     */
    @Override
    public List<ContentListItem> contentToContentListItem(List<PhotoAlbum> content) {
        List<ContentListItem> items = new ArrayList<>();
        for (PhotoAlbum album : content) {
            // Expects albums that passed isValid, which makes sure the photo list is non-null.
            if (album.getPhotos().isEmpty()) {
                continue;
            }
            // The tile carries the album id and shows the first photo's image, which may be null.
            items.add(new ContentListItem(album.getId(), album.getPhotos().get(0).getImage(), album.getTitle()));
        }
        return items;
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.photos_label);
    }

    @Override
    public boolean centerImagesInside() {
        return false;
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
}
