/*
 * Callbacks for taps on a comment row's profile, type and menu, each given the row position.
 */
package com.h2m.together.container.listener;

import android.view.View;

public interface CommentClickListener {
    void onItemProfile(int position, int type);
    void onItemType(int position, int type);
    void onItemMenu(int position, View view);
}
