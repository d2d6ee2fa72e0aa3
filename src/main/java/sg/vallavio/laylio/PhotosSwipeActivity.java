/*
 * Shows the photos of one album in a swipeable pager with previous and next buttons, logs each
 * photo view to the tracker and tints the title bar. onCreate builds the views and the album and
 * click observables once, and each onResume subscribes to them again. The first matching album
 * fills the adapter and jumps to the selected page. The buttons move the pager one page at a time,
 * and a page-change listener tracks direction and updates the chevrons. selectedPosition and the
 * adapter's photo list are the state these paths share, and selectedPosition must be set before
 * the listener is created.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.Subscriptions;

import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.Colour;
import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.photos.Photo;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.Tracker;

public class PhotosSwipeActivity extends ToolbarActivityWithSubscriptions {
    private TextView title;
    private ViewPager viewPager;
    private ImagePagerAdapter imagePagerAdapter;
    private ImageButton previousPhotoBtn;
    private ImageButton nextPhotoBtn;
    /**
     * Built once in onCreate and subscribed again on each resume, so each resume reads the album
     * again from the loader.
     */
    private Observable<PhotoAlbum> photoAlbumsObservable;
    private Observable<View> previousPhotoBtnClickObservable;
    private Observable<View> nextPhotoBtnClickObservable;
    private Tracker tracker;
    /**
     * Page to show when the album arrives; the page-change listener made in the same onResume also
     * starts its comparisons from it.
     */
    private int selectedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = new Tracker(this);

        setContentView(R.layout.photos_swipe_layout);

        initViews();
        initObservables();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.photos_view_pager);
        title = (TextView) findViewById(R.id.photoalbum_title);
        // The adapter starts with an empty list, so getCount is 0 until the album arrives, and
        // onResume uses that to pick the intent position. The album title comes from the intent,
        // not from the loaded album.
        imagePagerAdapter = new ImagePagerAdapter(getApplicationContext(), new ArrayList<Photo>(),
                getIntent().getStringExtra("selected_photo_album_title"));

        viewPager.setAdapter(imagePagerAdapter);

        previousPhotoBtn = (ImageButton) findViewById(R.id.previous_photo_btn);
        nextPhotoBtn = (ImageButton) findViewById(R.id.next_photo_btn);
    }

    private void initObservables() {
        String authority = getResources().getString(R.string.contentprovider_authority);
        // Compared with each album id below; it is final so the anonymous Func1 can capture it.
        final String itemId = getIntent().getStringExtra("selected_item");

        photoAlbumsObservable = new PhotoAlbumsObservable(authority)
                .create(this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Map<String, List<PhotoAlbum>>, PhotoAlbum>() {
                    @Override
                    public PhotoAlbum call(Map<String, List<PhotoAlbum>> albums) {

                        PhotoAlbum selectedAlbum = null;

                        // The labelled break leaves both loops at the first album whose id
                        // matches, so later lists are never scanned. If no album matches, null is
                        // returned.
                        exit:
                        for (List<PhotoAlbum> photoAlbums : albums.values()) {
                            for (PhotoAlbum album : photoAlbums) {
                                if (album.getId().equals(itemId)) {
                                    selectedAlbum = album;
                                    break exit;
                                }
                            }
                        }

                        return selectedAlbum;
                    }
                })
                .filter(new NonNullFilter());

        previousPhotoBtnClickObservable = ObservableOps.clicks(previousPhotoBtn);
        nextPhotoBtnClickObservable = ObservableOps.clicks(nextPhotoBtn);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The position comes from the intent until the album is shown, and later resumes keep the
        // page last shown. The list size is read from the intent on every resume.
        selectedPosition = imagePagerAdapter.getCount() > 0 ? viewPager.getCurrentItem()
                : getIntent().getIntExtra("selected_position", 0);
        // Used only for tinting the chevrons, and read from the intent rather than the adapter's
        // count; it defaults to 0 when the extra is absent.
        final int contentListSize = getIntent().getIntExtra("content_list_size", 0);

        // first() takes one album per resume, so later loader emissions do not reset the page the
        // user has moved to.
        addSubscriptions(photoAlbumsObservable
                        .first()
                        .subscribe(new CrashlyticsLoggingSubscriber<PhotoAlbum>() {
                            @Override
                            public void onNext(PhotoAlbum photoAlbum) {
                                title.setText(getResources().getString(R.string.photos_label));
                                imagePagerAdapter.setPhotos(photoAlbum.getPhotos());
                                // Set after setPhotos so the pager already has pages. With
                                // selectedPosition 3 and five photos, the fourth photo is shown.
                                viewPager.setCurrentItem(selectedPosition);

                                tracker.trackPhotoView(imagePagerAdapter.albumTitle,
                                        imagePagerAdapter.getPhoto(selectedPosition).getTitle(), " ", " ");

                                setChevronButtonsImageResouce(selectedPosition, contentListSize);
                            }
                        })
        );

        addSubscriptions(previousPhotoBtnClickObservable
                        .subscribe(new CrashlyticsLoggingSubscriber<View>() {
                            @Override
                            public void onNext(View view) {
                                // already on the first photo
                                if (getItem(-1) < 0) {
                                    return;
                                }
                                // Logged before the move, with the title of the photo about to be
                                // shown.
                                tracker.trackPhotoView(imagePagerAdapter.albumTitle,
                                        imagePagerAdapter.getPhoto(getItem(-1)).getTitle(), " ", " ");

                                // Changing the page also calls the listener's onPageSelected,
                                // which logs the move as a previous view and updates the chevrons
                                // again.
                                viewPager.setCurrentItem(getItem(-1), true);
                                // Read back from the pager, which holds the new page after the
                                // setCurrentItem call just above.
                                setChevronButtonsImageResouce(viewPager.getCurrentItem(), contentListSize);
                            }
                        })
        );

        addSubscriptions(nextPhotoBtnClickObservable
                        .subscribe(new CrashlyticsLoggingSubscriber<View>() {
                            @Override
                            public void onNext(View view) {
                                // already on the last photo
                                if (getItem(1) >= imagePagerAdapter.getCount()) {
                                    return;
                                }
                                tracker.trackPhotoView(imagePagerAdapter.albumTitle,
                                        imagePagerAdapter.getPhoto(getItem(1)).getTitle(), " ", " ");

                                viewPager.setCurrentItem(getItem(1), true);
                                setChevronButtonsImageResouce(viewPager.getCurrentItem(), contentListSize);
                            }
                        })
        );

        // combineLatest emits only once both sources have a value, then again when either changes.
        // The title colour therefore follows the product and the playing station.
        addSubscriptions(Observable.combineLatest(
                getProductObservable(),
                getSelectedItemWithStationObs(),
                new Func2<Product, Tuple2<SelectedItem, List<Station>>,
                        Tuple2<Product, Tuple2<SelectedItem, List<Station>>>>() {
                    @Override
                    public Tuple2<Product, Tuple2<SelectedItem, List<Station>>> call(
                            Product product, Tuple2<SelectedItem, List<Station>> selectedItemWithStationTuple2) {
                        return new Tuple2<>(product, selectedItemWithStationTuple2);
                    }
                }
        )
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, Tuple2<SelectedItem, List<Station>>>>() {
                    @Override
                    public void onNext(Tuple2<Product, Tuple2<SelectedItem, List<Station>>> productSelectedItemWithStationTuple2) {

                        Product product = productSelectedItemWithStationTuple2.getA();
                        final String playingStationId = productSelectedItemWithStationTuple2.getB().getA().getPlayingStationId();
                        final List<Station> stations = productSelectedItemWithStationTuple2.getB().getB();

                        // An empty playing station id selects the product's primary colour;
                        // otherwise the matching station's colour is used. Alpha comes from the
                        // titlebar_opacity resource.
                        if (playingStationId.isEmpty()) {
                            Colour primary = product.getColours().getPrimary();
                            title.setBackgroundColor(Color.argb(getResources().getInteger(R.integer.titlebar_opacity),
                                    primary.getR(), primary.getG(), primary.getB()));
                        } else {
                            // The loop does not break, so if several stations share the id the
                            // last one sets the colour. If none match, the background is left as
                            // it was.
                            for (Station station : stations) {
                                if (station.getId().equals(playingStationId)) {
                                    Colour primary = station.getColours().getPrimary();
                                    title.setBackgroundColor(Color.argb(getResources().getInteger(R.integer.titlebar_opacity),
                                            primary.getR(), primary.getG(), primary.getB()));
                                }
                            }
                        }
                    }
                })
        );

        // Called after selectedPosition is set above, so the listener's lastPosition starts from
        // the page shown on this resume.
        setChevronButtonsImageResourceOnPageChanged(contentListSize);
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getBackgroundImageViewId() {
        return -1;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.photoalbum_title;
    }

    private void setChevronButtonsImageResourceOnPageChanged(final int contentListSize) {
        final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

            // Starts at selectedPosition, so the first page change is compared with the photo
            // shown when the screen resumed. A lower new position counts as a "previous" view and
            // a higher one as a "next" view.
            private int lastPosition = selectedPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //nothing
            }

            @Override
            public void onPageSelected(int position) {
                //track next or previous photo interactions
                if (lastPosition > position) {
                    tracker.trackPreviousPhotoView(imagePagerAdapter.getAlbumTitle(),
                            imagePagerAdapter.getPhoto(position).getTitle());
                } else if (lastPosition < position) {
                    tracker.trackNextPhotoView(imagePagerAdapter.getAlbumTitle(),
                            imagePagerAdapter.getPhoto(position).getTitle());
                }
                // Logged on every selection, after any direction event, with the pager's current
                // index.
                tracker.trackIndexOfPhotoView(imagePagerAdapter.albumTitle,
                        imagePagerAdapter.getPhoto(position).getTitle(), (viewPager.getCurrentItem()));

                setChevronButtonsImageResouce(position, contentListSize);

                // Stored after logging so the next selection is compared with this page.
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //nothing
            }
        };
        viewPager.addOnPageChangeListener(listener);
        // Removed at pause, as the next resume adds a new one.
        addSubscriptions(Subscriptions.create(new Action0() {
            @Override
            public void call() {
                viewPager.removeOnPageChangeListener(listener);
            }
        }));
    }

    /**
     * Page 0 tints only the left chevron and the last page (contentListSize - 1) only the right
     * one. Any other page sets both to their plain images. With contentListSize 5, page 2 shows
     * both plain.
     */
    private void setChevronButtonsImageResouce(int position, int contentListSize) {
        if (position == 0) {
            previousPhotoBtn.setImageResource(R.drawable.common__btn_chevron_left_tint);
        } else if (position == contentListSize - 1) {
            nextPhotoBtn.setImageResource(R.drawable.common__btn_chevron_right_tint);
        } else {
            previousPhotoBtn.setImageResource(R.drawable.common__btn_chevron_left);
            nextPhotoBtn.setImageResource(R.drawable.common__btn_chevron_right);
        }
    }

    /**
     * Offsets the pager's current page by i without checking bounds, so callers compare the result
     * with 0 or getCount.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Each page is a new ImageView filled by Picasso. Access to the photo list is synchronized,
     * since setPhotos replaces the whole list.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private Context context;
        private List<Photo> photos;
        private String albumTitle;

        public ImagePagerAdapter(Context context, List<Photo> photos, String albumTitle) {
            this.context = context;
            this.photos = photos;
            this.albumTitle = albumTitle;
        }

        /**
         * Replaces the list rather than copying it, then notifies the pager so it reads the new
         * count and rebuilds its pages.
         */
        public synchronized void setPhotos(List<Photo> photos) {
            this.photos = photos;
            notifyDataSetChanged();
        }

        public String getAlbumTitle() {
            return albumTitle;
        }

        public synchronized Photo getPhoto(int position) {
            return photos.get(position);
        }

        @Override
        public synchronized int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);

            // The image value is turned into a string for Picasso to load.
            Picasso.with(getApplicationContext())
                    .load(String.valueOf(getPhoto(position).getImage()))
                    .into(imageView);

            // The view is added to the container before being returned as the page key.
            container.addView(imageView, 0);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the ImageView created in instantiateItem, which is also the key object
            // passed in.
            container.removeView((ImageView) object);
        }
    }
}
