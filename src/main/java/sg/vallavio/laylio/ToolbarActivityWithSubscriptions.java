package sg.vallavio.laylio;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastButtonFactory;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.Colour;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.subscriber.ProductBackgroundImageSubscriber;
import sg.vallavio.utils.SelectedItemHelper;

/**
 * Base activity with a toolbar, the product's background image and a title bar in the primary
 * colour. It offers the product, station and selected item streams of the content provider, and
 * keeps the subscriptions of its subclasses: those added while the screen is resumed until it is
 * paused, so that each resume starts one fresh set, and those added before until it is destroyed.
 */
public abstract class ToolbarActivityWithSubscriptions extends AppCompatActivity {

    private CompositeSubscription subscriptions = new CompositeSubscription();
    private CompositeSubscription resumedSubscriptions = new CompositeSubscription();
    private boolean resumed;

    private SelectedItemHelper selectedItemHelper;
    private Observable<Product> productObservable;
    private Observable<List<Station>> stationsObservable;
    private Observable<Tuple2<SelectedItem, List<Station>>> selectedItemWithStationObs;

    /**
     * The product paired with the playing station, or with null while no station in the list is
     * playing.
     */
    protected Observable<Tuple2<Product, Station>> productWithStationsObs;

    /**
     * @return the id of the layout's Toolbar
     */
    public abstract int getToolbarId();

    /**
     * @return the id of the ImageView that shows the product's background image, or -1 for none
     */
    public abstract int getBackgroundImageViewId();

    /**
     * @return the id of the title view coloured with the primary colour, or -1 for none
     */
    public abstract int getTitleTextViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authority = getString(R.string.contentprovider_authority);
        String productId = getString(R.string.product_id);

        // The selected item is read through the content resolver rather than a loader, so a
        // subclass may run its own SelectedItemHelper on this activity's loader manager.
        selectedItemHelper = new SelectedItemHelper(getApplicationContext(), productId, authority);
        productObservable = new ProductObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());
        stationsObservable = new StationsObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());

        selectedItemWithStationObs = Observable.combineLatest(selectedItemHelper.getSelectedItemObservable(), stationsObservable,
                new PairUp<SelectedItem, List<Station>>())
                .observeOn(AndroidSchedulers.mainThread());

        productWithStationsObs = Observable.combineLatest(productObservable, selectedItemWithStationObs,
                new Func2<Product, Tuple2<SelectedItem, List<Station>>, Tuple2<Product, Station>>() {
                    @Override
                    public Tuple2<Product, Station> call(Product product, Tuple2<SelectedItem, List<Station>> selectedItemWithStations) {
                        for (Station station : selectedItemWithStations.getB()) {
                            if (station.getId().equals(selectedItemWithStations.getA().getPlayingStationId())) {
                                return new Tuple2<>(product, station);
                            }
                        }
                        return new Tuple2<>(product, null);
                    }
                });
    }

    /**
     * Runs after the subclass has set its layout in onCreate: makes the layout's Toolbar the action
     * bar, with a back button, and fills the background image and the title bar colour.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        // The screens show their titles in their own title views.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView backgroundImage = (ImageView) findViewById(getBackgroundImageViewId());
        if (backgroundImage != null) {
            addSubscriptions(productObservable.subscribe(new ProductBackgroundImageSubscriber(this, backgroundImage)));
        }

        final TextView title = (TextView) findViewById(getTitleTextViewId());
        if (title != null) {
            addSubscriptions(productWithStationsObs.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, Station>>() {
                @Override
                public void onNext(Tuple2<Product, Station> productWithStation) {
                    Colour primary = getPrimaryColor(productWithStation.getA(), productWithStation.getB());
                    title.setBackgroundColor(Color.argb(getResources().getInteger(R.integer.titlebar_opacity),
                            primary.getR(), primary.getG(), primary.getB()));
                }
            }));
        }
    }

    /**
     * Adds the cast button and the station selector to the toolbar; screens without a station
     * choice hide the selector.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.station_selector_menu, menu);
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                toolbarBackPressed();
                break;
            case R.id.btn_station_selector:
                startActivity(new Intent(this, StationsListActivity.class));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Called when the toolbar's back button is pressed; closes the screen.
     */
    protected void toolbarBackPressed() {
        finish();
    }

    /**
     * Shows the toolbar's navigation button, which the side menu's drawer toggle draws as the menu
     * button.
     */
    protected void useMenuButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public Toolbar getToolbar() {
        return (Toolbar) findViewById(getToolbarId());
    }

    /**
     * Keeps the subscriptions until the screen is paused when they are added while it is resumed,
     * and until it is destroyed otherwise.
     */
    public void addSubscriptions(Subscription... newSubscriptions) {
        for (Subscription subscription : newSubscriptions) {
            if (resumed) {
                resumedSubscriptions.add(subscription);
            } else {
                subscriptions.add(subscription);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        // clear, not unsubscribe, so that the next onResume can add new subscriptions.
        resumedSubscriptions.clear();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resumedSubscriptions.unsubscribe();
        subscriptions.unsubscribe();
    }

    /**
     * The station's primary colour, or the product's when no station is given.
     */
    public Colour getPrimaryColor(Product product, Station station) {
        return station != null ? station.getColours().getPrimary() : product.getColours().getPrimary();
    }

    /**
     * Depth of this screen in the task started from the menu; a screen started without the
     * "tier_of_a_task" extra is the first one, tier 1.
     */
    public int getTierOfATask() {
        return getIntent().getIntExtra("tier_of_a_task", 1);
    }

    public SelectedItemHelper getSelectedItemHelper() {
        return selectedItemHelper;
    }

    public Observable<Product> getProductObservable() {
        return productObservable;
    }

    public Observable<List<Station>> getStationsObservable() {
        return stationsObservable;
    }

    public Observable<Tuple2<SelectedItem, List<Station>>> getSelectedItemWithStationObs() {
        return selectedItemWithStationObs;
    }

    public Observable<Tuple2<Product, Station>> getProductWithStationsObs() {
        return productWithStationsObs;
    }
}
