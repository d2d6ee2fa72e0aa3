package sg.vallavio.laylio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.DJsObservable;
import sg.vallavio.config.listeners.EventsObservable;
import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.listeners.PlayoutHistoryObservable;
import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.laylio.common.ops.LaylioCommonObservableOps;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.Tracker;

/**
 * Side menu of ToolbarWithSideMenuFragmentActivity. It works out which content types the product
 * and each station have, publishes that map through the activity's PublishSubject, and shows an
 * entry for each type that the product enables and has content for, opening that type's landing
 * screen. The contact-us and alarm entries and the Facebook login are always there.
 */
public class SideMenuFragment extends FragmentWithSubscriptions {

    private Observable<Map<String, Set<String>>> enabledContentObs;
    /**
     * Entries keyed by the content type names of LaylioCommonObservableOps.createEnabledContentObs.
     */
    private Map<String, View> contentEntries = new HashMap<>();
    private FacebookHelper facebookHelper;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authority = getResources().getString(R.string.contentprovider_authority);
        // The queries run on this fragment's own loader manager, so their loader ids cannot
        // replace the activity's loaders.
        enabledContentObs = LaylioCommonObservableOps.createEnabledContentObs(
                new FeedsObservable(authority).selectAllIds(getActivity(), getLoaderManager()),
                new PhotoAlbumsObservable(authority).selectAllIds(getActivity(), getLoaderManager()),
                new DJsObservable(authority).selectAllIds(getActivity(), getLoaderManager()),
                new PlayoutHistoryObservable(authority).create(getActivity(), getLoaderManager()),
                new EventsObservable(authority).selectAllIds(getActivity(), getLoaderManager()),
                new VideoPlaylistsObservable(authority).selectAllIds(getActivity(), getLoaderManager()),
                new PlaylistsObservable(authority).selectAllIds(getActivity(), getLoaderManager()),
                new ProgrammesObservable(authority).selectAllIds(getActivity(), getLoaderManager()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.side_menu_fragment_layout, container, false);
        tracker = new Tracker(getActivity());

        addContentEntry(view, R.id.side_menu_feeds, "feeds", FeedsLandingActivity.class, R.string.feeds_label);
        addContentEntry(view, R.id.side_menu_djs, "djs", DJsLandingActivity.class, R.string.djs_label);
        addContentEntry(view, R.id.side_menu_events, "events", EventsLandingActivity.class, R.string.events_label);
        addContentEntry(view, R.id.side_menu_photos, "photoalbums", PhotosLandingActivity.class, R.string.photos_label);
        addContentEntry(view, R.id.side_menu_videos, "videoplaylists", VideoPlaylistsLandingActivity.class, R.string.videos_label);
        addContentEntry(view, R.id.side_menu_podcasts, "audioplaylists", PlaylistsLandingActivity.class, R.string.podcasts_label);
        addContentEntry(view, R.id.side_menu_shows, "programmes", ProgrammesLandingActivity.class, R.string.shows_label);
        addContentEntry(view, R.id.side_menu_last10songs, "playouthistory", LastTenSongsLandingActivity.class, R.string.last10songs_label);
        setEntryClick(view.findViewById(R.id.side_menu_contact_us), ContactUsLandingActivity.class, R.string.contact_us_label);
        setEntryClick(view.findViewById(R.id.side_menu_set_alarm), SetAlarmActivity.class, R.string.set_alarm_label);

        facebookHelper = new FacebookHelper(getResources().getBoolean(R.bool.use_facebook), getActivity(),
                (ImageButton) view.findViewById(R.id.side_menu_login_btn),
                (ImageButton) view.findViewById(R.id.side_menu_logout_btn),
                (ImageView) view.findViewById(R.id.side_menu_profile_img),
                (TextView) view.findViewById(R.id.side_menu_username));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        facebookHelper.startTrackingFacebookStatus();

        // Only values are passed on, so the activity's subject never completes with this fragment.
        @SuppressWarnings("unchecked")
        final PublishSubject<Map<String, Set<String>>> enabledContentSubject =
                ((HasPublishSubject<Map<String, Set<String>>>) getActivity()).getPublishSubject();
        addSubscription(enabledContentObs.subscribe(new CrashlyticsLoggingSubscriber<Map<String, Set<String>>>() {
            @Override
            public void onNext(Map<String, Set<String>> enabledContent) {
                enabledContentSubject.onNext(enabledContent);
            }
        }));

        Observable<Product> productObservable = ((ToolbarActivityWithSubscriptions) getActivity()).getProductObservable();
        addSubscription(Observable.combineLatest(productObservable, enabledContentObs, new PairUp<Product, Map<String, Set<String>>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, Map<String, Set<String>>>>() {
                    @Override
                    public void onNext(Tuple2<Product, Map<String, Set<String>>> productWithEnabledContent) {
                        for (Map.Entry<String, View> entry : contentEntries.entrySet()) {
                            boolean shown = productWithEnabledContent.getA().isContentEnabled(entry.getKey())
                                    && hasContent(productWithEnabledContent.getB(), entry.getKey());
                            entry.getValue().setVisibility(shown ? View.VISIBLE : View.GONE);
                        }
                    }
                }));
    }

    @Override
    public void onPause() {
        super.onPause();
        facebookHelper.stopTrackingFacebookStatus();
    }

    /**
     * True when the product or any station has content of the type.
     */
    private boolean hasContent(Map<String, Set<String>> enabledContent, String contentType) {
        for (Set<String> contentTypes : enabledContent.values()) {
            if (contentTypes.contains(contentType)) {
                return true;
            }
        }
        return false;
    }

    private void addContentEntry(View view, int entryId, String contentType, Class<? extends Activity> landingActivity, int labelId) {
        View entry = view.findViewById(entryId);
        contentEntries.put(contentType, entry);
        setEntryClick(entry, landingActivity, labelId);
    }

    /**
     * The screen opened from the menu is the first of its task, tier 1, and takes the entry's label
     * as its title.
     */
    private void setEntryClick(View entry, final Class<? extends Activity> activityClass, final int labelId) {
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String label = getString(labelId);
                tracker.trackSideMenuSelectedItem(label);
                Intent intent = new Intent(getActivity(), activityClass);
                intent.putExtra("selected_content_type", label);
                intent.putExtra("tier_of_a_task", 1);
                startActivity(intent);
            }
        });
    }
}
