package sg.vallavio.laylio.playqueue;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.laylio.DownloadSign;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.listdraghelper.OnStartDragListener;

/**
 * Adapter for the play queue list. Rows are reordered by dragging their handle and removed by
 * swiping, through ItemTouchHelperCallback; moves, removals, row taps and download taps are
 * published as Rx streams, and storing them is left to the subscribers.
 */
public class PlayQueueAdapter extends RecyclerView.Adapter<PlayQueueItemViewHolder> {

    private Context context;
    private List<PlayQueueContentListItem> items = new ArrayList<>();
    /**
     * The queue's current item; its row shows the equalizer while the player plays.
     */
    private String currentPlayingItemId = "";
    private boolean isPlayerPlaying;
    private OnStartDragListener onStartDragListener;

    private PublishSubject<MovedPlayQueueContentListItem> playQueueContentListItemMovedSubject;
    private PublishSubject<RemovedPlayQueueContentListItem> playQueueContentListItemRemovedSubject;
    private PublishSubject<PlayQueueItem> onItemSelectedSubject;
    private PublishSubject<PlayQueueItem> downloadButtonClickSubject;

    /**
     * The subjects exist from construction, so the getters can be subscribed to before any data is
     * set. Events sent before a subscription are dropped.
     */
    public PlayQueueAdapter(Context context) {
        this.context = context;
        playQueueContentListItemMovedSubject = PublishSubject.create();
        playQueueContentListItemRemovedSubject = PublishSubject.create();
        onItemSelectedSubject = PublishSubject.create();
        downloadButtonClickSubject = PublishSubject.create();
    }

    /**
     * Emits on every step of a drag, each time with the row's position after that step.
     */
    public Observable<MovedPlayQueueContentListItem> getPlayQueueContentListItemMovedObs() {
        return playQueueContentListItemMovedSubject;
    }

    public Observable<RemovedPlayQueueContentListItem> getPlayQueueContentListItemRemovedObs() {
        return playQueueContentListItemRemovedSubject;
    }

    public Observable<PlayQueueItem> getOnItemSelectedObs() {
        return onItemSelectedSubject;
    }

    public Observable<PlayQueueItem> getDownloadButtonClickObs() {
        return downloadButtonClickSubject;
    }

    public void setOnStartDragListener(OnStartDragListener onStartDragListener) {
        this.onStartDragListener = onStartDragListener;
    }

    /**
     * Replaces all rows with the given ones, which must be the items of the given queue in order.
     */
    public void setData(PlayQueue playQueue, List<PlayQueueContentListItem> items) {
        // Compared with each row's id at bind time to pick the row that shows the equalizer.
        this.currentPlayingItemId = playQueue.getCurrentPlayingItemId();
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Must not be null, because unboxing a null Boolean throws. Every row is rebound to start or
     * stop its equalizer.
     */
    public void updatePlayerPlayingState(Boolean isPlayerPlaying) {
        this.isPlayerPlaying = isPlayerPlaying;
        notifyDataSetChanged();
    }

    /**
     * Called by ItemTouchHelperCallback for each step of a drag.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        // Remove then insert. Moving from 1 to 3 turns A, B, C, D, E into A, C, D, B, E, with B at
        // index 3.
        PlayQueueContentListItem item = items.remove(fromPosition);
        items.add(toPosition, item);
        // A targeted move notice, not a full refresh, keeps the dragged view attached during the
        // drag.
        notifyItemMoved(fromPosition, toPosition);
        playQueueContentListItemMovedSubject.onNext(new MovedPlayQueueContentListItem(item, toPosition));
    }

    /**
     * Called by ItemTouchHelperCallback when a row is swiped away.
     */
    public void onItemDismiss(int position) {
        // The position comes from the swiped holder and must still be valid in the list.
        PlayQueueContentListItem item = items.remove(position);
        notifyItemRemoved(position);
        // The emitted position is where the row was before it was removed.
        playQueueContentListItemRemovedSubject.onNext(new RemovedPlayQueueContentListItem(item, position));
    }

    @Override
    public PlayQueueItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, while attaching is left to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.play_queue_list_item_view, parent, false);
        return new PlayQueueItemViewHolder(view
                , (ImageView) view.findViewById(R.id.play_queue_item_image)
                , (EqualizerView) view.findViewById(R.id.equalizer)
                , (TextView) view.findViewById(R.id.play_queue_item_title)
                , (ImageView) view.findViewById(R.id.play_queue_item_drag_handle)
                , (ImageButton) view.findViewById(R.id.play_queue_item_download_btn)
                , (ProgressBar) view.findViewById(R.id.play_queue_item_progress_bar)
                , (ImageView) view.findViewById(R.id.play_queue_item_download_done_img)
        );
    }

    @Override
    public void onBindViewHolder(final PlayQueueItemViewHolder holder, int position) {
        // The item is captured so the listeners act on the item bound here; moves do not rebind,
        // so a position captured now could be stale by the time of a click.
        final PlayQueueContentListItem item = items.get(position);
        PlaylistItem playlistItem = item.getPlayQueueItem().getPlaylistItem();

        holder.getTitleLbl().setText(playlistItem.getTitle());
        int imgSize = context.getResources().getInteger(R.integer.resized_square_img_small_dp);
        // The placeholder shows while the image loads or when it fails.
        Picasso.with(context).load(playlistItem.getImageUrlString()).resize(imgSize, imgSize)
                .placeholder(R.drawable.generic_img_podcast).into(holder.getImageView());

        // Both branches set both views because recycled holders keep the previous row's state.
        if (isPlayerPlaying && item.getPlayQueueItem().getId().equals(currentPlayingItemId)) {
            holder.getImageView().setVisibility(View.GONE);
            holder.getEqualizerView().setVisibility(View.VISIBLE);
            holder.getEqualizerView().animateBars();
        } else {
            holder.getEqualizerView().setVisibility(View.GONE);
            holder.getImageView().setVisibility(View.VISIBLE);
            holder.getEqualizerView().stopBars();
        }

        showDownloadSign(holder, item.getDownloadSign());

        holder.getDragHandle().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch down starts a drag. Returning false leaves the rest of the
                // gesture to other handlers.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN && onStartDragListener != null) {
                    onStartDragListener.onStartDrag(holder);
                }
                return false;
            }
        });

        holder.getDownloadButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadButtonClickSubject.onNext(item.getPlayQueueItem());
                // Shown at once; the next setData reads the real state again.
                showDownloadSign(holder, DownloadSign.IN_PROGRESS);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemSelectedSubject.onNext(item.getPlayQueueItem());
            }
        });
    }

    private void showDownloadSign(PlayQueueItemViewHolder holder, DownloadSign sign) {
        // Each sign shows exactly one of the three views. Any other value hides all three.
        holder.getDownloadButton().setVisibility(sign == DownloadSign.NOT_DOWNLOAD ? View.VISIBLE : View.GONE);
        holder.getDownloadingProgressBar().setVisibility(sign == DownloadSign.IN_PROGRESS ? View.VISIBLE : View.GONE);
        holder.getDownloadDoneView().setVisibility(sign == DownloadSign.DOWNLOADED ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
