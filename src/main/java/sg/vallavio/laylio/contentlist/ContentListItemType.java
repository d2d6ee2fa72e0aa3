package sg.vallavio.laylio.contentlist;

import android.content.Context;

/**
 * A row of a content list; its type serves as the RecyclerView view type, and it fills the holder
 * the adapter made for that type.
 */
public interface ContentListItemType {

    int getItemType();

    /**
     * The holder is the one the adapter made for getItemType.
     */
    void handleViewHolder(Context context, ContentListItemViewHolder viewHolder);
}
