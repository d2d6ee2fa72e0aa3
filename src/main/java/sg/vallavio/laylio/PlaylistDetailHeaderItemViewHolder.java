/*
 * Holds the image, title, description and option-menu button of the header row so the header item
 * and the adapter can fill them and attach a click listener without repeated view lookups.
 */
package sg.vallavio.laylio;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class PlaylistDetailHeaderItemViewHolder extends PlaylistItemViewHolder {

    private ImageView imageView;
    private TextView titleTextView;
    private TextView descTextView;
    /**
     * The adapter attaches the listener that publishes header menu clicks to this button on each
     * bind.
     */
    private ImageButton optionMenuBtn;

    public PlaylistDetailHeaderItemViewHolder(View itemView, ImageView imageView, TextView titleTextView, TextView descTextView, ImageButton optionMenuBtn) {
        super(itemView);
        this.imageView = imageView;
        this.titleTextView = titleTextView;
        this.descTextView = descTextView;
        this.optionMenuBtn = optionMenuBtn;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getDescTextView() {
        return descTextView;
    }

    public ImageButton getOptionMenuBtn() {
        return optionMenuBtn;
    }
}
