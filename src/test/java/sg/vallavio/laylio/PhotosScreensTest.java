/*
 * Tests the photo screens: an album opens from the albums list, and the album's photos are paged
 * with the previous and next buttons. The first test also checks that paging stops at both ends.
 * The second starts the swipe screen directly with the extras the list would pass. It moves to the
 * second photo and then takes the screen away and back twice. Afterwards the pager must still show
 * that photo, and it must still hold exactly one page-change listener.
 */
package sg.vallavio.laylio;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static sg.vallavio.laylio.AppHost.waitUntil;
import static sg.vallavio.laylio.ContentScreens.startNext;
import static sg.vallavio.laylio.ContentScreens.tap;
import static sg.vallavio.laylio.ContentScreens.tapLandingTile;
import static sg.vallavio.laylio.ContentScreens.text;
import static sg.vallavio.laylio.ContentScreens.tile;

@RunWith(RobolectricTestRunner.class)
public class PhotosScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Stores the albums and photos that both tests read.
        StandIn.sync(app);
    }

    @Test
    public void anAlbumOpensFromTheListAndSwipesThroughItsPhotos() throws Exception {
        Intent toList = tapLandingTile(PhotosLandingActivity.class, R.string.photos_label, 3, 0);
        assertEquals(PhotoAlbumsActivity.class.getName(), toList.getComponent().getClassName());

        PhotoAlbumsActivity albums = (PhotoAlbumsActivity) startNext(toList);
        RecyclerView albumList = (RecyclerView) albums.findViewById(R.id.contentlist_items);
        assertEquals("Launch Party", text(tile(albumList, 2, 0), R.id.content_list_view_item_text));
        Intent toPhotos = tap(albums, tile(albumList, 2, 0));
        assertEquals(PhotosSwipeActivity.class.getName(), toPhotos.getComponent().getClassName());
        // The swipe screen receives the album's id, not its title.
        assertEquals("laylio-launch-party", toPhotos.getStringExtra("selected_item"));

        PhotosSwipeActivity photos = (PhotosSwipeActivity) startNext(toPhotos);
        final ViewPager pager = (ViewPager) photos.findViewById(R.id.photos_view_pager);
        // The pager's page count is polled until the album's three photos have loaded.
        waitUntil("the album's photos", () -> pager.getAdapter().getCount() == 3);
        assertEquals(0, pager.getCurrentItem());

        tap(photos, photos.findViewById(R.id.previous_photo_btn));
        // Previous on the first photo leaves the pager at index 0.
        assertEquals(0, pager.getCurrentItem());
        tap(photos, photos.findViewById(R.id.next_photo_btn));
        assertEquals(1, pager.getCurrentItem());
        tap(photos, photos.findViewById(R.id.next_photo_btn));
        tap(photos, photos.findViewById(R.id.next_photo_btn));
        // The second press of next on the last photo leaves the pager at index 2, the last of
        // three.
        assertEquals(2, pager.getCurrentItem());
        tap(photos, photos.findViewById(R.id.previous_photo_btn));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void backInTheAppThePhotosStayOnThePhotoLastShown() throws Exception {
        // Builds the intent the albums list would send: the album id, starting position 0, and a
        // list size of 3.
        Intent toPhotos = new Intent(app, PhotosSwipeActivity.class).putExtra("selected_item", "laylio-launch-party")
                .putExtra("selected_position", 0).putExtra("content_list_size", 3);
        ActivityController<PhotosSwipeActivity> photos = Robolectric.buildActivity(PhotosSwipeActivity.class, toPhotos).setup();
        final ViewPager pager = (ViewPager) photos.get().findViewById(R.id.photos_view_pager);
        waitUntil("the album's photos", () -> pager.getAdapter().getCount() == 3);
        // Moves to index 1, the photo that must survive the restarts.
        tap(photos.get(), photos.get().findViewById(R.id.next_photo_btn));

        // away and back, twice
        photos.pause().stop().restart().start().resume();
        // A second round trip makes anything the restart adds show up as a count above one.
        photos.pause().stop().restart().start().resume();
        // Runs any work the restarts posted to the main looper before the pager is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        // Reads the support ViewPager's private listener list by reflection, since the class
        // offers no getter for it.
        Field listeners = ViewPager.class.getDeclaredField("mOnPageChangeListeners");
        listeners.setAccessible(true);
        // One listener after two restarts shows that a restart does not add another one.
        assertEquals(1, ((List<?>) listeners.get(pager)).size());
    }
}
