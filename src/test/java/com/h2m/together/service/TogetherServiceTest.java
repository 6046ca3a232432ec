/*
 * Checks that the lock-screen service takes the photo from the partner's post on the server, sets
 * it as the wallpaper, and shows that post's text in its notification. startWithCouplePhoto pairs
 * two new users, uploads a blue 30x20 PNG for the partner, posts it with a text block, signs in
 * the other user and runs the service once. The tests then poll Robolectric's wallpaper shadow.
 * The "lockscreen" preference picks the target: the lock-screen wallpaper by default, and the
 * home-screen one when it is set to false.
 */
package com.h2m.together.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.h2m.together.AppTest;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.network.RManager.RetrofitManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The lock-screen service puts the couple's photo from the server on the wallpaper. */
public class TogetherServiceTest extends AppTest {

    /** Uploads a 30x20 picture for u, as the app's screens do, and returns its URL. */
    private static String upload(User u) throws Exception {
        // The 30-pixel width is what the first test reads back to tell this picture from any other
        // wallpaper.
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Like the app's own requests, the upload carries a fresh random key and the MD5 of the
        // access key followed by that key, which the server compares as the session.
        String random = UtilManager.getInstance().createSecretKey();
        // execute() runs the upload on the calling thread, and the returned image URL becomes the
        // post's second block.
        return RetrofitManager.getInstance().setTmpUpload(
                RequestBody.create(MultipartBody.FORM, String.valueOf(u.id)),
                RequestBody.create(MultipartBody.FORM, random),
                RequestBody.create(MultipartBody.FORM, UtilManager.getInstance().makeMD5(u.accessKey + random)),
                MultipartBody.Part.createFormData("tmp_img", "photo.png",
                        RequestBody.create(MediaType.parse("image/png"), png.toByteArray())))
                .execute().body().getParam().getImg_url();
    }

    /** Signs in one of a couple whose partner posted a photo, and starts the service. */
    private static ShadowWallpaperManager startWithCouplePhoto() throws Exception {
        User me = user("Wall");
        User partner = user("Paper");
        pair(me, partner);
        // Block type 1 carries the uploaded URL, which is where the service finds the photo; the
        // type-0 text "Our day" is what the notification shows later.
        post(partner, "trip", "", block(0, "Our day", "14_1000_3_0"), block(1, upload(partner), ""));
        login(me);
        // The service is started only after login, so it runs with the signed-in user's session
        // keys.
        Robolectric.buildService(TogetherService.class).create().startCommand(0, 1);
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void putsTheServersPhotoOnTheLockScreen() throws Exception {
        ShadowWallpaperManager wallpaper = startWithCouplePhoto();
        // The wallpaper is set after the service's request is answered, so the test polls until it
        // appears.
        runUntil(() -> wallpaper.getBitmap(WallpaperManager.FLAG_LOCK) != null);
        assertEquals(30, wallpaper.getBitmap(WallpaperManager.FLAG_LOCK).getWidth());
        // With the preference at its default, only the lock screen is set and the home screen
        // stays untouched.
        assertNull(wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM));
        NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts under NOTIFICATION_SERVICE_ID, apart from the push id, so the two
        // never replace each other.
        Notification shown = shadowOf(notifications).getNotification(Definition.NOTIFICATION_SERVICE_ID);
        assertEquals("Our day", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void putsItOnTheHomeScreenWhenTheLockScreenIsOff() throws Exception {
        // This is set before the service starts, because the service reads it when it picks the
        // wallpaper target.
        prefs().setPrefBoolean("lockscreen", false);
        ShadowWallpaperManager wallpaper = startWithCouplePhoto();
        runUntil(() -> wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertNull(wallpaper.getBitmap(WallpaperManager.FLAG_LOCK));
    }
}
