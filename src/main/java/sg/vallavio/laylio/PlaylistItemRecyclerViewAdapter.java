/*
 * Supplies a playlist detail list made of one header type and one content-row type, and turns user
 * taps into RxJava streams. The caller sets a list of items; each item reports its view type,
 * onCreateViewHolder inflates the matching layout and wraps its subviews in a holder, and
 * onBindViewHolder lets the item draw itself before wiring click listeners. Clicks on the row, its
 * menu button, its download button and the header menu are pushed into four PublishSubjects that
 * callers subscribe to through the getters. Ripple color must be set before content holders are
 * created, since it is read only at creation time.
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

import com.balysv.materialripple.MaterialRippleLayout;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.Tuple2;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.laylio.common.ripplecolor.RippleColorTarget;

public class PlaylistItemRecyclerViewAdapter extends RecyclerView.Adapter<PlaylistItemViewHolder> implements RippleColorTarget{
    /**
     * Final list filled in place by setItems; it is never replaced, so positions always index this
     * one list.
     */
    private final List<PlaylistItemType> items;

    /**
     * PublishSubjects only deliver events to subscribers already attached, so taps made before a
     * caller subscribes are lost.
     */
    private PublishSubject<PlaylistItemWithViewInfo> menuButtonClickSubject;
    private PublishSubject<PlaylistItem> downloadButtonClickSubject;
    private PublishSubject<PlaylistItemWithViewInfo> itemViewClickSubject;
    private PublishSubject<View> headerMenuButtonClickSubject;
    private final Context context;
    /**
     * Read only in onCreateViewHolder; changing it later affects only holders created afterwards.
     */
    private int rippleColor;

    public PlaylistItemRecyclerViewAdapter(Context context) {
        this.context = context;
        this.menuButtonClickSubject = PublishSubject.create();
        this.downloadButtonClickSubject = PublishSubject.create();
        this.itemViewClickSubject = PublishSubject.create();
        this.headerMenuButtonClickSubject = PublishSubject.create();
        this.items = new ArrayList<>();
    }

    /**
     * Copies the given items into the internal list, so later changes to the caller's list do not
     * reach the adapter; a full data-set change forces every visible row to rebind.
     */
    public void setItems(List<PlaylistItemType> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    public Observable<PlaylistItemWithViewInfo> getMenuButtonClickObs() {
        return menuButtonClickSubject;
    }

    public Observable<PlaylistItem> getDownloadButtonClickObs() {
        return downloadButtonClickSubject;
    }

    public Observable<PlaylistItemWithViewInfo> getItemViewClickObs() {
        return itemViewClickSubject;
    }

    public Observable<View> getHeaderMenuButtonClickObs() {
        return headerMenuButtonClickSubject;
    }

    /**
     * The item's own type constant picks which holder onCreateViewHolder builds for this position.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public PlaylistItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than header or content item, and that null is what
        // gets returned.
        PlaylistItemViewHolder resultViewHolder = null;
        switch (viewType) {
            case PlaylistItemType.TYPE_HEADER:
                View headerListItemLayout = LayoutInflater.from(context).inflate(R.layout.playlist_detail_list_header_layout, parent, false);
                resultViewHolder = new PlaylistDetailHeaderItemViewHolder(headerListItemLayout
                        , (ImageView) headerListItemLayout.findViewById(R.id.playlist_detail_header_image)
                        , (TextView) headerListItemLayout.findViewById(R.id.playlist_detail_header_title)
                        , (TextView) headerListItemLayout.findViewById(R.id.playlist_detail_header_desc)
                        , (ImageButton) headerListItemLayout.findViewById(R.id.playlist_detail_header_menu_btn)
                );
                break;
            case PlaylistItemType.TYPE_CONTENT_ITEM:
                View contentListItemLayout = LayoutInflater.from(context).inflate(R.layout.playlist_detail_list_content_item_layout, parent, false);
                // The content layout is wrapped in a ripple layout that becomes the holder's
                // itemView, while the subviews are still looked up in the inner layout.
                resultViewHolder = new PlaylistDetailContentItemViewHolder(
                        MaterialRippleLayout.on(contentListItemLayout)
                                .rippleColor(rippleColor)
                                .rippleOverlay(true)
                                .rippleDuration(100)
                                .rippleAlpha(0.26f)
                                .create()
                        , (ImageView) contentListItemLayout.findViewById(R.id.playlist_detail_item_image)
                        , (EqualizerView) contentListItemLayout.findViewById(R.id.equalizer)
                        , (TextView) contentListItemLayout.findViewById(R.id.playlist_detail_item_title)
                        , (ImageButton) contentListItemLayout.findViewById(R.id.menu_more_btn)
                        , (ImageButton) contentListItemLayout.findViewById(R.id.menu_download_btn)
                        , (ImageView) contentListItemLayout.findViewById(R.id.menu_download_in_progress_img)
                        , (ImageView) contentListItemLayout.findViewById(R.id.menu_download_done_img)
                        , (ProgressBar) contentListItemLayout.findViewById(R.id.playlist_detail_item_progress_bar)
                );
                break;
        }
        return resultViewHolder;
    }

    @Override
    public void onBindViewHolder(PlaylistItemViewHolder holder, int position) {
        PlaylistItemType item = items.get(position);

        // The item draws its data first; the listeners below are set afterwards on every bind
        // because holders are reused for different positions and must capture the current tuple.
        item.handleViewHolder(context, holder);

        if (holder instanceof PlaylistDetailContentItemViewHolder) {
            // Holder type is used to decide the item type, relying on content holders only ever
            // being bound to PlaylistDetailContentItem entries.
            final Tuple2<String, PlaylistItem> playlistItemTuple = ((PlaylistDetailContentItem) item).getPlaylistItemTuple();
            final PlaylistDetailContentItemViewHolder itemHolder = (PlaylistDetailContentItemViewHolder) holder;

            itemHolder.getMenuButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuButtonClickSubject.onNext(new PlaylistItemWithViewInfo(v, playlistItemTuple.getA(), playlistItemTuple.getB()));
                }
            });

            itemHolder.getDownloadButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Publishes the tapped entry, then switches the row to its in-progress look
                    // straight away without waiting for new data.
                    downloadButtonClickSubject.onNext(playlistItemTuple.getB());

                    itemHolder.getDownloadButton().setVisibility(View.GONE);
                    itemHolder.getDownloadButton().setVisibility(View.GONE);
                    itemHolder.getDownloadInProgressView().setVisibility(View.VISIBLE);
                    itemHolder.getDownloadDoneView().setVisibility(View.GONE);
                    itemHolder.getDownloadingProgressBar().setVisibility(View.VISIBLE);
                }
            });

            // Clicks on the whole row go to a separate stream from menu clicks, each carrying the
            // tapped view plus the tuple's id and entry.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemViewClickSubject.onNext(new PlaylistItemWithViewInfo(v, playlistItemTuple.getA(), playlistItemTuple.getB()));
                }
            });
        }

        // The header stream carries only the tapped button view, since the header has no playlist
        // entry attached.
        if (holder instanceof PlaylistDetailHeaderItemViewHolder) {
            ((PlaylistDetailHeaderItemViewHolder) holder).getOptionMenuBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    headerMenuButtonClickSubject.onNext(v);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Takes effect for content holders created after this call.
     */
    @Override
    public void setRippleColor(int rippleColor) {
        this.rippleColor = rippleColor;
    }
}
