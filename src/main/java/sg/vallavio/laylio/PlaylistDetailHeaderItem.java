/*
 * Carries the title, description and image URL for the top of a playlist detail list and binds
 * them into a header view holder. Binding loads the image with Picasso at a larger square size
 * than content rows and sets both text views.
 */
package sg.vallavio.laylio;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.net.URL;

public class PlaylistDetailHeaderItem implements PlaylistItemType{

    private String title;
    private String desc;
    private URL imageUrl;

    public PlaylistDetailHeaderItem(String title, String desc, URL imageUrl) {
        this.title = title;
        this.desc = desc;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public URL getImageUrl() {
        return imageUrl;
    }

    public String getImageUrlString() {
        // Yields null rather than throwing when no image URL was given; that null is what is
        // handed to Picasso in handleViewHolder.
        return imageUrl == null ? null : imageUrl.toString();
    }

    @Override
    public int getItemType() {
        return PlaylistItemType.TYPE_HEADER;
    }

    @Override
    public void handleViewHolder(Context context, PlaylistItemViewHolder viewHolder) {
        // The cast only holds for holders the adapter built for TYPE_HEADER.
        PlaylistDetailHeaderItemViewHolder headerItemViewHolder = (PlaylistDetailHeaderItemViewHolder) viewHolder;
        // Uses the big square size resource, unlike content rows, which use the small one.
        int imgSize = context.getResources().getInteger(R.integer.resized_square_img_big_dp);
        Picasso.with(context).load(getImageUrlString()).resize(imgSize, imgSize).placeholder(R.drawable.generic_img_podcast).into(headerItemViewHolder.getImageView());
        headerItemViewHolder.getTitleTextView().setText(title);
        headerItemViewHolder.getDescTextView().setText(desc);
    }
}
