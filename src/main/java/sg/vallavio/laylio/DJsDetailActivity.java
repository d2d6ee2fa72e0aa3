/*
 * Shows one DJ's image, name, description, biography and optional link. onCreate reads the station
 * id, station name and DJ id from the intent, inflates the layout, finds the views and builds an
 * observable for that single DJ, in that order. onResume subscribes on the main thread and, on
 * each DJ emitted, loads the image, fills the texts, toggles the link views and sends a
 * detail-view tracking event.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.net.URL;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.djs.DJ;
import sg.vallavio.config.listeners.DJsObservable;
import sg.vallavio.laylio.common.CommonConstants;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.laylio.tracking.Tracker;

public class DJsDetailActivity extends ToolbarActivityWithSubscriptions {

    private TextView descriptionText;
    private TextView nameText;
    private TextView biographyText;
    private String selectedDj;
    private TextView djLinkText;
    private Observable<DJ> djsObservable;
    private ImageView profileImg;
    private String stationId;
    private String stationName;
    private Tracker tracker;
    private TextView djLinkLabel;
    private TextView title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These extras come from the landing or list screen; selectedDj must be read before
        // initObservables, which uses it.
        stationId = getIntent().getStringExtra("selected_item_parent_id");
        stationName = getIntent().getStringExtra("selected_item_parent_name");
        selectedDj = getIntent().getStringExtra("selected_item");
        tracker = new Tracker(this);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.djs_detail_layout);
        initViews();
        initObservables();
        // Counts as opening the DJs screen only when reached directly at tier 1.
        if(getTierOfATask()==1) {
            tracker.trackDJsOpenScreen();
        }
    }

    private void initObservables() {
        String authority = getResources().getString(R.string.contentprovider_authority);
        // The same extra as stationId; the DJ is looked up by station id and DJ id together.
        String selectedStation = getIntent().getStringExtra("selected_item_parent_id");
        djsObservable = new DJsObservable(authority).selectById(selectedStation, selectedDj,this, getSupportLoaderManager());
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.djs_detail_title);
        profileImg = (ImageView) findViewById(R.id.dj_detail_profile_img);
        nameText = (TextView) findViewById(R.id.djs_detail_name);
        descriptionText = (TextView) findViewById(R.id.djs_detail_description);
        biographyText = (TextView) findViewById(R.id.djs_detail_biography);
        djLinkText = (TextView) findViewById(R.id.djs_detail_link);
        djLinkLabel = (TextView) findViewById(R.id.dj_detail_link_label);
    }

    @Override
    public void onResume() {
        super.onResume();
        addSubscriptions(djsObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<DJ>() {
                    @Override
                    public void onNext(DJ dj) {
                        URL displayImg = ImageSelector.getDisplayImageURL(dj.getImages(), CommonConstants.IMG_RECT_W, CommonConstants.IMG_RECT_H, dj.getImage());
                        // With no usable image URL the profile image is left as it was.
                        if (displayImg != null) {
                            Picasso.with(DJsDetailActivity.this).load(displayImg.toString()).into(profileImg);
                        }
                        // Runs on every emission, so each DJ update sends another tracking event.
                        tracker.trackDJsDetailView(stationId,stationName,dj.getName(),dj.getId()," ");
                        nameText.setText(dj.getName());
                        descriptionText.setText(dj.getDescription());
                        biographyText.setText(dj.getBiography());
                        // The link and its label are shown only while the DJ has a link.
                        if (dj.getLink() != null) {
                            djLinkText.setVisibility(View.VISIBLE);
                            djLinkText.setText(dj.getLink().toString());
                            djLinkLabel.setVisibility(View.VISIBLE);
                        } else {
                            djLinkText.setVisibility(View.GONE);
                            djLinkLabel.setVisibility(View.GONE);
                        }
                    }
                })
        );
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.dj_detail_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.djs_detail_title;
    }
}
