/*
 * Callback that starts a drag of an editor row, given its EditorViewHolder.
 */
package com.h2m.together.container.listener;

import com.h2m.together.container.list.EditorViewHolder;

public interface EditorDragListener {
    void onStartDrag(EditorViewHolder viewHolder);
}
