package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.stations.StationListAdapter;
import sg.vallavio.laylio.common.stations.StationViewHolder;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.Tracker;

/**
 * Lists the product's stations. Choosing one makes it the playing and selected station and opens
 * the live player as the only screen of a new task.
 */
public class StationsListActivity extends ToolbarActivityWithSubscriptions {

    private StationListAdapter adapter;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new Tracker(this);
        setContentView(R.layout.stations_list_layout);

        RecyclerView stationsList = (RecyclerView) findViewById(R.id.stations_list);
        adapter = new StationListAdapter(this, R.drawable.generic_img_image) {
            @Override
            public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_list_item_view, parent, false);
                return new StationViewHolder(view, R.id.lbl_station_name, R.id.lbl_station_description, R.id.img_station_logo);
            }
        };
        stationsList.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
        stationsList.setLayoutManager(new LinearLayoutManager(this));
        stationsList.setAdapter(adapter);

        // Subscribed once here, so a click starts the player once however often the screen
        // resumes.
        addSubscriptions(getStationsObservable().subscribe(new CrashlyticsLoggingSubscriber<List<Station>>() {
            @Override
            public void onNext(List<Station> stations) {
                adapter.setItems(stations);
            }
        }));

        addSubscriptions(adapter.getItemClickObservable().subscribe(new CrashlyticsLoggingSubscriber<Station>() {
            @Override
            public void onNext(Station station) {
                tracker.trackStationSelected(station.getName(), station.getId());
                getSelectedItemHelper().setPlayingAndSelectedStationId(station.getId());
                Intent intent = new Intent(getApplicationContext(), StreamPlayerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.trackStationsListView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // This screen is the station choice itself.
        menu.findItem(R.id.btn_station_selector).setVisible(false);
        return true;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.stations_list_title;
    }
}
