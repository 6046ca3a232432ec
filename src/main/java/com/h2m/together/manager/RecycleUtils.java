package com.h2m.together.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases the views of a finished screen, called from onDestroy with the window's decor view.
 */
public class RecycleUtils {

    /**
     * Walks the tree under root, clearing backgrounds and image drawables and removing the children
     * of every ViewGroup except AdapterViews, which do not allow it. Bitmaps are only let go, never
     * recycled, because Glide and Picasso share them between screens. A null root or a tree walked
     * before is left as it is.
     */
    public static void recursiveRecycle(View root) {
        if (root == null) {
            return;
        }
        root.setBackground(null);
        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle(group.getChildAt(i));
            }
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }
}
