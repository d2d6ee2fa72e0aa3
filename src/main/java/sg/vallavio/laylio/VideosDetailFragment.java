/*
 * Shows the videos of one playlist as a grid and opens the player for a tapped video. onCreate
 * reads the parent and item ids from the fragment arguments and builds the playlist, stations and
 * selected-item observables. onCreateView builds the grid and its adapter. onResume then
 * subscribes three times: each playlist emission refills the adapter and the title, the selected
 * item paired with the stations drives the ripple color subscriber, and each click paired with the
 * latest playlist starts VideoPlayerActivity. The click lookup only works because list items use
 * the video's hash code as their id, the same scheme videoToVideoListItem applies.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.videos.Video;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.utils.SelectedItemHelper;
import sg.vallavio.utils.YoutubeIdExtractor;

public class VideosDetailFragment extends FragmentWithSubscriptions {

    private ContentListItemAdapter adapter;
    /**
     * Ids that pick the playlist; they must be set before initObservables runs, because selectById
     * is built from them.
     */
    private String parentId;
    private String itemId;
    private TextView categoryTitle;
    private SelectedItemHelper selectedItemHelper;
    private Observable<VideoPlaylist> videoPlaylistObservable;
    private Observable<List<Station>> stationsObservable;
    private RecyclerView videoListView;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = new Tracker(getContext());
        // Read here, ahead of initObservables, so both ids are available when the playlist query
        // is created.
        parentId = getArguments().getString("selected_item_parent_id");
        itemId = getArguments().getString("selected_item");

        initObservables();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
    ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        View videoView = inflater.inflate(R.layout.video_detail_fragment_layout, container, false);
        videoListView = (RecyclerView) videoView.findViewById(R.id.contentlist_items);
        categoryTitle = (TextView) videoView.findViewById(R.id.category_lbl);

        // The adapter starts with an empty list, and the playlist subscription in onResume fills
        // it through setItems. The last argument comes from centerImageInside, which returns
        // false.
        adapter = new ContentListItemAdapter(getActivity(), new ArrayList<ContentListItem>(), R.layout
                .video_list_item_view, R.id.video_title, R.id.video_image, centerImageInside());

        videoListView.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
        videoListView.setLayoutManager(new GridLayoutManager(getActivity(), getResources()
                .getInteger(R.integer.small_content_columns)));
        videoListView.setHasFixedSize(true);
        videoListView.setAdapter(adapter);
        return videoView;
    }

    private void initObservables() {
        String authority = getResources().getString(R.string.contentprovider_authority);
        String productId = getResources().getString(R.string.product_id);

        stationsObservable = new StationsObservable(authority).selectByParentId
                (productId, getActivity(), getLoaderManager());

        // Built once and subscribed on every resume. It is observed on the main thread because
        // onNext writes to the adapter and the title view.
        videoPlaylistObservable = new VideoPlaylistsObservable(authority).selectById(parentId, itemId, getActivity(),
                getLoaderManager()).observeOn(AndroidSchedulers.mainThread());

        selectedItemHelper = new SelectedItemHelper(getContext(), productId, authority);
    }

    @Override
    public void onResume() {
        super.onResume();
        // combineLatest waits until both the selected item and the station list have a value. It
        // then emits again whenever either one changes, each time passing the latest pair to the
        // ripple color subscriber on the main thread.
        addSubscription(Observable.combineLatest(selectedItemHelper.getSelectedItemObservable(), stationsObservable,
                new PairUp()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));

        addSubscription(videoPlaylistObservable.subscribe(new CrashlyticsLoggingSubscriber<VideoPlaylist>() {
            @Override
            public void onNext(VideoPlaylist videoPlaylist) {
                String playlistTitle = videoPlaylist.getTitle();
                adapter.setItems(videoToVideoListItem(videoPlaylist));
                categoryTitle.setText(playlistTitle);
            }
        }));

        // Pairs each click with the latest playlist. combineLatest also emits when a new playlist
        // arrives after a click, reusing the last clicked item.
        addSubscription(Observable.combineLatest(adapter.getItemClickObservable(), videoPlaylistObservable, new Func2<ContentListItem, VideoPlaylist, Tuple2<ContentListItem, VideoPlaylist>>() {
            @Override
            public Tuple2<ContentListItem, VideoPlaylist> call(ContentListItem contentListItem, VideoPlaylist
                    videoPlaylist) {
                return new Tuple2<ContentListItem, VideoPlaylist>(contentListItem, videoPlaylist);
            }
        }).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<ContentListItem, VideoPlaylist>>() {
            @Override
            public void onNext(Tuple2<ContentListItem, VideoPlaylist> tuple) {
                ContentListItem videoListItem = tuple.getA();
                VideoPlaylist videoPlaylist = tuple.getB();
                // If no video id matches the clicked item, these keep their initial values. If
                // several match, the last one wins, since the loop does not stop early.
                String videoLink = "";
                String videoTitle = "";
                String videoDescription = "";

                // List items carry the hash code of their video as id
                for(Video video : videoPlaylist.getVideos()) {
                    if (videoListItem.getId().equals(String.valueOf(video.hashCode()))) {
                        videoLink = video.getLinkString();
                        videoTitle = video.getTitle();
                        videoDescription = video.getDescription();
                    }
                }

                YoutubeIdExtractor extractor = new YoutubeIdExtractor();

                // videoId changes only when the extractor reports success. The raw link is passed
                // as the url either way.
                String videoId = "";
                if (extractor.extractYoutubeId(videoLink).isSuccessful()) {
                    videoId = extractor.extractYoutubeId(videoLink).get();
                }

                // The player receives the url, title, description, playlist title and extracted id
                // under these extra keys.
                Intent playVideoIntent = new Intent(getActivity(), VideoPlayerActivity.class);
                playVideoIntent.putExtra("selected_video_url", videoLink);
                playVideoIntent.putExtra("selected_video_title", videoTitle);
                playVideoIntent.putExtra("selected_video_description", videoDescription);
                playVideoIntent.putExtra("selected_item_parent_name", videoPlaylist.getTitle());
                playVideoIntent.putExtra("selected_item", videoId);
                startActivity(playVideoIntent);
            }
        }));
    }

    /**
     * Builds one item per video in playlist order from its hash code, image url and title, so an
     * empty playlist gives an empty grid. The click handler matches ids the same way, so both
     * places must change together.
     */
    private List<ContentListItem> videoToVideoListItem(VideoPlaylist videoPlaylist) {
        List<ContentListItem> videoListItems = new ArrayList<ContentListItem>();
        for (Video video : videoPlaylist.getVideos()) {
            videoListItems.add(new ContentListItem(String.valueOf(video.hashCode()), video.getImage_url(), video
                    .getTitle()));
        }
        return videoListItems;
    }

    /**
     * Always false; the value is passed to the adapter constructor in onCreateView.
     */
    private boolean centerImageInside() {
        return false;
    }

}
