/*
 * Binds a list of stations to RecyclerView rows and turns row clicks into an Rx stream of
 * stations. setItems replaces the whole list and refreshes every row. onBindViewHolder loads each
 * station's logo through Picasso and fills in the name and description wherever the holder has
 * those views. The class is abstract and only binds rows, so subclasses create the view holders.
 */
package sg.vallavio.laylio.common.stations;

import android.content.Context;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.config.Image;
import sg.vallavio.config.stations.Station;
import sg.vallavio.utils.ImageFinder;

public abstract class StationListAdapter extends RecyclerView.Adapter<StationViewHolder> {
    private Context context;
    private int genericImageId;
    /**
     * This is always the same list instance, because setItems copies into it. getStations
     * therefore shows the current contents, and edits made through it do not call
     * notifyDataSetChanged.
     */
    private List<Station> stations;
    private PublishSubject<Station> itemClickSubject;

    public StationListAdapter(Context context, int genericImageId) {
        this.context = context;
        this.genericImageId = genericImageId;
        stations = new ArrayList<>();
        itemClickSubject = PublishSubject.create();
    }

    public Context getContext() {
        return context;
    }

    public List<Station> getStations() {
        return stations;
    }

    public Observable<Station> getItemClickObservable() {
        return itemClickSubject;
    }

    @Override
    public void onBindViewHolder(StationViewHolder holder, final int position) {
        final Station station = stations.get(position);
        // Asks ImageFinder for a logo sized for 600 by 600. With no logo it gives null, and the
        // placeholder is shown.
        Image image = new ImageFinder(station.getLogos()).findImage(600, 600);
        // Each view in the holder is optional, so the logo, name and description are bound only
        // when the row layout contains them.
        if (holder.getStationLogo() != null) {
            Picasso.with(context)
                    .load(image != null ? image.getUrlString() : null)
                    .placeholder(AppCompatResources.getDrawable(context, genericImageId))
                    .fit()
                    .centerInside()
                    .into(holder.getStationLogo());
        }
        // The listener looks up the station at the bound position when the click happens, so it
        // emits whichever station sits at that position at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickSubject.onNext(stations.get(position));
            }
        });
        if (holder.getStationName() !=null) {
            holder.getStationName().setText(station.getName());
        }
        if (holder.getStationDescription() !=null) {
            holder.getStationDescription().setText(station.getDescription());
        }
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    /**
     * The given list is copied, so later changes to the caller's list are not seen. Passing the
     * adapter's own list would clear it before the copy and leave it empty.
     */
    public void setItems(List<Station> stations) {
        this.stations.clear();
        this.stations.addAll(stations);
        notifyDataSetChanged();
    }
}
