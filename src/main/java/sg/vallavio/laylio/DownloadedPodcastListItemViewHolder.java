/*
 * Holds the child views of one downloaded-podcast row, so the adapter can fill them on each bind
 * without searching the view tree again. The adapter looks the views up once when it creates the
 * row and passes them in. The holder only stores and returns them and has no logic of its own.
 */
package sg.vallavio.laylio;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

public class DownloadedPodcastListItemViewHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private EqualizerView equalizerView;
    private TextView titleLbl;
    private ImageButton removeDownloadedBtn;
    private ImageView downloadInProgressImg;
    private ProgressBar downloadingProgressBar;
    /**
     * The adapter publishes taps on this button together with the button view itself.
     */
    private ImageButton moreActionMenu;

    /**
     * Each view is stored exactly as given. If a layout id is missing, the resulting null only
     * shows up when a bind uses that view.
     */
    public DownloadedPodcastListItemViewHolder(View itemView, ImageView imageView,
                                               EqualizerView equalizerView, TextView titleLbl,
                                               ImageButton removeDownloadedBtn,
                                               ImageView downloadInProgressImg,
                                               ProgressBar downloadingProgressBar,
                                               ImageButton moreActionMenu) {
        // super keeps itemView as the row's root, which the RecyclerView uses for layout and
        // recycling.
        super(itemView);
        this.imageView = imageView;
        this.equalizerView = equalizerView;
        this.titleLbl = titleLbl;
        this.removeDownloadedBtn = removeDownloadedBtn;
        this.downloadInProgressImg = downloadInProgressImg;
        this.downloadingProgressBar = downloadingProgressBar;
        this.moreActionMenu = moreActionMenu;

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

    public ImageView getRemoveDownloadedBtn() {
        return removeDownloadedBtn;
    }

    public ImageView getDownloadInProgressImg() {
        return downloadInProgressImg;
    }

    public ProgressBar getDownloadingProgressBar() {
        return downloadingProgressBar;
    }

    public ImageButton getMoreActionMenu() {
        return moreActionMenu;
    }
}
