/*
 * Walks the lock-screen photo list from the main screen: it adds a photo through the photo writer,
 * opens it in the viewer, and deletes it through the viewer's popup menu, waiting on the list's
 * adapter after each return.
 */
package com.h2m.together.view.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.AppTest;
import com.h2m.together.R;
import com.h2m.together.view.popup.PopupMenu;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Lock-screen photos are listed, added, viewed and deleted. */
public class LockscreenControlActivityTest extends AppTest {

    @Test
    public void addsViewsAndDeletesAPhoto() throws Exception {
        User me = user("Lock");
        login(me);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.layoutLockscreen);
        LockscreenControlActivity lockscreen = follow(main, LockscreenControlActivity.class);
        RecyclerView list = lockscreen.findViewById(R.id.listPhoto);

        click(lockscreen, R.id.btnAdd);
        WritePhotoActivity write = follow(lockscreen, WritePhotoActivity.class);
        RecyclerView edit = write.findViewById(R.id.editList);
        // On a device the laid-out window gets focus; the crop takes its aspect from the list then.
        write.onWindowFocusChanged(true);
        // Tapping the guide starts the pick, which has to come after the focus call above so the
        // crop knows its aspect.
        click(write, R.id.textGuide);
        // The picked picture is 60 by 40 pixels.
        pickAndCrop(write, 60, 40);
        runUntil(() -> edit.getAdapter().getItemCount() == 1);
        // Saving and confirming stores the photo; the lock-screen list gains its row only after
        // the writer has returned.
        saveAndConfirm(write);
        back(lockscreen, write);
        runUntil(() -> list.getAdapter().getItemCount() == 1);

        row(list, 0).performClick();
        PhotoActivity photo = follow(lockscreen, PhotoActivity.class);
        assertTrue(photo.findViewById(R.id.btnMenu).isShown());
        click(photo, R.id.btnMenu);
        PopupMenu menu = follow(photo, PopupMenu.class);
        click(menu, R.id.btnDelete);
        back(photo, menu);
        back(lockscreen, photo);
        // The row disappears only after the viewer returns to the list, and the delete-complete
        // toast goes with it.
        runUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(string(R.string.popup_post_menu_delete_complete), toast());
    }
}
