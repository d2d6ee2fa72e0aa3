/*
 * Shows downloaded podcast items in a RecyclerView and turns taps on each row's two buttons into
 * RxJava streams. onCreateViewHolder inflates a row and looks up its child views once, handing
 * them to a holder. onBindViewHolder then fills those views from the item at that position and
 * sets new click listeners on every bind. The adapter keeps its own list. setData replaces that
 * list, and a remove tap shrinks it in place, so getItemCount always matches the latest change.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.Tuple2;

public class DownloadedPodcastListAdapter extends RecyclerView.Adapter<DownloadedPodcastListItemViewHolder> {

    private Context context;
    /**
     * The adapter owns this list. setData copies the caller's elements into it, so later changes
     * to the caller's list do not reach the adapter.
     */
    private List<DownloadedPodcastsListItem> items = new ArrayList<>();
    /**
     * A PublishSubject passes each tap only to subscribers present at that moment, so taps made
     * before anyone subscribes are lost.
     */
    private PublishSubject<DownloadedPodcastsListItem> removeButtonClickSubject;
    /**
     * Carries the row's item together with the view that was tapped, so a subscriber gets both at
     * once.
     */
    private PublishSubject<Tuple2<DownloadedPodcastsListItem, View>> moreActionButtonClickSubject;

    public DownloadedPodcastListAdapter(Context context) {
        this.context = context;
        removeButtonClickSubject = PublishSubject.create();
        moreActionButtonClickSubject = PublishSubject.create();
    }

    /**
     * Typed as Observable, so callers only see the subscribe side of the subject.
     */
    public Observable<DownloadedPodcastsListItem> getRemoveButtonClickObs() {
        return removeButtonClickSubject;
    }

    public Observable<Tuple2<DownloadedPodcastsListItem, View>> getMoreActionButtonClickObs() {
        return moreActionButtonClickSubject;
    }

    @Override
    public DownloadedPodcastListItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself. The parent is
        // passed only so the row's layout params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.downloaded_podcasts_list_item_view,
                parent, false);
        // The child views are found once per holder here, rather than on every bind.
        ImageView imageView = (ImageView) view.findViewById(R.id.downloaded_podcast_image);
        EqualizerView equalizerView = (EqualizerView) view.findViewById(R.id.equalizer);
        TextView titleLbl = (TextView) view.findViewById(R.id.downloaded_podcast_title);
        ImageButton removeDownloadedBtn = (ImageButton) view.findViewById(R.id.remove_downloaded_btn);
        ImageView downloadInProgressImg = (ImageView) view.findViewById(R.id.download_in_progress_img);
        ProgressBar downloadingProgressBar = (ProgressBar) view
                .findViewById(R.id.download_item_progress_bar);
        ImageButton moreActionMenu = (ImageButton) view.findViewById(R.id.downloaded_menu_more_btn);
        return new DownloadedPodcastListItemViewHolder(view, imageView, equalizerView, titleLbl,
                removeDownloadedBtn, downloadInProgressImg, downloadingProgressBar, moreActionMenu);
    }

    @Override
    public void onBindViewHolder(final DownloadedPodcastListItemViewHolder holder, final int position) {
        final DownloadedPodcastsListItem item = items.get(position);
        holder.getTitleLbl().setText(item.getPlaylistItem().getTitle());
        // Picasso replaces any earlier load into the same ImageView, so a recycled row does not
        // keep a stale image; the placeholder shows until the new image arrives.
        Picasso.with(context).load(item.getPlaylistItem().getImageUrlString())
                .placeholder(R.drawable.generic_img_image)
                .into(holder.getImageView());
        // Both branches set visibility explicitly because holders are recycled. A row that last
        // showed a playing item must be reset when it is reused for one that is not playing.
        if (item.isPlaying()) {
            holder.getImageView().setVisibility(View.GONE);
            holder.getEqualizerView().setVisibility(View.VISIBLE);
            holder.getEqualizerView().animateBars();
        } else {
            holder.getEqualizerView().setVisibility(View.GONE);
            holder.getImageView().setVisibility(View.VISIBLE);
            holder.getEqualizerView().stopBars();
        }
        // Any sign other than DOWNLOADED is shown as in progress, with the remove button hidden.
        if (item.getDownloadSign() == DownloadSign.DOWNLOADED) {
            holder.getRemoveDownloadedBtn().setVisibility(View.VISIBLE);
            holder.getDownloadInProgressImg().setVisibility(View.GONE);
            holder.getDownloadingProgressBar().setVisibility(View.GONE);
        } else {
            holder.getRemoveDownloadedBtn().setVisibility(View.GONE);
            holder.getDownloadInProgressImg().setVisibility(View.VISIBLE);
            holder.getDownloadingProgressBar().setVisibility(View.VISIBLE);

        }
        // Listeners are replaced on each bind, and they capture the item and position from this
        // bind.
        holder.getRemoveDownloadedBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subscribers are told first. Then the row is dropped from the adapter's own list,
                // and the RecyclerView is told to animate the removal.
                removeButtonClickSubject.onNext(item);
                items.remove(item);
                notifyItemRemoved(position);
                // Rebinds rows from the removed position onward, so their listeners capture their
                // new positions. For example, removing row 2 of 5 leaves 4 items and rebinds from
                // row 2.
                notifyItemRangeChanged(position, items.size());
            }
        });
        holder.getMoreActionMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreActionButtonClickSubject.onNext(new Tuple2<>(item, v));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the whole list and redraws every row, with no per-item animation.
     */
    public void setData(List<DownloadedPodcastsListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
