/*
 * Supplies the event-specific parts that ContentLandingActivity asks for: the events stream, the
 * tracking call, the list and detail intents, the layout view ids, and a transformer that turns a
 * product, its stations and an events map into landing rows. The events map is keyed by product or
 * station id. onCreate builds the stream and getContentObservable only hands that field out, so
 * the base class must not ask for it before onCreate has run.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;

import sg.vallavio.config.events.Event;
import sg.vallavio.config.listeners.EventsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.CommonConstants;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.laylio.tracking.Tracker;

public class EventsLandingActivity extends ContentLandingActivity<Event> {

    /**
     * Built once in onCreate and delivered on the main thread, so subscribers may update views
     * directly.
     */
    private Observable<Map<String, List<Event>>> eventsObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content provider authority is read from resources and handed to EventsObservable,
        // which queries through the support loader manager.
        String authority = getResources().getString(R.string.contentprovider_authority);
        eventsObservable = new EventsObservable(authority).create(this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void updateTracker(Tracker tracker) {
        tracker.trackEventsLandingView();
    }

    @Override
    public Intent getContentIntent() {
        return new Intent(this, EventsActivity.class);
    }

    @Override
    public Intent getDetailIntent() {
        return new Intent(this, EventsDetailActivity.class);
    }

    @Override
    public Func3<Product, List<Station>, Map<String, List<Event>>, List<ContentListItem>> getContentItemTransformer() {
        return new Func3<Product, List<Station>, Map<String, List<Event>>, List<ContentListItem>>() {
            @Override
            public List<ContentListItem> call(Product product, List<Station> stations, Map<String, List<Event>> events) {
                List<ContentListItem> listItems = new ArrayList<>();
                // A row is added only when the id maps to a non-empty event list, and the first
                // event supplies the image. Example: the map {"p1": [e1, e2]} with product id "p1"
                // gives one row with id "p1", the product name and e1's image.
                if (events.containsKey(product.getId()) && !events.get(product.getId()).isEmpty()) {
                    Event event = events.get(product.getId()).get(0);
                    // ImageSelector is given the event's image list, the rectangle width and
                    // height constants and the event's single image, and it picks the URL from
                    // these.
                    ContentListItem item = new ContentListItem(product.getId(),
                            ImageSelector.getDisplayImageURL(event.getImages(), CommonConstants.IMG_RECT_W, CommonConstants.IMG_RECT_H, event.getImage()),
                            product.getName()
                    );
                    listItems.add(item);
                }
                // Station rows follow the product row in the order of the stations list. Stations
                // with no entry or an empty list are skipped, so the result may be empty.
                for (Station station : stations) {
                    if (events.containsKey(station.getId()) && !events.get(station.getId()).isEmpty()) {
                        Event event = events.get(station.getId()).get(0);
                        ContentListItem item = new ContentListItem(station.getId(),
                                ImageSelector.getDisplayImageURL(event.getImages(), CommonConstants.IMG_RECT_W, CommonConstants.IMG_RECT_H, event.getImage()),
                                station.getName());
                        listItems.add(item);
                    }
                }
                return listItems;
            }
        };
    }

    @Override
    public Observable<Map<String, List<Event>>> getContentObservable() {
        return eventsObservable;
    }

    @Override
    public boolean centerContentInside() {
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
