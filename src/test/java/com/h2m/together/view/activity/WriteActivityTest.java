/*
 * Exercises the post editor. Text, link, image and GIF blocks are added through their editor
 * screens, a tag is picked from earlier tags, and the post is saved and read back in the feed. The
 * two helpers perform one text-editor round trip and read a block back from the editor list's
 * adapter. Other tests check the save's title and length checks, paging of the tag list, a GIF
 * pick that returns no picture, and that a sideways drag neither moves nor removes a block.
 */
package com.h2m.together.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.AppTest;
import com.h2m.together.Host;
import com.h2m.together.R;
import com.h2m.together.container.list.EditorAdapter;
import com.h2m.together.model.Common.MediaData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing a post with its editor screens, a tag picked among them, saved to the feed. */
public class WriteActivityTest extends AppTest {

    /** Adds a text block through EditorTextActivity, tapping the option buttons given. */
    private static void addText(WriteActivity write, String words, int... options) {
        click(write, R.id.btnWriteText);
        EditorTextActivity editor = follow(write, EditorTextActivity.class);
        ((TextView) editor.findViewById(R.id.editText)).setText(words);
        // Buttons are tapped in the order given, and an id passed twice is tapped twice.
        for (int option : options) {
            click(editor, option);
        }
        click(editor, R.id.btnConfirm);
        // The confirmed editor is closed back onto the write screen before anything else is added.
        back(write, editor);
    }

    private static MediaData block(WriteActivity write, int i) {
        // Reads the block at index i straight from the editor list's adapter; index 0 is the first
        // block added.
        return ((EditorAdapter) ((RecyclerView) write.findViewById(R.id.editList)).getAdapter()).getItem(i);
    }

