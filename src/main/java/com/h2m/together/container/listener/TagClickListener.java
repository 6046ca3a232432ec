/*
 * Callback for a tap on a tag, given its position and the tapped view.
 */
package com.h2m.together.container.listener;

import android.view.View;

public interface TagClickListener {
    void onItemClick(int position, View view);
}
