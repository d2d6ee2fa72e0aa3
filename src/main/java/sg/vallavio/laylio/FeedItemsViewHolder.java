/*
 * Holds the child views of one feed card so FeedItemsCardViewAdapter can bind without looking them
 * up again. The view passed to the constructor becomes itemView, which the adapter makes the
 * ripple-wrapped row. The other arguments are its title, description, image, expand button and
 * collapse button.
 */
package sg.vallavio.laylio;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class FeedItemsViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;
    private ImageButton expandBtn;
    private ImageButton collapseBtn;

    public FeedItemsViewHolder(View view, TextView titleView, TextView descriptionView, ImageView imageView, ImageButton expandBtn, ImageButton collapseBtn) {
        super(view);
        this.titleView = titleView;
        this.descriptionView = descriptionView;
        this.imageView = imageView;
        this.expandBtn = expandBtn;
        this.collapseBtn = collapseBtn;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ImageButton getExpandButton() {
        return this.expandBtn;
    }

    public ImageButton getCollapseButton() {
        return this.collapseBtn;
    }

}
