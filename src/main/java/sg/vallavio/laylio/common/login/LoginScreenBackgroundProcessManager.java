/*
 * Starts the background data machinery for one product when the login screen appears, and offers
 * helpers that screen needs. The constructor builds four data streams (product, stations, user
 * profiles, ad zones) from the provider authority and a LoaderManager. initSync then registers a
 * sync account with periodic sync on that authority and starts two services, one for a manual sync
 * and one for app-state monitoring. updateUserProfile joins the profile stream with a Graph API
 * "me" request and writes the merged profile back through the content resolver. The remaining
 * methods cover the location permission, the last known location, connectivity, and combining the
 * streams for station selection.
 */
package sg.vallavio.laylio.common.login;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;

import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.config.listeners.AdswizzObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.common.CommonConstants;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.sync.AppStateSyncService;
import sg.vallavio.laylio.common.sync.ManualSyncService;
import sg.vallavio.utils.StringUtils;

public class LoginScreenBackgroundProcessManager{

    /**
     * Kept for the services, system services and content resolver used after construction.
     */
    private Context context;
    /**
     * Selects the product and station data, and is also the key for this product's entry in the
     * user-profile map and for the profile write.
     */
    private String  productId;
    /**
     * The content-provider authority; the sync account setup, both services and the profile write
     * all use this same value.
     */
    private String  authority;
    private String  orgId;

    /**
     * Each stream is created once in the constructor and returned unchanged by its getter, so
     * every caller shares the same instance.
     */
    private Observable<Product> productObservable;
    private Observable<List<Station>> stationsObservable;
    private Observable<Map<String, UserProfile>> userProfileObservable;
    private Observable<Map<String, AdswizzZones>> adswizzZonesObservable;

    public LoginScreenBackgroundProcessManager(Context context, String productId, String authority, String orgId, LoaderManager loaderManager){
        this.context = context;
        this.productId = productId;
        this.authority = authority;
        this.orgId = orgId;
        // The observables are built once here, so productId, authority and loaderManager stay fixed
        // for the life of this object.
        initObservables(context, productId, authority, loaderManager);
    }

    /**
     * Runs three steps in order on every call: the account with periodic sync, then the manual
     * sync service, then the state monitor. A second call sends both services new start intents.
     */
    public void initSync(String accountName, String accountType, String radioActiveDataEndPoint,
                         String adswizzEndPoint, String songStatsBaseUrl, long pollFrequency,
                         boolean doNotKillProcess, String[] urlDomainMapping){
        setupAutoSync(context, accountName, accountType, pollFrequency);
        startManualSyncService(context, radioActiveDataEndPoint, adswizzEndPoint, songStatsBaseUrl, urlDomainMapping);
        startApplicationStateMonitoring(context, accountName, accountType, doNotKillProcess);
    }

    /**
     * Product and stations are filtered by productId as parent id, while profiles and ad zones
     * come back as whole maps that later code indexes by key.
     */
    private void initObservables(Context context, String productId, String authority, LoaderManager lm){
        ProductObservable productDataObservable = new ProductObservable(authority);
        productObservable = productDataObservable.selectByParentId(productId, context, lm);
        StationsObservable stationsDataObservable = new StationsObservable(authority);
        stationsObservable = stationsDataObservable.selectByParentId(productId, context, lm);
        UserProfileObservable userProfileDataObservable = new UserProfileObservable(authority);
        userProfileObservable = userProfileDataObservable.create(context, lm);
        AdswizzObservable adswizzZonesDataObservable = new AdswizzObservable(authority);
        adswizzZonesObservable = adswizzZonesDataObservable.create(context, lm);
    }

