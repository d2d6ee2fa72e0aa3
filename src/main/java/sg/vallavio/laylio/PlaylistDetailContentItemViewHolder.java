/*
 * Keeps direct references to the subviews of one content row so binding code and click wiring can
 * reach them without searching the layout again. The adapter looks the views up once when it
 * creates the holder. A second constructor builds the same holder with no menu button, storing
 * null in that slot.
 */
package sg.vallavio.laylio;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

/**
 * Holder for TYPE_CONTENT_ITEM rows; PlaylistDetailContentItem casts to it when binding.
 */
public class PlaylistDetailContentItemViewHolder extends PlaylistItemViewHolder {

    private ImageView imageView;
    private EqualizerView equalizerView;
    private TextView lbl_title;
    private ImageButton menuButton;
    private ImageButton downloadButton;
    private ImageView downloadInProgressView;
    private ImageView downloadDoneView;
    private ProgressBar downloadingProgressBar;


    public PlaylistDetailContentItemViewHolder(View itemView
            , ImageView imageView
            , EqualizerView equalizerView
            , TextView lbl_title
            , ImageButton menuButton
            , ImageButton downloadButton
            , ImageView downloadInProgressView
            , ImageView downloadDoneView
            , ProgressBar downloadingProgressBar
    ) {
        // The view given here becomes the holder's itemView; the adapter passes the ripple wrapper
        // around the inflated layout, so item clicks land on that wrapper.
        super(itemView);
        this.imageView = imageView;
        this.equalizerView = equalizerView;
        this.lbl_title = lbl_title;
        this.menuButton = menuButton;
        this.downloadButton = downloadButton;
        this.downloadInProgressView = downloadInProgressView;
        this.downloadDoneView = downloadDoneView;
        this.downloadingProgressBar = downloadingProgressBar;
    }

    /**
     * Same as the full constructor but with menuButton set to null, so getMenuButton returns null
     * for holders built this way.
     */
    public PlaylistDetailContentItemViewHolder(View itemView
            , ImageView imageView
            , EqualizerView equalizerView
            , TextView lbl_title
            , ImageButton downloadButton
            , ImageView downloadInProgressView
            , ImageView downloadDoneView
            , ProgressBar downloadingProgressBar
    ) {
        this(itemView, imageView, equalizerView, lbl_title, null, downloadButton, downloadInProgressView
                , downloadDoneView
                , downloadingProgressBar);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public EqualizerView getEqualizerView() {
        return equalizerView;
    }

    public TextView getTitleTextView() {
        return lbl_title;
    }

    /**
     * Returns null when the holder came from the constructor without a menu button.
     */
    public ImageButton getMenuButton() {
        return menuButton;
    }

    public ImageButton getDownloadButton() {
        return downloadButton;
    }

    public ImageView getDownloadInProgressView() {
        return downloadInProgressView;
    }

    public ImageView getDownloadDoneView() {
        return downloadDoneView;
    }

    public ProgressBar getDownloadingProgressBar() {
        return downloadingProgressBar;
    }
}
