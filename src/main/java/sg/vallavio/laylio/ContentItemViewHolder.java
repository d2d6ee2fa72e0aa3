package sg.vallavio.laylio;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a grid tile's text and image. itemView may be the ripple wrapper, not the inflated layout.
 */
public class ContentItemViewHolder extends RecyclerView.ViewHolder {

    private TextView textView;
    private ImageView imageView;

    /**
     * The views are passed in rather than found through itemView, since itemView may wrap the
     * layout.
     */
    public ContentItemViewHolder(View itemView, TextView textView, ImageView imageView) {
        super(itemView);
        this.textView = textView;
        this.imageView = imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
