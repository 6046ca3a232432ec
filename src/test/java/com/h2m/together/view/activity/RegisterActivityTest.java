/*
 * Walks a new account through registration against the app's server. Signing in with a never-used
 * email leads to the profile screen and then the register screen, where a cropped photo is
 * uploaded and a nickname submitted. Results are handed back by hand with receiveResult along the
 * chain of screens. The other tests check the refusals, and that a stored photo is not uploaded
 * when its download fails or the screen is gone.
 */
package com.h2m.together.view.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import com.h2m.together.AppTest;
import com.h2m.together.Host;
import com.h2m.together.R;
import com.h2m.together.model.Request.LoginCheck;
import com.h2m.together.model.Response.RLoginCheck;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.view.popup.PopupNotice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering a new account with a gender, a nickname and a cropped, uploaded profile photo. */
public class RegisterActivityTest extends AppTest {

    /** Sets the nickname, taps register and returns the popup the server's answer opens. */
    private static Intent register(RegisterActivity reg, String nickname) {
        ((EditText) reg.findViewById(R.id.editNickname)).setText(nickname);
        // The server answers asynchronously, so the helper waits until some activity is started;
        // peek leaves it queued, and getNextStartedActivity then takes it.
        click(reg, R.id.btnRegisterComplete);
        runUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
        Intent popup = shadowOf(reg).getNextStartedActivity();
        assertEquals(PopupNotice.class.getName(), popup.getComponent().getClassName());
        return popup;
    }

    @Test
    public void registerWithGenderNicknameAndPhotoReachesFeed() throws Exception {
        // nanoTime makes the email unique, so the server sees a new account on each run.
        LoginActivity login = signInAsNew("reg" + System.nanoTime() + "@example.com");
        Intent toProfile = shadowOf(login).getNextStartedActivity();
        // Starting from the intent the login screen launched keeps any extras it carried.
        ProfileActivity profile = start(ProfileActivity.class, toProfile);
        click(profile, R.id.btnProfileMan);
        click(profile, R.id.btnNext);
        Intent toRegister = shadowOf(profile).getNextStartedActivity();
        RegisterActivity reg = start(RegisterActivity.class, toRegister);

        // Pick a photo, crop it and upload it.
        click(reg, R.id.layoutProfileImage);
        pickAndCrop(reg, 40, 30);
        // The upload is done once profile_url holds the app's URL label.
        runUntil(() -> reg.profile_url.contains(reg.getString(R.string.app_url_label)));

        Intent done = register(reg, "Newcomer" + System.nanoTime());
        assertEquals(reg.getString(R.string.register_complete_message), done.getStringExtra("PopupMessage"));
        PopupNotice popup = start(PopupNotice.class, done);
        click(popup, R.id.btnNoticeConfirm);
        // Each result moves up one step, using the intent that started the child and the child's
        // result code: popup to register, register to profile, then profile to login. After that,
        // login starts MainActivity.
        shadowOf(reg).receiveResult(done, shadowOf(popup).getResultCode(), null);
        shadowOf(profile).receiveResult(toRegister, shadowOf(reg).getResultCode(), null);
        shadowOf(login).receiveResult(toProfile, shadowOf(profile).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        assertTrue(prefs().getPrefBoolean("login_state", false));
        // Reading with a default of 1 means the 0 for btnProfileMan must have been written.
        assertEquals(0, prefs().getPrefInteger("gender", 1));
        assertEquals(reg.profile_url, prefs().getPrefString("profile_url", ""));
    }

    @Test
    public void refusesEmptyNicknameMissingPhotoAndTakenNickname() throws Exception {
        User taken = user("Taken");
        // A new account as the login check leaves it, before registering.
        LoginCheck check = new LoginCheck();
        check.email = "unregistered" + System.nanoTime() + "@example.com";
        check.unique_id = "uid-" + check.email;
        check.google_token = "standin:" + check.email;
        // The login check returns an id and access key for the new account, and storing them makes
        // the register screen act as that account.
        RLoginCheck checked = RetrofitManager.getInstance().checkLogin(check).execute().body();
        prefs().setPrefLong("user_id", checked.getParam().getUser_id());
        prefs().setPrefString("access_key", checked.getParam().getAccess_key());

        RegisterActivity reg = start(RegisterActivity.class);
        // Each of these refusals shows without waiting, and a null loginRegisterCall shows the
        // server was never asked to register.
        click(reg, R.id.btnRegisterComplete);
        assertEquals(reg.getString(R.string.register_err_nickname_length), toast());
        ((EditText) reg.findViewById(R.id.editNickname)).setText("Nophoto");
        click(reg, R.id.btnRegisterComplete);
        assertEquals(reg.getString(R.string.register_err_profile), toast());
        assertNull(reg.loginRegisterCall);

        // With a photo on the server, a nickname someone has is refused with the server's message.
        prefs().setPrefString("profile_url", Host.server().url() + "uploads/none.jpg");
        RegisterActivity again = start(RegisterActivity.class);
        String message = register(again, taken.nickname).getStringExtra("PopupMessage");
        // The message is passed to assertTrue, so a failure prints what the server sent.
        assertTrue(message, message.startsWith("[") && message.contains(taken.nickname) && message.endsWith("]"));
        assertFalse(prefs().getPrefBoolean("login_state", false));
    }

    @Test
    public void storedPhotoIsNotUploadedWhenItsDownloadFailsOrTheScreenIsLeft() throws Exception {
        login(user("Stored"));
        // A stored photo the server does not have: its download fails.
        prefs().setPrefString("profile_url", Host.server().url() + "missing.jpg");
        RegisterActivity failed = start(RegisterActivity.class);
        // The task is polled until FINISHED; a failed download must leave no upload call and no
        // progress dialog.
        runUntil(() -> failed.downloadPhotoTask.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(failed.setTmpProfileImgCall);
        assertNull(failed.progressDialog);

        // A stored photo that downloads, but the user leaves before the download's result comes.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stored.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        prefs().setPrefString("profile_url", photo.toURI().toString());
        // create starts the download and destroy follows at once, so the result arrives after the
        // screen is gone and must not start an upload.
        ActivityController<RegisterActivity> left = Robolectric.buildActivity(RegisterActivity.class).create();
        left.destroy();
        runUntil(() -> left.get().downloadPhotoTask.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(left.get().setTmpProfileImgCall);
    }
}
