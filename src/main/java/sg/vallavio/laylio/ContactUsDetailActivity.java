/*
 * Shows the contact details of one product or station, chosen by the "selected_item" extra, and
 * turns the email, phone and website buttons into outgoing intents. onCreate binds the views and
 * wraps each button in a click observable. onResume combines the product stream with the station
 * list and drops pairs whose product id differs from the product_id resource. The remaining pairs
 * go to the subscriber that fills the views and to the three button streams. Every handler checks
 * the selected id against the product and then against each station, so the same code serves both
 * kinds of item.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import rx.Observable;
import rx.functions.Func2;

import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.utils.ImageFinder;

public class ContactUsDetailActivity extends ToolbarActivityWithSubscriptions {

    private TextView title;
    private TextView productOrStationName;
    private ImageView productOrStationLogo;
    private TextView productOrStationDescription;
    private Button emailUsBtn;
    private Button phoneUsBtn;
    private Button websiteBtn;
    private TextView contactUsAddressLbl;
    private TextView addressLbl;
    private TextView versionCodeLbl;
    /**
     * Click streams built in initObservables; onResume combines each with
     * productWithStationsObservable, so they must exist before onResume runs.
     */
    private Observable<View> emailUsButtonClickObservable;
    private Observable<View> phoneUsButtonClickObservable;
    private Observable<View> websiteButtonClickObservable;
    /**
     * Product and station pairs for the configured product only; rebuilt on each onResume and
     * shared by the four subscriptions made there.
     */
    private Observable<Tuple2<Product,List<Station>>> productWithStationsObservable;
    private Tracker contactUsTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us_details_layout);
        initViews();
        // The title comes from the caller; ContactUsLandingActivity sends its contact-us label
        // under this key.
        title.setText(getIntent().getStringExtra("selected_content_type"));
        // Must be set before onResume, whose combine step compares every product against it.
        productId = getResources().getString(R.string.product_id);
        versionCodeLbl.setText(BuildConfig.VERSION_NAME);
        // Needs initViews to have run first, since it wraps the button fields that method assigns.
        initObservables();
        contactUsTracker = new Tracker(this);

        // Opening the screen is tracked only when getTierOfATask returns 1.
        if(getTierOfATask() == 1){
            contactUsTracker.trackContactUsOpenScreen();
        }

    }

    private void initObservables(){
        emailUsButtonClickObservable = ObservableOps.clicks(emailUsBtn);
        phoneUsButtonClickObservable = ObservableOps.clicks(phoneUsBtn);
        websiteButtonClickObservable = ObservableOps.clicks(websiteBtn);
    }
    private void initViews() {
        title = (TextView) findViewById(R.id.contact_us_title);
        productOrStationName = (TextView) findViewById(R.id.contact_us_product_station_name);
        productOrStationLogo = (ImageView) findViewById(R.id.contact_us_product_station_logo);
        productOrStationDescription = (TextView) findViewById(R.id.contact_us_product_station_description);
        emailUsBtn = (Button) findViewById(R.id.contact_email_btn);
        phoneUsBtn = (Button) findViewById(R.id.contact_phone_btn);
        websiteBtn = (Button) findViewById(R.id.contact_website_btn);
        contactUsAddressLbl = (TextView) findViewById(R.id.contact_address_label);
        addressLbl = (TextView) findViewById(R.id.address_lbl);
        versionCodeLbl = (TextView) findViewById(R.id.version_code_label);
    }

    private String productId;
    @Override
    public void onResume() {
        super.onResume();
        // Id of the product or station to show; final so the anonymous subscribers below can read
        // it, and the extra must be present because equals is called on it.
        final String itemId = getIntent().getStringExtra("selected_item");

        // combineLatest emits again whenever either the product or the station list changes,
        // pairing the new value with the other's latest; a product whose id is not productId maps
        // to null, and NonNullFilter removes those pairs so no subscriber ever sees a null.
        productWithStationsObservable = Observable.combineLatest(getProductObservable(),getStationsObservable(), new Func2<Product, List<Station>, Tuple2<Product, List<Station>>>() {
            @Override
            public Tuple2<Product, List<Station>> call(Product product, List<Station> stations) {
                if (product.getId().equals(productId)){
                    return new Tuple2<>(product,stations);
                }
                return null;
            }
        }).filter(new NonNullFilter());

        addSubscriptions(
                productWithStationsObservable.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, List<Station>>>() {
                    @Override
                    public void onNext(Tuple2<Product, List<Station>> productListPair) {
                        Product product = productListPair.getA();
                        List<Station> stationList = productListPair.getB();

                        // The selected id is checked against the product first and then against
                        // each station; if more than one matched, the later match overwrites the
                        // views.
                        if(itemId.equals(product.getId())) {

                            productOrStationName.setText(product.getName());
                            ImageFinder imageFinder = new ImageFinder(product.getLogos());
                            // ImageFinder picks a 100 by 100 image from the logos, and the generic
                            // image is shown while Picasso loads it.
                            Picasso.with(getApplicationContext()).load(imageFinder.findImage(100, 100).getUrlString()).
                                    placeholder(R.drawable.generic_img_image).into(productOrStationLogo);
                            if (product.getDescription() != null) {
                                productOrStationDescription.setText(product.getDescription());
                            }
                            // Without an address both the heading label and the value label are
                            // hidden; with one, only the value text is set.
                            if (product.getContact().getAddress() != null) {
                                contactUsAddressLbl.setText(product.getContact().getAddress());

                            }else{
                                addressLbl.setVisibility(View.GONE);
                                contactUsAddressLbl.setVisibility(View.GONE);

                            }
                            // Every match that fills the screen is also tracked with its id and
                            // name.
                            contactUsTracker.trackContactUsDetailView(product.getId(), product.getName());

                        }

                        // Runs for every pair even when the product already matched, so a station
                        // with the same id also fills the views.
                        for (Station station :
                                stationList) {
                            if (itemId.equals(station.getId())){
                                productOrStationName.setText(station.getName());
                                ImageFinder imageFinder = new ImageFinder(station.getLogos());
                                Picasso.with(getApplicationContext()).load(imageFinder.findImage(100, 100).getUrlString()).
                                        placeholder(R.drawable.generic_img_image).into(productOrStationLogo);
                                if (station.getDescription() != null){
                                    productOrStationDescription.setText(station.getDescription());
                                }
                                if(station.getContact().getAddress() != null) {
                                    contactUsAddressLbl.setText(station.getContact().getAddress());

                                }else{
                                    addressLbl.setVisibility(View.GONE);
                                    contactUsAddressLbl.setVisibility(View.GONE);

                                }
                                contactUsTracker.trackContactUsDetailView(station.getId(), station.getName());

                            }

                        }

                    }

                })
        );


        // Each pair this stream emits is handled as an email-button press: the click is logged,
        // then an email intent starts for whichever of the product or stations has the selected
        // id.
        addSubscriptions(ObservableOps.mergeLatestWithClickstream(emailUsButtonClickObservable,productWithStationsObservable).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, List<Station>>>() {
            @Override
            public void onNext(Tuple2<Product, List<Station>> productListPair) {
                contactUsTracker.trackContactUsButtonClick(getResources().getString(R.string.email_us_label)); // For analytics

                Product product = productListPair.getA();
                List<Station> stationList = productListPair.getB();

                if(itemId.equals(product.getId())){
                    Intent intent=new Intent(Intent.ACTION_SENDTO);
                    intent.setType("text/plain");
                    // formatProperEmail turns a bare address into a mailto: URI, the form
                    // ACTION_SENDTO reads its recipient from.
                    intent.setData(Uri.parse(formatProperEmail(product.getContact().getEmail())));
                    startActivity(intent);

                }
                // Each station with the selected id starts its own intent, after any product
                // match.
                for (Station station :stationList) {
                    if (itemId.equals(station.getId())) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setType("text/plain");
                        intent.setData(Uri.parse(formatProperEmail(station.getContact().getEmail())));
                        startActivity(intent);
                    }
                }

            }
        }));

        // Same matching as the email stream, but a match opens the dialer with the contact's
        // number, leaving the call itself to the user.
        addSubscriptions(ObservableOps.mergeLatestWithClickstream(phoneUsButtonClickObservable,productWithStationsObservable).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, List<Station>>>() {
            @Override
            public void onNext(Tuple2<Product, List<Station>> productListPair) {
                contactUsTracker.trackContactUsButtonClick(getResources().getString(R.string.phone_us_label)); // For analytics
                Product product = productListPair.getA();
                List<Station> stationList = productListPair.getB();
                if(itemId.equals(product.getId())){
                    Intent intent=new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL needs a tel: URI; formatProperTel adds the scheme when it is
                    // missing.
                    intent.setData(Uri.parse(formatProperTel(product.getContact().getTel())));
                    startActivity(intent);

                }
                for (Station station :stationList) {
                    if (itemId.equals(station.getId())) {
                        Intent intent=new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(formatProperTel(station.getContact().getTel())));
                        startActivity(intent);
                    }
                }

            }
        }));

        // The website opens inside WebViewActivity, which receives the raw website string under
        // "selected_item" rather than a parsed URI.
        addSubscriptions(ObservableOps.mergeLatestWithClickstream(websiteButtonClickObservable,productWithStationsObservable).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, List<Station>>>() {
            @Override
            public void onNext(Tuple2<Product, List<Station>> productListPair) {
                contactUsTracker.trackContactUsButtonClick(getResources().getString(R.string.website_label)); // For analytics

                Product product = productListPair.getA();
                List<Station> stationList = productListPair.getB();
                if(itemId.equals(product.getId())){
                    Intent intent = new Intent(ContactUsDetailActivity.this,WebViewActivity.class);
                    intent.putExtra("selected_item",(product.getContact().getWebsiteString()));
                    startActivity(intent);
                }

                for (Station station :stationList) {
                    if (itemId.equals(station.getId())) {
                        Intent intent = new Intent(ContactUsDetailActivity.this,WebViewActivity.class);
                        intent.putExtra("selected_item",(station.getContact().getWebsiteString()));
                        startActivity(intent);
                    }
                }

            }
        }));

    }

    /**
     * These three ids tell the toolbar base class which views in contact_us_details_layout act as
     * toolbar, background image and title.
     */
    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.contact_us_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.contact_us_title;
    }

    /**
     * Adds the mailto: scheme unless the string already contains it anywhere, and returns null and
     * empty strings unchanged; a bare address comes back as "mailto:" followed by it, while one
     * already holding "mailto:" is returned as it is.
     */
    public String formatProperEmail(String emailString){
        if (emailString != null && !emailString.isEmpty() && !emailString.contains("mailto:")){
            emailString = "mailto:"+emailString;
        }
        return emailString;
    }

    /**
     * Adds tel: only when the string does not already start with it, unlike the email check, which
     * looks anywhere; "12345" becomes "tel:12345", and null or empty input is returned unchanged
     * for Uri.parse.
     */
    public String formatProperTel(String telString){
        if (telString != null && !telString.isEmpty() && !telString.startsWith("tel:")){
            telString = "tel:"+telString;
        }
        return telString;
    }


}
