/*
 * Only passes references: the adapter's onBindViewHolder sets the text, image, visibility and
 * listeners on these views each time the holder is reused for another row, so no row state is kept
 * here.
 */
package sg.vallavio.laylio.playqueue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

/**
 * Holds the play queue row's child views, looked up once by the adapter when the holder is
 * created.
 */
public class PlayQueueItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * The image and the equalizer take each other's place: the equalizer is shown instead of the
     * image on the current item's row while the player plays.
     */
    private ImageView imageView;
    private EqualizerView equalizerView;
    private TextView titleLbl;
    /**
     * Touching this handle is what starts a drag, because ItemTouchHelperCallback turns long-press
     * dragging off.
     */
    private ImageView dragHandle;
    /**
     * At most one of these three is visible at a time, chosen by the row's download sign: the
     * button when not downloaded, the progress bar while in progress, the done image once
     * downloaded.
     */
    private ImageButton downloadButton;
    private ProgressBar downloadingProgressBar;
    private ImageView downloadDoneView;

    public PlayQueueItemViewHolder(View itemView, ImageView imageView, EqualizerView equalizerView,
                                   TextView titleLbl, ImageView dragHandle, ImageButton downloadButton,
                                   ProgressBar downloadingProgressBar, ImageView downloadDoneView) {
        super(itemView);
        this.imageView = imageView;
        this.equalizerView = equalizerView;
        this.titleLbl = titleLbl;
        this.dragHandle = dragHandle;
        this.downloadButton = downloadButton;
        this.downloadingProgressBar = downloadingProgressBar;
        this.downloadDoneView = downloadDoneView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public EqualizerView getEqualizerView() {
        return equalizerView;
    }

    public TextView getTitleLbl() {
        return titleLbl;
    }

    public ImageView getDragHandle() {
        return dragHandle;
    }

    public ImageButton getDownloadButton() {
        return downloadButton;
    }

    public ProgressBar getDownloadingProgressBar() {
        return downloadingProgressBar;
    }

    public ImageView getDownloadDoneView() {
        return downloadDoneView;
    }
}
