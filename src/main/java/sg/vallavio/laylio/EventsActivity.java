/*
 * Lists the events under one parent by plugging an event query into the shared ContentActivity
 * screen. onCreate builds the query from the content provider authority and the parent id, and it
 * delivers results on the main thread. getContentObservable hands that query out, and
 * contentToContentListItem turns each list of events into rows of id, image URL and title. The
 * other overrides supply the title, the layout ids and the display flags.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.events.Event;
import sg.vallavio.config.listeners.EventsObservable;
import sg.vallavio.laylio.common.CommonConstants;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.laylio.tracking.Tracker;

public class EventsActivity extends ContentActivity<Event> {

    private Observable<List<Event>> eventsObservable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authority = getResources().getString(R.string.contentprovider_authority);
        // The field stays null until this runs, so it must be built here before anything reads
        // getContentObservable.
        eventsObservable = new EventsObservable(authority)
                .selectByParentId(getParentId(), this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void updateTracker(Tracker tracker, String parentId, String parentTitle) {
        // Without the extra, the default of 2 applies, so the open-screen event is tracked only
        // when the caller passes exactly 1.
        if (getIntent().getIntExtra("tier_of_a_task", 2) == 1) {
            tracker.trackEventOpenScreen();
        }
        tracker.trackEventsView(parentId, parentTitle);
    }

    @Override
    public Intent getDetailActivityIntent() {
        Intent intent = new Intent(this, EventsDetailActivity.class);
        // The detail screen reads this parent id back, together with selected_item, to look up the
        // chosen event.
        intent.putExtra("selected_item_parent_id", getParentId());
        return intent;
    }

    @Override
    public Observable<List<Event>> getContentObservable() {
        return eventsObservable;
    }

    @Override
    public List<ContentListItem> contentToContentListItem(List<Event> data) {
        List<ContentListItem> itemList = new ArrayList<>();
        for (Event event : data) {
            // Each event becomes one row. Its image comes from ImageSelector, sized with the
            // rectangle width and height constants, and it is given both the event's image list
            // and its single image.
            itemList.add(new ContentListItem(event.getId(),
                    ImageSelector.getDisplayImageURL(
                            event.getImages(),
                            CommonConstants.IMG_RECT_W,
                            CommonConstants.IMG_RECT_H,
                            event.getImage()),
                    event.getTitle()));
        }
        // An empty event list gives an empty row list.
        return itemList;
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.events_label);
    }

    @Override
    public boolean centerImagesInside() {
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
    public boolean setCategoryLayout() {
        return false;
    }
}
