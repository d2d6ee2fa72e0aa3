package sg.vallavio.laylio.contentlist;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Common base so one adapter can hold the holders of every content list row type.
 */
public abstract class ContentListItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Subclasses hold the views that their row type fills.
     */
    public ContentListItemViewHolder(View itemView) {
        super(itemView);
    }
}
