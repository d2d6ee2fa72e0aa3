/*
 * Common base type so the adapter can hold header and content holders together.
 */
package sg.vallavio.laylio;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class PlaylistItemViewHolder extends RecyclerView.ViewHolder {
    public PlaylistItemViewHolder(View itemView) {
        super(itemView);
    }
}
