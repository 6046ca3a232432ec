/*
 * Lets the user reorder editor rows by dragging them up or down through an ItemTouchHelper,
 * handing each step to an OnItemMoveListener. onMove passes the source and target adapter
 * positions to the listener on every step. It then always returns true, so ItemTouchHelper treats
 * the move as done whatever boolean the listener returns.
 */
package com.h2m.together.container.listener;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class EditorTouchHelperCallback extends ItemTouchHelper.Callback {
    private final OnItemMoveListener mItemMoveListener;

    public EditorTouchHelperCallback(OnItemMoveListener listener) {
        mItemMoveListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Rows are not swiped: onSwiped has nothing to remove, so a swiped row would leave a gap.
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        mItemMoveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    public interface OnItemMoveListener {
        /**
         * onMove ignores this result.
         */
        boolean onItemMove(int fromPosition, int toPosition);
    }
}