    @Test
    public void twoTextBlocksAndATagAreSavedAtTheTopOfTheFeed() throws Exception {
        User me = user("Write");
        post(me, "Older", "", block(0, "an older post", "14_1000_3_0"));
        login(me);
        MainActivity main = feed(1);
        click(main, R.id.btnAdd);
        WriteActivity write = follow(main, WriteActivity.class);

        ((TextView) write.findViewById(R.id.editTitle)).setText("Picnic");
        addText(write, "Sandwiches", R.id.btnSize, R.id.btnColor, R.id.btnSelectBlue, R.id.btnSort);
        addText(write, "and lemonade", R.id.btnSort, R.id.btnSort, R.id.btnFont);
        // Each block keeps its own options string, so the taps on the first block do not carry
        // over into the second.
        assertEquals("18_2000_1_0", block(write, 0).options);
        assertEquals("14_1000_5_1", block(write, 1).options);
        click(write, R.id.textTag);
        EditorTagActivity tag = follow(write, EditorTagActivity.class);
        ((TextView) tag.findViewById(R.id.editTag)).setText("park");
        click(tag, R.id.btnConfirm);
        back(write, tag);
        assertEquals("park", text(write, R.id.textTag));

        saveAndConfirm(write);
        assertEquals(write.getString(R.string.write_complete), toast());

        back(main, write);
        RecyclerView list = main.findViewById(R.id.listPost);
        // The older post plus the new one; the new post comes first in the feed.
        runUntil(() -> list.getAdapter().getItemCount() == 2);
        TextView first = row(list, 0).findViewById(R.id.textContents);
        assertEquals("Picnic", text(row(list, 0), R.id.textTitle));
        assertEquals("Sandwiches", first.getText().toString());
        // Masking with HORIZONTAL_GRAVITY_MASK drops the vertical bits, so only the horizontal
        // centering of the first block's text is compared.
        assertEquals(Gravity.CENTER_HORIZONTAL, first.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals("# park", text(row(list, 0), R.id.textTag));
    }

    @Test
    public void linkAndCroppedPhotoBecomeBlocks() throws Exception {
        User me = user("Media");
        login(me);
        WriteActivity write = start(WriteActivity.class);

        String site = Host.server().url().substring("http://".length());
        click(write, R.id.btnWriteLink);
        EditorLinkActivity link = follow(write, EditorLinkActivity.class);
        ((TextView) link.findViewById(R.id.editLink)).setText(site + "our-trip");
        click(link, R.id.btnCheck);
        click(link, R.id.btnConfirm);
        back(write, link);
        // A link block has type 2, and the photo block below has type 1.
        assertEquals(2, block(write, 0).type);
        assertEquals("http://" + site + "our-trip", block(write, 0).contents);

        click(write, R.id.btnWriteImage);
        // A 1600 by 1200 picture goes through the pick-and-crop flow; the stored photo comes back
        // 1024 pixels wide.
        pickAndCrop(write, 1600, 1200);
        RecyclerView blocks = write.findViewById(R.id.editList);
        runUntil(() -> blocks.getAdapter().getItemCount() == 2);

        MediaData photo = block(write, 1);
        assertEquals(1, photo.type);
        assertTrue(photo.contents, photo.contents.contains(write.getString(R.string.app_url_label)));
        // The stored photo's URL is fetched and decoded to read its width; try-with-resources
        // closes the stream.
        try (InputStream in = new URL(photo.contents).openStream()) {
            assertEquals(1024, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void saveRefusesAnEmptyTitleAndTextUnderFiveCharacters() throws Exception {
        login(user("Short"));
        WriteActivity write = start(WriteActivity.class);
        // abcd is four characters, one under the five the save requires.
        addText(write, "abcd");
        click(write, R.id.btnSave);
        // With no title, the title warning comes first and the text length is not reported yet.
        assertEquals(write.getString(R.string.write_title), toast());

        ((TextView) write.findViewById(R.id.editTitle)).setText("Tiny");
        click(write, R.id.btnSave);
        assertEquals(write.getString(R.string.write_warn_contents2), toast());
        // Neither refused save starts another screen.
        assertNull(shadowOf(write).getNextStartedActivity());
    }

    @Test
    public void tagListFillsTheTagOfThePost() throws Exception {
        User me = user("Tags");
        // trip is used twice and home once, so trip heads a list of two tags.
        post(me, "a", "trip", block(0, "first trip", "14_1000_3_0"));
        post(me, "b", "trip", block(0, "second trip", "14_1000_3_0"));
        post(me, "c", "home", block(0, "at home", "14_1000_3_0"));
        login(me);
        WriteActivity write = start(WriteActivity.class);
        click(write, R.id.textTag);
        EditorTagActivity tags = follow(write, EditorTagActivity.class);
        RecyclerView list = tags.findViewById(R.id.listTag);
        runUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("trip", text(row(list, 0), R.id.textTag));

        // Tapping the second row, home, copies it into the tag field before confirming.
        row(list, 1).performClick();
        assertEquals("home", text(tags, R.id.editTag));
        click(tags, R.id.btnConfirm);
        // The picked tag reaches the write screen in the result intent under POPUP_TAG_VALUE.
        assertEquals("home", shadowOf(tags).getResultIntent().getStringExtra(EditorTagActivity.POPUP_TAG_VALUE));
        back(write, tags);
        assertEquals("home", text(write, R.id.textTag));
    }

    @Test
    public void tagListLoadsItsNextPageAfterTheFirst() throws Exception {
        User me = user("TagPages");
        // 25 posts, each with its own tag, t10 to t34.
        for (int i = 10; i < 35; i++) {
            post(me, "p" + i, "t" + i, block(0, "words " + i, "14_1000_3_0"));
        }
        login(me);
        EditorTagActivity tags = start(EditorTagActivity.class);
        RecyclerView list = tags.findViewById(R.id.listTag);
        runUntil(() -> list.getAdapter().getItemCount() == 20);
        // Scrolling to row 19, the last of the first page of 20, pulls in the remaining five.
        list.smoothScrollToPosition(19);
        runUntil(() -> list.getAdapter().getItemCount() == 25);
        assertEquals("t10", tags.tagListAdapter.getItem(0).tag);
        assertEquals("t34", tags.tagListAdapter.getItem(24).tag);
    }

    @Test
    public void gifPickerAnsweringWithNoPictureIsReported() throws Exception {
        login(user("NoGif"));
        WriteActivity write = start(WriteActivity.class);
        click(write, R.id.btnWriteGif);
        // An OK result with an empty intent carries no picture data.
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(write.getString(R.string.write_fail_upload_photo), toast());
        // A failed pick is reported only by the toast; no dialog is opened.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aBlockDraggedSidewaysStaysInPlace() throws Exception {
        login(user("Swipe"));
        WriteActivity write = start(WriteActivity.class);
        addText(write, "Sandwiches");
        RecyclerView list = write.findViewById(R.id.editList);
        View row = row(list, 0);
        // The vertical middle of the first row, so every event lands on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Moves reach x 300, 600 and 900, a drag of 800 pixels from the press at 100, stamped 30,
        // 60 and 90 ms after it.
        for (int x = 300; x <= 900; x += 300) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + x / 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Drawing the list once runs its item decorations, where a swipe helper would set the
        // row's translation, so a zero afterwards means the row did not follow the drag.
        list.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(0f, row.getTranslationX(), 0f);
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 900, y, 0));
        // After the release the single block is still there.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