    private void setupAutoSync(Context context, String accountName, String accountType, long pollFrequency){
        try{
            Account account = new Account(accountName, accountType);
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            // addAccountExplicitly returns false when the account already exists; the result is
            // ignored, so a repeat call still sets the sync options below again.
            accountManager.addAccountExplicitly(account, null, null);
            // Together these three calls let the framework schedule syncs for the account. Any
            // exception here is printed and swallowed, so initSync still starts both services.
            ContentResolver.setSyncAutomatically(account, authority, true);
            ContentResolver.setIsSyncable(account, authority, 1);
            // pollFrequency is in seconds, so 3600 asks for roughly hourly syncs. Adding the same
            // account, authority and extras again updates the existing period instead of adding a
            // second entry.
            ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, pollFrequency);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void startManualSyncService(Context context, String radioActiveDataEndPoint,
                                        String adswizzEndPoint, String songStatsBaseUrl, String[] urlDomainMapping){
        // The extras carry the endpoints passed to initSync plus the product, authority and org id
        // fixed at construction.
        Intent intent = new Intent(context, ManualSyncService.class);
        intent.setAction("manual_sync");
        intent.putExtra("radioactive_endpoint", radioActiveDataEndPoint);
        intent.putExtra("adswizz_endpoint", adswizzEndPoint);
        intent.putExtra("songs_endpoint", songStatsBaseUrl);
        intent.putExtra("product_id", productId);
        intent.putExtra("authority", authority);
        intent.putExtra("org_id", orgId);
        intent.putExtra("url_domain_mappings", urlDomainMapping);
        context.startService(intent);
    }

    private void startApplicationStateMonitoring(Context context, String accountName, String accountType, boolean doNotKillProcess){
        // Hands the service the same authority and account used for auto sync, with
        // doNotKillProcess as a boolean extra.
        Intent intent = new Intent(context, AppStateSyncService.class);
        intent.putExtra("sync.authority.contentproviders", authority);
        intent.putExtra("sync.account.name", accountName);
        intent.putExtra("sync.account.type", accountType);
        intent.putExtra("sync.maintain.process", doNotKillProcess);
        context.startService(intent);
    }

    /**
     * Each emission of a map that contains this product's entry triggers a fresh Graph request and
     * store, so a frequently changing map causes repeated requests. The caller owns the returned
     * Subscription and must unsubscribe to stop this.
     */
    public Subscription updateUserProfile(){
        return userProfileObservable.subscribe(new CrashlyticsLoggingSubscriber<Map<String, UserProfile>>(){
            @Override
            public void onNext(final Map<String, UserProfile> userProfileMap){
                if(userProfileMap.containsKey(productId)){
                    GraphRequest request = GraphRequest.newMeRequest(
                            AccessToken.getCurrentAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject json, GraphResponse response){
                                    // The request failed, so there is nothing to store
                                    if(json == null) return;
                                    // A missing birthday yields null through the explicit default,
                                    // while the other three fields default to an empty string, so
                                    // an absent name is stored as empty text.
                                    String dateOfBirth = json.optString("birthday",null);
                                    String firstName = json.optString("first_name");
                                    String lastName = json.optString("last_name");
                                    String gender = json.optString("gender");
                                    LocalDate birthday = null;
                                    UserProfile.Gender userGender = null;
                                    try{
                                        // Birthdays are read in month/day/year order. An empty
                                        // value is skipped, and a malformed one throws inside the
                                        // try, which leaves birthday null.
                                        DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy");
                                        if(!StringUtils.IsNullOrEmpty(dateOfBirth)) {
                                            birthday = fmt.parseLocalDate(dateOfBirth);
                                        }
                                    } catch(Exception e){ e.printStackTrace();}

                                    if(!StringUtils.IsNullOrEmpty(gender)) {
                                        // Matching ignores case, so "male" or "Male" maps to MALE
                                        // and any other non-empty text, such as "custom", maps to
                                        // UNKNOWN. An empty value leaves userGender null.
                                        switch (gender.toUpperCase()) {
                                            case "MALE": userGender = UserProfile.Gender.MALE;
                                                break;
                                            case "FEMALE": userGender = UserProfile.Gender.FEMALE;
                                                break;
                                            default:
                                                userGender = UserProfile.Gender.UNKNOWN;
                                        }
                                    } else Log.i("XXX","Gender null");

                                    // Only the stored profile's id is kept; names, gender and
                                    // birthday all come from this response, so fields the response
                                    // lacks are written as empty or null.
                                    UserProfile existingUserProfile = userProfileMap.get(productId);
                                    UserProfile userProfile = new UserProfile(existingUserProfile.getId(),
                                            firstName,lastName,userGender,birthday);

                                    Uri userProfileUri = RadioactiveContentProvider.getUserProfileUri(authority);
                                    ContentProviderHelper<UserProfile> userProfileHelper = new ContentProviderHelper<UserProfile>(context.getContentResolver(),
                                            userProfileUri, new UserProfileJsonMarshaller());
                                    // Stored under productId, the same key checked on the map
                                    // above.
                                    userProfileHelper.store(productId, userProfile);
                                }
                            });
                    request.executeAsync();
                }
            }
        });
    }

    /**
     * Below API 23 permissions are granted at install, so nothing happens there. The user's answer
     * arrives in the activity's onRequestPermissionsResult with request code
     * PERMISSION_REQUEST_FINE_LOCATION.
     */
    public void requestLocationPermission(final Activity activity, final String locationPermissionInfo){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The toast and request happen on first use, after a denial, when the system
                // expects a rationale, and after a permanent denial, when the system answers the
                // request itself.
                Toast toast = Toast.makeText(activity, locationPermissionInfo, Toast.LENGTH_LONG);
                toast.show();
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        CommonConstants.PERMISSION_REQUEST_FINE_LOCATION);
            }
        }
    }

    /**
     * Stores nothing without the fine-location permission or when the network provider has no
     * cached fix; it never asks for a fresh location.
     */
    public void storeCurrentLocationToPref(){
        Location location;
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(location != null){
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // Coordinates are saved as decimal strings, so a latitude of 1.29 becomes "1.29"
                // and readers must parse it back. Each putString is applied separately on the same
                // editor.
                editor.putString("shared_latitude", String.valueOf(location.getLatitude())).apply();
                editor.putString("shared_longitude", String.valueOf(location.getLongitude())).apply();
            }
        }
    }

    /**
     * Checks only whether the network provider is enabled; it ignores GPS and does not check
     * permissions.
     */
    public boolean isLocationServiceAvailable(){
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isConnectedToNetWork(){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Counts an active network as connected once its connection is established, without
        // checking whether it can actually reach the internet.
        return info != null && info.isConnected();
    }

    public Observable<Product> getProductObservable(){
        return productObservable;
    }

    public Observable<List<Station>> getStationsObservable(){
        return stationsObservable;
    }

    public Observable<Map<String, UserProfile>> getUserProfileObservable(){
        return userProfileObservable;
    }

    public Observable<Map<String, AdswizzZones>> getAdswizzZonesObservable(){
        return adswizzZonesObservable;
    }

    /**
     * Delegates the combination to ObservableOps with this object's context, product id and four
     * shared streams. The caller supplies the selected-item stream, its state label and the
     * coordinates.
     */
    public Observable<Tuple2<Tuple2<List<Station>, SelectedItem>, AdswizzConfiguration>> getStationWithAdswizzObservable(String selectedStateLabel,
                                                                                                    Observable<SelectedItem> selectedItemObservable,
                                                                                                    double currentLatitude, double currentLongitude){
        return ObservableOps.toStationsWithAdswizz(context, productId, selectedItemObservable, selectedStateLabel,currentLatitude, currentLongitude, productObservable, stationsObservable, userProfileObservable, adswizzZonesObservable);
    }

}
