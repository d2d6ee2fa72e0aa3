package sg.vallavio.laylio.listdraghelper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import sg.vallavio.laylio.playqueue.PlayQueueAdapter;

/**
 * Drags rows in any direction of the grid and removes a row swiped sideways. Drags start only from
 * the row's drag handle, so a long press does not start one.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final PlayQueueAdapter adapter;

    public ItemTouchHelperCallback(PlayQueueAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // All four drag directions are allowed, so rows can move across a grid as well as along a
        // list.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // START and END follow the layout direction, so swiping works the same in right-to-left
        // layouts.
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Called on each step of a drag. Returning true tells ItemTouchHelper that the move was
        // applied.
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
