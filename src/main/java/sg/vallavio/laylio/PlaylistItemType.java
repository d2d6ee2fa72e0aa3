/*
 * Contract each list entry fulfils: report a view type constant and draw into its holder.
 */
package sg.vallavio.laylio;

import android.content.Context;

interface PlaylistItemType {
    int TYPE_HEADER = 1;
    int TYPE_CONTENT_ITEM = 2;
    int TYPE_SIDE_IMAGED_CONTENT_ITEM = 4;

    int getItemType();

    void handleViewHolder(Context context, PlaylistItemViewHolder viewHolder);
}
