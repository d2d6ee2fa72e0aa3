/*
 * Lists the recent playout history of one station, whose id arrives as the intent's parent id.
 * onCreate sets up the list and the history observable. onResume subscribes to stations for
 * tracking, to song changes that ask a sync service to refresh history, and to stations combined
 * with history to rebuild the rows. The service client is connected at the end of onResume and
 * disconnected in onPause, pairing the two.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;

import sg.vallavio.common.data.Song;
import sg.vallavio.config.Colour;
import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.config.listeners.PlayoutHistoryObservable;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.laylio.utils.ManualSyncServiceHelper;
import sg.vallavio.service.RadioactiveServiceClient;
import sg.vallavio.utils.ImageFinder;

public class LastTenSongsActivity extends ToolbarActivityWithSubscriptions {

    private Observable<List<PlayoutHistoryItem>> playoutHistoryObservable;
    private SongListItemAdapter adapter;
    private RecyclerView songList;
    private TextView title;
    /**
     * Read from the intent extra "selected_item_parent_id". Station matching, colour lookup and
     * the sync request all use it.
     */
    private String stationId;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = new Tracker(this);

        setContentView(R.layout.content_list_layout);

        // Must run before the list setup below, since songList and title stay null until then.
        initViews();

        stationId = getIntent().getStringExtra("selected_item_parent_id");

        String contentProviderAuthority = getResources().getString(R.string.contentprovider_authority);

        songList.setHasFixedSize(true);
        songList.setLayoutManager(new LinearLayoutManager(this));
        songList.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
        adapter = new SongListItemAdapter(this, new ArrayList<SongListItem>(), R.layout.song_list_item_view, R.id.song_number, R.id.song_title, R.id.song_artist, R.id.song_cover_url);
        songList.setAdapter(adapter);
        // Delivers this station's history on the main thread.
        playoutHistoryObservable = new PlayoutHistoryObservable(contentProviderAuthority).selectByParentId(stationId, this, getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());

        title.setText(getResources().getString(R.string.last10songs_label));

        // The open-screen event is tracked only when getTierOfATask() returns 1.
        if (getTierOfATask() == 1) {
            tracker.trackLast10SongsOpenScreen();
        }
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.contentlist_title);
        songList = (RecyclerView) findViewById(R.id.contentlist_items);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On each station list emission, tracks a view for every station whose id matches. Nothing
        // is tracked if none matches.
        addSubscriptions(getStationsObservable()
                .subscribe(new CrashlyticsLoggingSubscriber<List<Station>>() {
                    @Override
                    public void onNext(List<Station> stations) {
                        for (Station station : stations) {
                            if (station.getId().equals(stationId)) {
                                tracker.trackLast10SongsView(station.getId(), station.getName());
                            }
                        }
                    }
                }));

        // distinctUntilChanged skips a song equal to the previous one, so each new song sends one
        // history refresh request for this station to the sync service. Null songs request
        // nothing.
        addSubscriptions(RadioactiveServiceClient.getInstance().getSongObservable()
                .distinctUntilChanged()
                .subscribe(new CrashlyticsLoggingSubscriber<Song>() {
                    @Override
                    public void onNext(Song song) {
                        if (song != null) {
                            Intent intent = ManualSyncServiceHelper.createIntent(getApplicationContext());
                            intent.setAction("update_playout_history");
                            intent.putExtra("selected_station_key_for_content", stationId);
                            startService(intent);
                        }
                    }
                })
        );

        // Rebuilds all rows whenever stations or history emits, once both have emitted at least
        // once.
        addSubscriptions(Observable
                .combineLatest(
                        getStationsObservable(),
                        playoutHistoryObservable,
                        new Func2<List<Station>, List<PlayoutHistoryItem>, List<SongListItem>>() {
                            @Override
                            public List<SongListItem> call(List<Station> stations, List<PlayoutHistoryItem> playoutHistoryItems) {
                                List<SongListItem> songItems = new ArrayList<>();
                                // Every row gets the matching station's primary colour.
                                Colour colour = getSelectedStationColour(stations);

                                for (Station station : stations) {
                                    if (station.getId().equals(stationId)) {
                                        if (colour == null) {
                                            colour = station.getColours().getPrimary();
                                        }

                                        ImageFinder finder;

                                        // One row per history item, in history order, each with
                                        // cover URL, track, artist and colour. Each row also gets
                                        // the station logo that findImage(100, 100) picks.
                                        for (PlayoutHistoryItem playoutHistoryItem : playoutHistoryItems) {
                                            finder = new ImageFinder(station.getLogos());
                                            songItems.add(
                                                    new SongListItem(
                                                            playoutHistoryItem.getSong().getRawCoverUrl(),
                                                            playoutHistoryItem.getSong().getTrack(),
                                                            playoutHistoryItem.getSong().getArtist(),
                                                            colour,
                                                            finder.findImage(100, 100).getUrl()));
                                        }

                                        // Only the first matching station is used. With no match
                                        // the list comes back empty and the adapter is cleared.
                                        break;
                                    }
                                }

                                return songItems;
                            }
                        })
                .subscribe(new CrashlyticsLoggingSubscriber<List<SongListItem>>() {
                    @Override
                    public void onNext(List<SongListItem> songListItems) {
                        adapter.setItems(songListItems);
                    }
                })
        );

        // Connects last, after every subscription is in place.
        RadioactiveServiceClient.getInstance().connect(this, getString(R.string.product_id), getString(R.string.contentprovider_authority));
    }

    @Override
    public void onPause() {
        super.onPause();

        RadioactiveServiceClient.getInstance().disconnect(this);
    }

    /**
     * Returns the primary colour of the first station with the selected id, or null when none
     * matches.
     */
    private Colour getSelectedStationColour(List<Station> stations) {
        for (Station station : stations) {
            if (station.getId().equals(stationId)) {
                return station.getColours().getPrimary();
            }
        }

        return null;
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
