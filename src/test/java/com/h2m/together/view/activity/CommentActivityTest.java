/*
 * Exercises the comment screen opened from a post in the feed: paging through comments, the reply
 * tag, sending with an empty box or a dropped call, and deleting one's own comment through the
 * popup menu. talk makes a post and finds its id through the post-list request. comment adds
 * comments directly through Retrofit, using the same session-key scheme as the app. comments signs
 * in, opens the top post and waits until the list shows the expected number of rows. The post
 * field keeps the PostActivity, so a test can return to it and check its comment count.
 */
package com.h2m.together.view.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.AppTest;
import com.h2m.together.Host;
import com.h2m.together.R;
import com.h2m.together.container.list.CommentAdapter;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Request.AddComment;
import com.h2m.together.model.Request.PostList;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.view.popup.PopupMenu;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A post's comments, read page by page, written with a reply tag and deleted. */
public class CommentActivityTest extends AppTest {
    private PostActivity post;
    /**
     * Set by talk; every call to comment sends its text to this post.
     */
    private int postId;

    /** Adds me's post; the comments written next go to it. */
    private void talk(User me) throws Exception {
        post(me, "Talk", "", block(0, "what do you think", "14_1000_3_0"));
        PostList newest = new PostList();
        newest.user_id = me.id;
        newest.random_key = UtilManager.getInstance().createSecretKey();
        newest.session_key = UtilManager.getInstance().makeMD5(me.accessKey + newest.random_key);
        newest.selected_user_id = (int) me.id;
        // Index 0 is taken to be the post just made, which relies on the list for the selected
        // user coming back newest first.
        postId = RetrofitManager.getInstance().getPostList(newest).execute().body().getParam().getPost_list().get(0).post_id;
    }

    /** Adds a comment by u to the post, as CommentActivity does. */
    private void comment(User u, String text) throws Exception {
        AddComment add = new AddComment();
        add.user_id = u.id;
        add.random_key = UtilManager.getInstance().createSecretKey();
        add.session_key = UtilManager.getInstance().makeMD5(u.accessKey + add.random_key);
        add.post_id = postId;
        add.comment = text;
        // A complete flag of 1 is asserted here, so a failed add stops the test at once rather
        // than showing up later as a wrong row count.
        assertEquals(1, RetrofitManager.getInstance().addComment(add).execute().body().getParam().getComplete_flag());
    }

    /** The post's comment screen, once it shows `rows` comments. */
    private CommentActivity comments(User me, int rows) {
        login(me);
        post = openTop(feed(1), 1);
        click(post, R.id.layoutComment);
        CommentActivity screen = follow(post, CommentActivity.class);
        RecyclerView list = screen.findViewById(R.id.commentList);
        // Waiting for an exact count also shows that no more than that many rows arrived on the
        // first page.
        runUntil(() -> list.getAdapter().getItemCount() == rows);
        return screen;
    }

    private static void title(CommentActivity screen, int count) {
        // The title joins the label, the count and the unit with no spaces; for example, two
        // comments give the label, then "2", then the unit.
        assertEquals(screen.getString(R.string.post_comment) + count + screen.getString(R.string.post_unit),
                text(screen, R.id.textTitle));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        User me = user("Pages");
        talk(me);
        // Twenty-five comments make a full first page of 20 and a second page of 5.
        for (int i = 1; i <= 25; i++) {
            comment(me, "c" + i);
        }
        // The first page stops at 20 even though 25 exist.
        CommentActivity screen = comments(me, 20);
        RecyclerView list = screen.findViewById(R.id.commentList);
        // The user stops at the end twice before the first page request is answered.
        stopAtTheEndTwice(list, () -> screen.comment_offset == 20, () -> list.getAdapter().getItemCount() >= 25);
        // An exact 25 shows that the second page was added once, even though the end was reached
        // twice.
        assertEquals(25, list.getAdapter().getItemCount());
        CommentAdapter comments = (CommentAdapter) list.getAdapter();
        // Comments are listed oldest first, so c20 ends the first page and c21 starts the second.
        assertEquals("c20", comments.getCommentItem(19).comment);
        assertEquals("c21", comments.getCommentItem(20).comment);
        assertEquals("c25", comments.getCommentItem(24).comment);
    }

