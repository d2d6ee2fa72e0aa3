package sg.vallavio.laylio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The abstract ViewHolder Pattern class for {@link RecyclerViewItem}
 */
public abstract class RecyclerViewHolder extends RecyclerView.ViewHolder {
    public RecyclerViewHolder(View v) {
        super(v);
    }

    /**
     * Binds the item's data to the held views.
     *
     * @param holdingItem the RecyclerViewItem.
     * @param context the context.
     */
    public abstract void bindData(RecyclerViewItem holdingItem, Context context);
}
