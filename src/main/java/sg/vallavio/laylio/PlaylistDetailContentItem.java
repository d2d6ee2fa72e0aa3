/*
 * Models one playlist entry row in the detail list and draws it into a content-item view holder
 * when the adapter binds it. Binding loads the entry's image with Picasso, sets the title, swaps
 * the image for an animated equalizer while the entry is playing, and shows one download indicator
 * chosen by the download sign. Because holders are recycled, every branch sets the visibility of
 * each view it touches instead of relying on defaults.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.view.View;

import com.squareup.picasso.Picasso;

import sg.vallavio.Tuple2;
import sg.vallavio.config.playlists.PlaylistItem;

public class PlaylistDetailContentItem implements PlaylistItemType{

    /**
     * The adapter forwards A as the playlist id and B as the entry in click events; B is also the
     * entry drawn here.
     */
    private Tuple2<String, PlaylistItem> playlistItemTuple;
    private boolean isPlaying;
    private DownloadSign sign;

    public PlaylistDetailContentItem(Tuple2<String, PlaylistItem> playlistItemTuple, boolean isPlaying, DownloadSign sign) {
        this.playlistItemTuple = playlistItemTuple;
        this.isPlaying = isPlaying;
        this.sign = sign;
    }

    public Tuple2<String, PlaylistItem> getPlaylistItemTuple() {
        return playlistItemTuple;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public DownloadSign getDownloadSign() {
        return sign;
    }

    @Override
    public int getItemType() {
        return PlaylistItemType.TYPE_CONTENT_ITEM;
    }

    @Override
    public void handleViewHolder(Context context, PlaylistItemViewHolder viewHolder) {
        // The cast only holds for holders the adapter built for TYPE_CONTENT_ITEM; any other
        // holder type throws ClassCastException.
        PlaylistDetailContentItemViewHolder contentItemViewHolder = (PlaylistDetailContentItemViewHolder) viewHolder;

        PlaylistItem playlistItem = playlistItemTuple.getB();
        // The one integer resource is used for both width and height, so the row image is resized
        // to a square; the header uses a larger resource.
        int imgSize = context.getResources().getInteger(R.integer.resized_square_img_small_dp);
        Picasso.with(context).load(playlistItem.getImageUrlString()).resize(imgSize, imgSize).placeholder(R.drawable.generic_img_podcast).into(contentItemViewHolder.getImageView());

        contentItemViewHolder.getTitleTextView().setText(playlistItem.getTitle());

        // Both branches set both views, since a recycled holder may still show the equalizer or
        // the image from an earlier row.
        if (isPlaying) {
            contentItemViewHolder.getImageView().setVisibility(View.GONE);
            contentItemViewHolder.getEqualizerView().setVisibility(View.VISIBLE);
            contentItemViewHolder.getEqualizerView().animateBars();
        } else {
            contentItemViewHolder.getEqualizerView().setVisibility(View.GONE);
            contentItemViewHolder.getImageView().setVisibility(View.VISIBLE);
            // Bars are stopped as well as hidden so a recycled holder does not keep animating an
            // invisible equalizer.
            contentItemViewHolder.getEqualizerView().stopBars();
        }

        // Any sign other than NOT_DOWNLOAD or IN_PROGRESS, null included, falls to the last branch
        // and shows the done view.
        if (sign == DownloadSign.NOT_DOWNLOAD) {
            contentItemViewHolder.getDownloadButton().setVisibility(View.VISIBLE);
            contentItemViewHolder.getDownloadInProgressView().setVisibility(View.GONE);
            contentItemViewHolder.getDownloadDoneView().setVisibility(View.GONE);
            contentItemViewHolder.getDownloadingProgressBar().setVisibility(View.GONE);
        } else if (sign == DownloadSign.IN_PROGRESS){
            contentItemViewHolder.getDownloadButton().setVisibility(View.GONE);
            contentItemViewHolder.getDownloadInProgressView().setVisibility(View.VISIBLE);
            contentItemViewHolder.getDownloadDoneView().setVisibility(View.GONE);
            contentItemViewHolder.getDownloadingProgressBar().setVisibility(View.VISIBLE);
        } else {
            contentItemViewHolder.getDownloadButton().setVisibility(View.GONE);
            contentItemViewHolder.getDownloadInProgressView().setVisibility(View.GONE);
            contentItemViewHolder.getDownloadDoneView().setVisibility(View.VISIBLE);
            contentItemViewHolder.getDownloadingProgressBar().setVisibility(View.GONE);
        }



    }

}
