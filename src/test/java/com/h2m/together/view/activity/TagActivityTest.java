/*
 * Tests the tag feed and the tag side menu against posts seeded through the AppTest helpers: which
 * posts a tag or keyword brings back, in what order, and how each list loads its next page. Each
 * test seeds posts, signs in, and opens a screen either directly with an intent or through the
 * feed. It then waits with runUntil for the asynchronous loads before asserting on adapter counts
 * and rows.
 */
package com.h2m.together.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.AppTest;
import com.h2m.together.R;
import com.h2m.together.container.list.TagSideListAdapter;
import com.h2m.together.view.popup.PopupTagSideMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tag side menu opens the feed of the picked tag. */
public class TagActivityTest extends AppTest {

    @Test
    public void tagSideMenuOpensThatTagsPostsOnly() throws Exception {
        User me = user("Tags");
        post(me, "sea", "trip", block(0, "waves all day", "14_1000_3_0"));
        post(me, "lunch", "food", block(0, "noodles again", "14_1000_3_0"));
        post(me, "hills", "trip", block(0, "a long walk", "14_1000_3_0"));
        login(me);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.btnTag);
        PopupTagSideMenu menu = follow(main, PopupTagSideMenu.class);
        RecyclerView tags = menu.findViewById(R.id.listTag);
        // Three posts carry only two distinct tags, so the list settles at two rows.
        runUntil(() -> tags.getAdapter().getItemCount() == 2);
        // The most used tag comes first.
        assertEquals("trip", text(row(tags, 0), R.id.textTag));
        row(tags, 0).performClick();
        // The menu has to be finishing before back() returns to the feed, whose next started
        // activity is then the tag screen.
        runUntil(menu::isFinishing);
        back(main, menu);

        TagActivity tag = follow(main, TagActivity.class);
        runUntil(() -> tag.listAdapter.getItemCount() == 2);
        // Only the two posts tagged trip appear, newest first: hills was posted after sea, and
        // lunch is left out.
        assertEquals("hills", tag.listAdapter.getItem(0).title);
        assertEquals("sea", tag.listAdapter.getItem(1).title);
        assertEquals("# trip", tag.textTitle.getText().toString());
    }

    @Test
    public void aKeywordWithNoMatchShowsTheGuide() throws Exception {
        User me = user("NoMatch");
        post(me, "sea", "trip", block(0, "waves all day", "14_1000_3_0"));
        login(me);
        Intent search = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class)
                .putExtra("TagKeyword", "mountain").putExtra("SearchLike", 2).putExtra("SelectedUser", (int) me.id);
        TagActivity tag = start(TagActivity.class, search);
        runUntil(() -> tag.textGuide.getVisibility() == View.VISIBLE);
        assertEquals(0, tag.listAdapter.getItemCount());
        // Nothing changed here, so the feed is not reloaded on return.
        click(tag, R.id.btnBack);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tag).getResultCode());
    }

    @Test
    public void stoppingAtTheEndTwiceLoadsTheNextPageOnce() throws Exception {
        User me = user("TagMore");
        for (int i = 1; i <= 12; i++) {
            post(me, "p" + i, "trip", block(0, "text " + i, "14_1000_3_0"));
        }
        login(me);
        Intent search = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class)
                .putExtra("TagKeyword", "trip").putExtra("SearchLike", 0).putExtra("SelectedUser", (int) me.id);
        TagActivity tag = start(TagActivity.class, search);
        // Twelve trip posts give a first page of ten rows.
        runUntil(() -> tag.listAdapter.getItemCount() == 10);
        // The user stops at the end twice before the first page request is answered.
        stopAtTheEndTwice(tag.listPost, () -> tag.load_flag == 2, () -> tag.listAdapter.getItemCount() >= 12);
        // Exactly twelve rows shows that the second page was added only once; p1, the oldest post,
        // closes the newest-first list at index 11.
        assertEquals(12, tag.listAdapter.getItemCount());
        assertEquals("p1", tag.listAdapter.getItem(11).title);
    }

    @Test
    public void tagSideMenuLoadsItsNextPageAfterTheFirst() throws Exception {
        User me = user("TagPages");
        // Starting at 10 gives 25 posts, each with its own tag, t10 to t34, all with two-digit
        // numbers.
        for (int i = 10; i < 35; i++) {
            post(me, "p" + i, "t" + i, block(0, "words " + i, "14_1000_3_0"));
        }
        login(me);
        PopupTagSideMenu menu = start(PopupTagSideMenu.class);
        RecyclerView tags = menu.findViewById(R.id.listTag);
        runUntil(() -> tags.getAdapter().getItemCount() == 20);
        // The first page holds 20 tags; scrolling to its last row asks for the next page, which
        // brings the remaining 5.
        tags.smoothScrollToPosition(19);
        runUntil(() -> tags.getAdapter().getItemCount() == 25);
        TagSideListAdapter adapter = (TagSideListAdapter) tags.getAdapter();
        // With every tag used once, the list runs from t10 at the top to t34 at the bottom.
        assertEquals("t10", adapter.getItem(0).tag);
        assertEquals("t34", adapter.getItem(24).tag);
    }
}