    @Test
    public void replyLabelPrefillsTheTagAndTheCommentIsAdded() throws Exception {
        User me = user("Reply");
        User pal = user("Pal");
        talk(me);
        comment(pal, "nice photo");
        CommentActivity screen = comments(me, 1);
        RecyclerView list = screen.findViewById(R.id.commentList);

        // Tapping the reply label on pal's comment fills the box with "@", the nickname and a
        // trailing space.
        row(list, 0).findViewById(R.id.textRecomment).performClick();
        TextView input = screen.findViewById(R.id.editComment);
        assertEquals("@" + pal.nickname + " ", input.getText().toString());
        input.append("thank you");
        click(screen, R.id.btnSend);
        // The row appears only after the server confirms the add; then the toast shows, the box is
        // cleared and the title count rises.
        runUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(screen.getString(R.string.comment_complete), toast());
        assertEquals("", input.getText().toString());
        title(screen, 2);
        View reply = row(list, 1);
        // The tag is shown apart from the text: the name field holds "@" and the nickname, and the
        // body holds only the typed words.
        assertEquals("@" + pal.nickname, text(reply, R.id.textRecommentName));
        assertEquals("thank you", text(reply, R.id.textComment));

        click(screen, R.id.btnBack);
        // Going back carries the new count to the post screen, whose comment label then reads 2.
        back(post, screen);
        assertEquals(post.getString(R.string.post_comment) + 2 + post.getString(R.string.post_unit),
                text(post, R.id.textComment));
    }

    @Test
    public void commentLostOnTheWayShowsTheNetworkError() throws Exception {
        User me = user("Lost");
        talk(me);
        // With zero rows, the only answer the screen can still get is the one for the send.
        CommentActivity screen = comments(me, 0);
        ((TextView) screen.findViewById(R.id.editComment)).setText("hello");
        // The stand-in, held here, has not answered when the connection drops.
        synchronized (Host.server()) {
            click(screen, R.id.btnSend);
            // Cancelling the call while the server is held makes it fail without an answer, which
            // the screen reports as a network error.
            screen.addCommentCall.cancel();
        }
        runUntil(() -> string(R.string.err_network_access).equals(toast()));
    }

    @Test
    public void emptyCommentIsRefusedWithTheHint() throws Exception {
        User me = user("Empty");
        talk(me);
        CommentActivity screen = comments(me, 0);
        // Nothing was typed, so the send is refused on the screen with the hint toast and no
        // request.
        click(screen, R.id.btnSend);
        assertEquals(screen.getString(R.string.write_comment_hint), toast());
        runUntil(() -> screen.findViewById(R.id.textGuide).getVisibility() == View.VISIBLE);
        click(screen, R.id.btnBack);
        // No comment was added, so going back returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void ownCommentIsDeletedThroughTheMenu() throws Exception {
        User me = user("Own");
        User pal = user("Pal");
        talk(me);
        comment(me, "typo here");
        comment(pal, "stays");
        CommentActivity screen = comments(me, 2);
        RecyclerView list = screen.findViewById(R.id.commentList);
        // The menu button appears only on the user's own comment; row 1 is pal's.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.btnMenu).getVisibility());

        row(list, 0).findViewById(R.id.btnMenu).performClick();
        PopupMenu menu = follow(screen, PopupMenu.class);
        // The comment menu offers delete but hides modify.
        assertEquals(View.GONE, menu.findViewById(R.id.btnModify).getVisibility());
        click(menu, R.id.btnDelete);
        back(screen, menu);
        runUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(screen.getString(R.string.comment_delete), toast());
        assertEquals("stays", text(row(list, 0), R.id.textComment));
        // The title count falls to 1 together with the row.
        title(screen, 1);
    }
}
