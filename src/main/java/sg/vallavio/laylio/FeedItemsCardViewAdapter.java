/*
 * RecyclerView adapter that shows feed items as expandable cards and reports card clicks through
 * an Rx stream. The layout and child view ids are passed in. Each created row is wrapped in a
 * MaterialRippleLayout tinted with the colour from setRippleColor, and binding sets the text, the
 * image and the expanded state. The expand and collapse buttons flip the item's own isExpanded
 * flag, so that state lives in the FeedListItem objects and survives rebinding.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.laylio.common.CommonConstants;
import sg.vallavio.laylio.common.ripplecolor.RippleColorTarget;
import sg.vallavio.laylio.tracking.Tracker;

public class FeedItemsCardViewAdapter extends RecyclerView.Adapter<FeedItemsViewHolder> implements RippleColorTarget {

    private Context context;
    private int mainLayoutId;
    private int feedImage;
    private int feedTitle;
    private int feedDescription;
    private int expandBtn;
    private int collapseBtn;
    private List<FeedListItem> items;
    /**
     * A PublishSubject: subscribers see only clicks made after they subscribe, and clicks made
     * with no subscriber are dropped.
     */
    private PublishSubject<FeedListItem> itemClickSubject;
    private Tracker tracker;
    /**
     * Starts at 0 until setRippleColor is called. It is read in onCreateViewHolder, so only rows
     * created after a change use the new colour.
     */
    private int rippleColor;

    public FeedItemsCardViewAdapter(Context context,
                                    List<FeedListItem> items,
                                    int mainLayoutId,
                                    int feedImage,
                                    int feedTitle,
                                    int feedDescription,
                                    int expandBtn,
                                    int collapseBtn) {
        this.context = context;
        this.mainLayoutId = mainLayoutId;
        this.items = items;
        this.feedImage = feedImage;
        this.feedTitle = feedTitle;
        this.feedDescription = feedDescription;
        this.expandBtn = expandBtn;
        this.collapseBtn = collapseBtn;
        this.itemClickSubject = PublishSubject.create();
        this.tracker = new Tracker(context);
    }

    /**
     * Emits the FeedListItem of each clicked card.
     */
    public Observable<FeedListItem> getItemClickObservable() {
        return itemClickSubject;
    }

    @Override
    public FeedItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(this.mainLayoutId, parent, false);
        ImageView imageView = (ImageView) view.findViewById(this.feedImage);
        TextView titleView = (TextView) view.findViewById(this.feedTitle);
        TextView descriptionView = (TextView) view.findViewById(this.feedDescription);
        ImageButton expandButton = (ImageButton) view.findViewById(this.expandBtn);
        ImageButton collapseButton = (ImageButton) view.findViewById(this.collapseBtn);
        // The ripple wrapper becomes the holder's itemView, so the click listener set in
        // onBindViewHolder sits on the wrapper. The ripple draws over the card's content for 100
        // ms.
        return new FeedItemsViewHolder(MaterialRippleLayout.on(view)
                .rippleOverlay(true)
                .rippleColor(this.rippleColor)
                .rippleAlpha(CommonConstants.RIPPLE_COLOR_ALPHA)
                .rippleDuration(100)
                .create(),
                titleView, descriptionView, imageView, expandButton, collapseButton);
    }

    @Override
    public void onBindViewHolder(final FeedItemsViewHolder holder, final int position) {
        final FeedListItem item = this.items.get(position);
        holder.getTitleView().setText(item.getTitle());
        holder.getDescriptionView().setText(item.getDescription());
        // The null check is on the URL, while the load uses its string form. Visibility is reset
        // in both branches for recycled holders.
        if (item.getImage() != null) {
            Picasso.with(context)
                    .load(item.getImageString())
                    .into(holder.getImageView());
            holder.getImageView().setVisibility(View.VISIBLE);
        } else {
            holder.getImageView().setVisibility(View.GONE);
        }
        // Each bind sets all three views, so a recycled holder never keeps another item's expanded
        // state.
        if (item.isExpanded()) {
            holder.getDescriptionView().setVisibility(View.VISIBLE);
            holder.getExpandButton().setVisibility(View.GONE);
            holder.getCollapseButton().setVisibility(View.VISIBLE);
        } else {
            holder.getDescriptionView().setVisibility(View.GONE);
            holder.getExpandButton().setVisibility(View.VISIBLE);
            holder.getCollapseButton().setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emits the item at the position this holder was bound with.
                FeedItemsCardViewAdapter.this.itemClickSubject.onNext(FeedItemsCardViewAdapter.this.items.get(position));
            }
        });

        holder.getExpandButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored on the item so the rebind triggered by notifyItemChanged
                // keeps the card expanded, while the direct visibility changes update it at once.
                // Tracking logs the expand, then a detail view with the list title, the item title
                // and single spaces for the last two values.
                item.setIsExpanded(true);
                holder.getExpandButton().setVisibility(View.GONE);
                holder.getCollapseButton().setVisibility(View.VISIBLE);
                holder.getDescriptionView().setVisibility(View.VISIBLE);
                notifyItemChanged(position);
                FeedItemsCardViewAdapter.this.tracker.trackFeedItemExpanded(item.getTitle());
                FeedItemsCardViewAdapter.this.tracker.trackFeedItemsDetail(item.getFeedListTitle(), item.getTitle(), " ", " ");
            }
        });

        holder.getCollapseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapse mirrors expand but records no tracking event.
                item.setIsExpanded(false);
                holder.getExpandButton().setVisibility(View.VISIBLE);
                holder.getCollapseButton().setVisibility(View.GONE);
                holder.getDescriptionView().setVisibility(View.GONE);
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Replaces the contents of the list passed in by the caller, so that list is changed in place.
     * The new items are copied first, so the same list that this adapter holds may be passed.
     */
    public void setItems(List<FeedListItem> items) {
        List<FeedListItem> newItems = new ArrayList<>(items);
        this.items.clear();
        this.items.addAll(newItems);
        // Every visible row rebinds, as no finer change is reported.
        notifyDataSetChanged();
    }

    @Override
    public void setRippleColor(int color) {
        this.rippleColor = color;
    }
}
