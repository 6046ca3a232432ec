package com.h2m.together.view.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.AppTest;
import com.h2m.together.R;
import com.h2m.together.view.popup.PopupMenu;
import com.h2m.together.view.popup.PopupSelection;

import org.junit.Test;

import static com.h2m.together.view.activity.SettingActivityTest.answer;
import static com.h2m.together.view.activity.SettingActivityTest.next;
import static com.h2m.together.view.activity.SettingActivityTest.pickAndCrop;
import static com.h2m.together.view.activity.SettingActivityTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 30: lock-screen photos are listed, added, viewed and deleted. */
public class LockscreenControlActivityTest extends AppTest {

    @Test
    public void addsViewsAndDeletesAPhoto() throws Exception {
        User me = user("Lock");
        login(me);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.layoutLockscreen);
        LockscreenControlActivity lockscreen = next(main, LockscreenControlActivity.class);
        RecyclerView list = lockscreen.findViewById(R.id.listPhoto);

        click(lockscreen, R.id.btnAdd);
        WritePhotoActivity write = next(lockscreen, WritePhotoActivity.class);
        RecyclerView edit = write.findViewById(R.id.editList);
        // On a device the laid-out window gets focus; the crop takes its aspect from the list then.
        write.onWindowFocusChanged(true);
        click(write, R.id.textGuide);
        pickAndCrop(write);
        runUntil(() -> edit.getAdapter().getItemCount() == 1);
        click(write, R.id.btnSave);
        PopupSelection confirm = next(write, PopupSelection.class);
        click(confirm, R.id.btnPopupFirst);
        answer(write, confirm);
        runUntil(write::isFinishing);
        answer(lockscreen, write);
        runUntil(() -> list.getAdapter().getItemCount() == 1);

        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PhotoActivity photo = next(lockscreen, PhotoActivity.class);
        assertTrue(photo.findViewById(R.id.btnMenu).isShown());
        click(photo, R.id.btnMenu);
        PopupMenu menu = next(photo, PopupMenu.class);
        click(menu, R.id.btnDelete);
        answer(photo, menu);
        answer(lockscreen, photo);
        runUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(string(R.string.popup_post_menu_delete_complete), toast());
    }
}
