package sg.vallavio.laylio.listdraghelper;

import android.support.v7.widget.RecyclerView;

/**
 * Told when a row's drag handle is touched, so the row can be handed to the ItemTouchHelper.
 */
public interface OnStartDragListener {

    /**
     * Called on each touch down on a row's drag handle.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
