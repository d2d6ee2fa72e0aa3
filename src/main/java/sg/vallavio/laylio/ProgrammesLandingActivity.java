/*
 * Lists the stations that have programmes on the landing screen and supplies the intents for
 * opening their screens. onCreate builds the programmes stream from the content provider authority
 * and sets the title text. getContentObservable returns that stream, and getContentItemTransformer
 * turns the product, the station list and the station-to-programmes map into list items.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func3;

import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.utils.ImageFinder;

/**
 * The Activity for listing the Shows on the landing screen.
 */
public class ProgrammesLandingActivity extends ContentLandingActivity<Programme> {

    private Observable<Map<String, List<Programme>>> showsObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authority = getResources().getString(R.string.contentprovider_authority);

        // The stream is created here, so getContentObservable returns null if it is called before
        // onCreate has run.
        showsObservable =
                new ProgrammesObservable(authority).create(this, getSupportLoaderManager());

        ((TextView) findViewById(R.id.contentlist_title))
                .setText(R.string.shows_label);
    }

    @Override
    protected void updateTracker(Tracker tracker) {
        tracker.trackProgrammesLandingView();
    }

    @Override
    public Intent getContentIntent() {
        // This intent carries no extras of its own; the station id and name that
        // ProgrammesFragmentsActivity reads must be added before it is started.
        return new Intent(this, ProgrammesFragmentsActivity.class);

    }

    @Override
    public Intent getDetailIntent() {
        return new Intent(this, ProgrammesDetailActivity.class);
    }

    /**
     * Keeps station order and makes one item per station whose id maps to a non-empty programme
     * list. Example: stations A, B and C with the map {A: [p1], C: []} give a single item, for A.
     * The product argument is ignored, and each image is the logo that ImageFinder finds for 750
     * by 400.
     */
    @Override
    public Func3<Product, List<Station>, Map<String, List<Programme>>, List<ContentListItem>> getContentItemTransformer() {
        return new Func3<Product, List<Station>, Map<String, List<Programme>>, List<ContentListItem>>() {
            @Override
            public List<ContentListItem> call(final Product unusedProduct,
                                              final List<Station> stations,
                                              final Map<String, List<Programme>> programmesMap) {

                final List<ContentListItem> contentListItemList = new ArrayList<ContentListItem>();

                for (final Station station : stations) {
                    // The containsKey check has to come first: get returns null for a missing key,
                    // and isEmpty would then throw.
                    if (!programmesMap.containsKey(station.getId())) {
                        continue;
                    }

                    if (!programmesMap.get(station.getId()).isEmpty()) {
                        final ContentListItem contentListItem = new ContentListItem(
                                station.getId(),
                                new ImageFinder(station.getLogos()).findImage(750, 400).getUrl(),
                                station.getName());

                        contentListItemList.add(contentListItem);
                    }
                }

                return contentListItemList;
            }
        };
    }

    @Override
    public Observable<Map<String, List<Programme>>> getContentObservable() {
        return showsObservable;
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
