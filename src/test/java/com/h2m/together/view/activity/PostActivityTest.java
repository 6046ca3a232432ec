/*
 * Opens posts from the feed against the app's server, then checks how their blocks render and what
 * the heart, photo viewer, web view, edit and delete do. Link and image blocks point at a local
 * JDK HttpServer, which site() starts and siteDown() stops after each test; both share the site
 * field. Steps that depend on the network or on image loading poll with runUntil before asserting.
 */
package com.h2m.together.view.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.h2m.together.AppTest;
import com.h2m.together.R;
import com.h2m.together.container.list.CommunityListAdapter;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Request.DelPost;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.view.popup.PopupMenu;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A post opened from the feed, its blocks, heart, edit and delete. */
public class PostActivityTest extends AppTest {
    /** A small web site for link and image blocks: a page with a title, a PNG and a GIF. */
    private HttpServer site;

    /**
     * Runs after every test, but only tests that called site() have a server to stop; stop(0) does
     * not wait for open exchanges.
     */
    @After
    public void siteDown() {
        if (site != null) {
            site.stop(0);
        }
    }

    private String site() throws Exception {
        // The PNG is encoded once into memory, and the same bytes serve every .png request.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context at "/" handles every path and picks the body by suffix: .png gives the PNG,
        // .gif gives the fixed GIF bytes, and anything else gives an HTML page titled "Our trip".
        site.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".png") ? png.toByteArray()
                    : path.endsWith(".gif") ? Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==")
                    : "<html><head><title>Our trip</title></head><body>Sea</body></html>".getBytes(StandardCharsets.UTF_8);
            // The content type follows the same suffix choice, so each response declares the kind
            // of body it carries.
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png"
                    : path.endsWith(".gif") ? "image/gif" : "text/html; charset=UTF-8");
            // The whole body is in memory, so its exact length can be sent before writing; close
            // then ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        return "http://127.0.0.1:" + site.getAddress().getPort() + "/";
    }

    @Test
    public void feedRowOpensThePostWithItsTextImageAndLinkBlocks() throws Exception {
        String site = site();
        User me = user("Open");
        // The text block's style string is what the size, colour and centring assertions below
        // check; the image block carries a caption and the link block has none.
        post(me, "Sea day", "trip", block(0, "We swam", "18_2000_1_1"), block(1, site + "sea.png", "the beach"),
                block(2, site + "page", null));
        login(me);
        // In each test here, the second argument matches the number of blocks the post was given.
        PostActivity post = openTop(feed(1), 3);
        assertEquals("Sea day", text(post, R.id.textTitle));
        RecyclerView media = post.findViewById(R.id.mediaList);

        TextView words = row(media, 0).findViewById(R.id.textContents);
        assertEquals("We swam", words.getText().toString());
        // An 18 sp size in pixels is 18 times scaledDensity; the 0.01 tolerance absorbs float
        // rounding.
        assertEquals(18 * post.getResources().getDisplayMetrics().scaledDensity, words.getTextSize(), 0.01);
        assertEquals(post.getColor(R.color.color_blue), words.getCurrentTextColor());
        // The mask drops the vertical gravity bits, so only the horizontal centring is compared.
        assertEquals(Gravity.CENTER_HORIZONTAL, words.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        View image = row(media, 1);
        assertEquals(View.VISIBLE, image.findViewById(R.id.layoutImgContents).getVisibility());
        assertEquals("the beach", text(image, R.id.textImgContents));

        // The link title comes from the page's title element asynchronously, so the test waits
        // until it reads "Our trip" before checking the row.
        runUntil(() -> "Our trip".equals(text(row(media, 2), R.id.linkURLTitle)));
        assertEquals(View.VISIBLE, row(media, 2).findViewById(R.id.layoutLinkContents).getVisibility());
        // The row after the three blocks shows the author's nickname.
        assertEquals(me.nickname, text(row(media, 3), R.id.textProfile));
    }

    @Test
    public void imageBlocksOpenTheFullScreenPhotoStillOrGif() throws Exception {
        String site = site();
        User me = user("Photo");
        post(me, "Photo", "", block(1, site + "sea.png", ""), block(1, site + "dance.gif", ""));
        login(me);
        PostActivity post = openTop(feed(1), 2);
        // Pass 0 opens the PNG block and pass 1 the GIF block, each in its own viewer.
        for (int i = 0; i < 2; i++) {
            row(post.findViewById(R.id.mediaList), i).performClick();
            PhotoviewActivity viewer = follow(post, PhotoviewActivity.class);
            assertEquals(i == 0 ? site + "sea.png" : site + "dance.gif",
                    viewer.getIntent().getStringExtra(PhotoviewActivity.PHOTOVIEW_IMAGE_URL));
            ImageView photo = viewer.findViewById(R.id.photoView);
            // Loading is asynchronous, so the test polls until a TransitionDrawable is on the
            // view.
            runUntil(() -> photo.getDrawable() instanceof TransitionDrawable);
            // Glide cross-fades from nothing to the photo.
            assertEquals(i == 1, ((TransitionDrawable) photo.getDrawable()).getDrawable(1) instanceof GifDrawable);
            click(viewer, R.id.btnBack);
            // The back button finishes the viewer, which leaves the post on top for the next pass.
            assertTrue(viewer.isFinishing());
        }
    }

    @Test
    public void linkBlockOpensTheWebViewOnItsUrl() throws Exception {
        String url = site() + "trip";
        User me = user("Link");
        post(me, "Link", "", block(2, url, null));
        login(me);
        PostActivity post = openTop(feed(1), 1);
        row(post.findViewById(R.id.mediaList), 0).performClick();
        WebviewActivity web = follow(post, WebviewActivity.class);
        // The Robolectric shadow records the last URL given to the WebView, so no page has to
        // render.
        ShadowWebView page = shadowOf((android.webkit.WebView) web.findViewById(R.id.webView));
        // The link block hands its URL over unchanged.
        assertEquals(url, page.getLastLoadedUrl());
    }

    @Test
    public void heartRaisesTheCountAndTheFeedRowOnLeaving() throws Exception {
        User me = user("Heart");
        post(me, "Loved", "", block(0, "a good day", "14_1000_3_0"));
        login(me);
        MainActivity main = feed(1);
        PostActivity post = openTop(main, 1);
        String heart = post.getString(R.string.post_heart);
        String unit = post.getString(R.string.post_unit);

        click(post, R.id.layoutLike);
        // heart + 1 + unit joins text (a heart label, the digit 1, the unit), not numbers; the
        // label updates asynchronously, hence the wait.
        runUntil(() -> (heart + 1 + unit).equals(text(post, R.id.textLike)));
        assertEquals(post.getString(R.string.write_star_send), toast());

        // The feed row changes only once the post is left and its result reaches the feed; after
        // that the adapter's star field and the row's heart text both show 1.
        pressBack(post);
        back(main, post);
        RecyclerView list = main.findViewById(R.id.listPost);
        assertEquals(1, ((CommunityListAdapter) list.getAdapter()).getItem(0).star);
        assertEquals(heart + 1 + unit, text(row(list, 0), R.id.textHeart));
    }

    /** Opens the author's post menu and picks `choice` (btnModify or btnDelete). */
    private static void menu(MainActivity main, PostActivity post, int choice) {
        click(post, R.id.btnMenu);
        PopupMenu menu = follow(post, PopupMenu.class);
        // A visible btnModify shows the menu offers the author's actions. The choice then travels
        // back from menu to post to main, where the edit screen or the deletion follows.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnModify).getVisibility());
        click(menu, choice);
        back(post, menu);
        back(main, post);
    }

    @Test
    public void menuEditChangesTitleAndTextSeenInTheFeed() throws Exception {
        User me = user("Edit");
        post(me, "Old title", "home", block(0, "old words", "14_1000_3_0"));
        login(me);
        MainActivity main = feed(1);
        menu(main, openTop(main, 1), R.id.btnModify);

        EditPostActivity edit = follow(main, EditPostActivity.class);
        RecyclerView blocks = edit.findViewById(R.id.editList);
        // Blocks load asynchronously, so the test waits until the single block is listed before
        // editing.
        runUntil(() -> blocks.getAdapter().getItemCount() == 1);
        ((TextView) edit.findViewById(R.id.editTitle)).setText("New title");
        // Tapping a text block opens the text editor, filled with that block's words.
        row(blocks, 0).findViewById(R.id.layoutContents).performClick();
        EditorTextActivity editor = follow(edit, EditorTextActivity.class);
        assertEquals("old words", text(editor, R.id.editText));
        ((TextView) editor.findViewById(R.id.editText)).setText("new words");
        click(editor, R.id.btnConfirm);
        // The editor's result goes back to the edit screen before saving.
        back(edit, editor);

        saveAndConfirm(edit);
        assertEquals(edit.getString(R.string.modify_complete), toast());

        back(main, edit);
        RecyclerView list = main.findViewById(R.id.listPost);
        // The feed refreshes after the edit returns, and the tag shows as "# " before the "home"
        // tag given at creation.
        runUntil(() -> "New title".equals(text(row(list, 0), R.id.textTitle)));
        assertEquals("new words", text(row(list, 0), R.id.textContents));
        assertEquals("# home", text(row(list, 0), R.id.textTag));
    }

    @Test
    public void editClosesWhenThePostsBlocksCannotBeLoaded() throws Exception {
        User me = user("EditGone");
        post(me, "Gone", "", block(0, "soon deleted", "14_1000_3_0"));
        login(me);
        MainActivity main = feed(1);
        PostActivity post = openTop(main, 1);
        // Deleted elsewhere (say, on another phone) while it is open here.
        DelPost del = new DelPost();
        // The request is signed as the logged-in user: random_key is fresh, and session_key is the
        // MD5 of the access key followed by that random key.
        del.user_id = del.a_user_id = me.id;
        del.random_key = UtilManager.getInstance().createSecretKey();
        del.session_key = UtilManager.getInstance().makeMD5(me.accessKey + del.random_key);
        // This is the id of the post at the top of the feed, the one open here.
        del.post_id = main.listAdapter.getItem(0).post_id;
        RetrofitManager.getInstance().delPost(del).execute();
        // Choosing modify now opens the edit screen for a post the server no longer has.
        menu(main, post, R.id.btnModify);

        EditPostActivity edit = follow(main, EditPostActivity.class);
        // With its blocks unavailable, the edit screen finishes itself and its list stays empty.
        runUntil(edit::isFinishing);
        assertEquals(0, ((RecyclerView) edit.findViewById(R.id.editList)).getAdapter().getItemCount());
    }

    @Test
    public void menuDeleteRemovesThePostFromTheFeed() throws Exception {
        User me = user("Delete");
        post(me, "Keep", "", block(0, "stays here", "14_1000_3_0"));
        post(me, "Drop", "", block(0, "goes away", "14_1000_3_0"));
        login(me);
        MainActivity main = feed(2);
        // The top row is the newest post, "Drop", so "Keep" is the one that must remain.
        menu(main, openTop(main, 1), R.id.btnDelete);

        RecyclerView list = main.findViewById(R.id.listPost);
        // Deletion is asynchronous, so the test waits for the list to drop to one row.
        runUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(main.getString(R.string.popup_post_menu_delete_complete), toast());
        assertEquals("Keep", text(row(list, 0), R.id.textTitle));
    }
}
