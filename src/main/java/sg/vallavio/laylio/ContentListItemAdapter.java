/*
 * Binds ContentListItem tiles to inflated grid cells and reports taps as an observable stream.
 * Each cell gets its image through Picasso, its text and its enabled state from the item, and is
 * optionally wrapped in a material ripple whose color is set from outside through
 * RippleColorTarget. setItems swaps the whole list and redraws; each tap pushes the tile's item
 * into a PublishSubject that owners subscribe to through getItemClickObservable.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.laylio.common.CommonConstants;
import sg.vallavio.laylio.common.ripplecolor.RippleColorTarget;

public class ContentListItemAdapter extends RecyclerView.Adapter<ContentItemViewHolder> implements RippleColorTarget {
    /**
     * The caller's list, mutated in place by setItems rather than replaced.
     */
    private final List<ContentListItem> items;
    private final Context context;
    private final int mainLayoutId;
    private final int textViewId;
    private final int imageViewId;
    private boolean isRippleEnabled;
    /**
     * A PublishSubject hands subscribers only taps made after they subscribed.
     */
    private PublishSubject<ContentListItem> itemClickSubject;
    private boolean centerItemInside;
    /**
     * Stays 0 until setRippleColor is called.
     */
    private int rippleColor;

    public ContentListItemAdapter(Context context, List<ContentListItem> items, int mainLayoutId, int textViewId, int imageViewId,boolean centerItemInside) {
        this(context, items,mainLayoutId,textViewId,imageViewId,centerItemInside,true);
    }
    public ContentListItemAdapter(Context context, List<ContentListItem> items, int mainLayoutId, int textViewId, int imageViewId,boolean centerItemInside,boolean isRippleEnabled) {
        this.items = items;
        this.context = context;
        this.mainLayoutId = mainLayoutId;
        this.textViewId = textViewId;
        this.imageViewId = imageViewId;
        this.itemClickSubject = PublishSubject.create();
        this.centerItemInside = centerItemInside;
        this.isRippleEnabled = isRippleEnabled;
    }

    public Observable<ContentListItem> getItemClickObservable() {
        return itemClickSubject;
    }

    @Override
    public ContentItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(mainLayoutId, parent, false);

        TextView textView = (TextView) v.findViewById(textViewId);
        ImageView imageView = (ImageView) v.findViewById(imageViewId);
        // The ripple color is read here, at holder creation, so a color set later affects only
        // cells created afterwards.
        if(isRippleEnabled) {
            return new ContentItemViewHolder(
                    MaterialRippleLayout.on(v).rippleOverlay(true).rippleColor(rippleColor).rippleAlpha(CommonConstants.RIPPLE_COLOR_ALPHA).rippleDuration(CommonConstants.RIPPLE_DURATION).create(),
                    textView, imageView);
        }else{
            return new ContentItemViewHolder(v,textView,imageView);
        }
    }

    @Override
    public void onBindViewHolder(ContentItemViewHolder holder, final int position) {
        final ContentListItem item = items.get(position);
        // Both branches are needed because holders are recycled: a cell left disabled by an
        // earlier item would otherwise stay disabled.
        if(!item.isItemClickable()){
            holder.itemView.setEnabled(false);
        }else{
            holder.itemView.setEnabled(true);
        }
        // The flag is fixed per adapter, so every cell uses the same scaling: centerInside shows
        // the whole image on a transparent background, centerCrop fills the cell and cuts off the
        // overflow.
        if(centerItemInside) {
            holder.getImageView().setBackgroundColor(context.getResources().getColor(R.color.Transparent));
            Picasso.with(context).load(item.getImageString()).placeholder(R.drawable.generic_img_image).fit().centerInside().into(holder.getImageView());
        }else{
            Picasso.with(context).load(item.getImageString()).placeholder(R.drawable.generic_img_image).fit().centerCrop().into(holder.getImageView());
        }
        // Set in both branches for recycled holders; a null text hides the label instead of
        // leaving empty space.
        if(item.getText()==null){
            holder.getTextView().setVisibility(View.GONE);
        }else{
            holder.getTextView().setVisibility(View.VISIBLE);
        }
        holder.getTextView().setText(item.getText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item bound to this tile, the one it shows, even if the list changed since.
                itemClickSubject.onNext(item);
            }
        });

    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Clearing and refilling keeps the list reference held in items valid; notifyDataSetChanged
     * redraws every cell.
     */
    public void setItems(List<ContentListItem> contentListItems) {
        items.clear();
        items.addAll(contentListItems);
        notifyDataSetChanged();
    }


    @Override
    public void setRippleColor(int rippleColor) {
        this.rippleColor = rippleColor;
    }
}
