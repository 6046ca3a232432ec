/*
 * Callback for a tap on a main list item, given its position and view.
 */
package com.h2m.together.container.listener;

import android.view.View;

public interface MainListClickListener {
    void onItemClick(int position, View view);
}
