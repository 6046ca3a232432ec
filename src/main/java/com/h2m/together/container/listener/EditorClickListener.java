/*
 * Callbacks for clicking or deleting an editor item, given its position and view.
 */
package com.h2m.together.container.listener;

import android.view.View;

public interface EditorClickListener {
    void onItemClick(int position, View view);
    void onItemDelete(int position, View view);
}
