/*
 * Base activity that adds a left navigation drawer with a toolbar hamburger toggle to a toolbar
 * screen. On each start it puts a fresh SideMenuFragment into the side menu holder and attaches a
 * new ActionBarDrawerToggle bound to the toolbar. On each resume it subscribes to the product and
 * unlocks or locks the drawer depending on whether the product configuration lists any enabled
 * content. A single enabled-content publish subject is handed out both as an observable and as the
 * subject itself, so other components can push into it and listen to it.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;

import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.config.product.Product;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;

public abstract class ToolbarWithSideMenuFragmentActivity extends ToolbarActivityWithSubscriptions implements HasPublishSubject<Map<String, Set<String>>> {
    private DrawerLayout navDrawer;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Created once per activity instance; as a PublishSubject it only delivers values pushed after
     * a listener subscribes.
     */
    private PublishSubject<Map<String, Set<String>>> enabledContentSubject = PublishSubject.create();

    @Override
    protected void onStart() {
        super.onStart();

        // Has to run before the toggle is built, because it assigns navDrawer, which the toggle
        // and the listener calls below use.
        initSideMenu();
        // The toggle of an earlier start is replaced, not kept beside the new one.
        if (drawerToggle != null) {
            navDrawer.removeDrawerListener(drawerToggle);
        }
        drawerToggle = new ActionBarDrawerToggle(this, navDrawer, getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_closed);
        navDrawer.addDrawerListener(drawerToggle);
    }

    /**
     * Must be called to sync the hamburger button and drawer state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Android calls onPostCreate after onStart, so the toggle built in onStart already exists
        // when syncState runs here.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    /**
     * Each call commits a replace, so the holder keeps a single SideMenuFragment tagged with its
     * class name; commit runs the transaction asynchronously.
     */
    private void initSideMenu() {
        navDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        SideMenuFragment sideMenuFragment = new SideMenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.side_menu_holder, sideMenuFragment, sideMenuFragment.getClass().getName()).commit();
    }

    private void initDrawerToggle() {
        addSubscriptions(getProductObservable().subscribe(new CrashlyticsLoggingSubscriber<Product>() {
            @Override
            public void onNext(Product product) {
                // A non-empty enabled-content array shows the hamburger and unlocks the drawer; an
                // empty array (length 0) hides the hamburger, closes the drawer and locks it
                // closed so a swipe cannot open it.
                if (product.getConfiguration().getEnabledContent().length > 0) {
                    useMenuButton();
                    drawerToggle.setDrawerIndicatorEnabled(true);
                    navDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    drawerToggle.setDrawerIndicatorEnabled(false);
                    navDrawer.closeDrawer(Gravity.LEFT);
                    navDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Handle navdrawer opens
            case android.R.id.home:
                // android.R.id.home is the toolbar's navigation button; opening the drawer at
                // START and returning true consumes the click.
                navDrawer.openDrawer(GravityCompat.START);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume; the product subscription ends when the screen is paused.
        initDrawerToggle();
    }

    @Override
    public void onPause() {
        super.onPause();

        //Close navdrawer
        navDrawer.closeDrawer(Gravity.LEFT);
    }

    /**
     * Returns the same object as getPublishSubject, typed only as an Observable for callers that
     * should just listen.
     */
    public Observable<Map<String, Set<String>>> getEnabledContentObservable() {
        return enabledContentSubject;
    }

    @Override
    public PublishSubject<Map<String, Set<String>>> getPublishSubject() {
        return enabledContentSubject;
    }

}
