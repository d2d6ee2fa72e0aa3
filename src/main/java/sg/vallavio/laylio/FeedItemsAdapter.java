/*
 * ArrayAdapter for a ListView of feed items, each row showing a title, a description and an
 * optional image from the feed_items_cardview layout. A row is inflated only when no convertView
 * is supplied. Its child views are cached in a holder stored as the view's tag, so the lookups run
 * once per inflated row. The constructor starts with an empty list, and items are added through
 * the inherited ArrayAdapter methods.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class FeedItemsAdapter extends ArrayAdapter<FeedListItem> {

    public FeedItemsAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row creation.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedListItem item = getItem(position);
        FeedItemsViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.feed_items_cardview, parent, false);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.feed_items_view_image);
            TextView titleView = (TextView) convertView.findViewById(R.id.lbl_feed_item_title);
            TextView descriptionView = (TextView) convertView.findViewById(R.id.lbl_feed_item_description);

            holder = new FeedItemsViewHolder(titleView, descriptionView, imageView);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (FeedItemsViewHolder)convertView.getTag();
        }

        holder.getTitleView().setText(item.getTitle());
        holder.getDescriptionView().setText(item.getDescription());
        // The image loads only when the item has a URL, with a placeholder shown meanwhile;
        // otherwise the view is collapsed. Visibility is set in both branches because a recycled
        // row may carry the previous item's state.
        if (item.getImageString() != null) {
            Picasso.with(getContext())
                    .load(item.getImageString())
                    .placeholder(R.drawable.generic_img_image)
                    .into(holder.getImageView());
            holder.getImageView().setVisibility(View.VISIBLE);
        } else {
            holder.getImageView().setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the three child views of one row.
     */
    private class FeedItemsViewHolder {
        private TextView titleView;
        private TextView descriptionView;
        private ImageView imageView;

        public FeedItemsViewHolder(TextView titleView, TextView descriptionView, ImageView imageView) {
            this.titleView = titleView;
            this.descriptionView = descriptionView;
            this.imageView = imageView;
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
    }
}
