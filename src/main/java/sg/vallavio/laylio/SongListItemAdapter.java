/*
 * Feeds SongListItem rows to a RecyclerView. The row layout and the ids of its number, title,
 * artist and image views are passed to the constructor, so the same adapter can serve different
 * row layouts. SongItemViewHolder looks those views up once per inflated row, and onBindViewHolder
 * fills them for a position. The list passed in is kept and later refilled in place by setItems,
 * so it must support clear and addAll. Binding, counting and replacing items are all synchronized
 * on the adapter.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class SongListItemAdapter extends RecyclerView.Adapter<SongListItemAdapter.SongItemViewHolder> {

    private final Context context;
    // Do not allow the property updates from outside. Use a setter method instead
    private final List<SongListItem> items;
    private final int mainLayoutId;
    private final int titleViewId;
    private final int artistViewId;
    private final int imageViewId;
    private final int songNumberId;

    public SongListItemAdapter(final Context context, final List<SongListItem> items,
                               final int mainLayoutId, final int songNumberId,
                               final int titleViewId, final int artistViewId, final int imageViewId) {
        this.context = context;
        this.items = items;
        this.mainLayoutId = mainLayoutId;
        this.titleViewId = titleViewId;
        this.artistViewId = artistViewId;
        this.imageViewId = imageViewId;
        this.songNumberId = songNumberId;
    }

    @Override
    public SongItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(mainLayoutId, parent, false);
        return new SongItemViewHolder(v);
    }

    @Override
    public synchronized void onBindViewHolder(SongItemViewHolder songItemViewHolder, int i) {
        songItemViewHolder.getSongNumber().setBackgroundColor(context.getResources().getColor(R.color.BlackTransluscent));
        String imageString = items.get(i).getImageString();
        if (imageString == null) {
            imageString = items.get(i).getDefaultImageString();
        }
            Picasso.with(context).load(imageString).placeholder(R.drawable.generic_img_image).fit().centerCrop().into(songItemViewHolder.getImage());
        songItemViewHolder.getTitle().setText(items.get(i).getTitle());
        songItemViewHolder.getArtist().setText(items.get(i).getArtist());
        songItemViewHolder.getSongNumber().setText((i + 1) + ".");
    }

    @Override
    public synchronized int getItemCount() {
        return items.size();
    }

    /**
     * Clears and refills the same list object instead of swapping the reference, then redraws all
     * rows.
     */
    public synchronized void setItems(final List<SongListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * Inner and not static, so it can read the view ids stored on the adapter.
     */
    public class SongItemViewHolder extends RecyclerView.ViewHolder {

        private TextView songNumber;
        private TextView title;
        private TextView artist;
        private ImageView image;

        public SongItemViewHolder(View itemView) {
            super(itemView);
            songNumber = (TextView) itemView.findViewById(songNumberId);
            title = (TextView) itemView.findViewById(titleViewId);
            artist = (TextView) itemView.findViewById(artistViewId);
            image = (ImageView) itemView.findViewById(imageViewId);
        }

        public TextView getArtist() {
            return artist;
        }

        public TextView getTitle() {
            return title;
        }

        public ImageView getImage() {
            return image;
        }

        public TextView getSongNumber() {
            return songNumber;
        }
    }
}
