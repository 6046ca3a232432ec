/*
 * Each start posts the foreground notification first, then, unless a fetch is already running,
 * builds a signed Lockscreen request from the stored prefs and enqueues it. The callback sends a
 * successful answer to lockscreenNext and anything else to lockscreenErr. lockscreenNext stores
 * the message and re-posts the notification, then downloads and applies the image on a worker
 * thread. The loading flag spans that whole chain: it is cleared by the error path, by an answer
 * with no image, or when the worker thread ends, and only then does a new start fetch again.
 */
package com.h2m.together.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Request.Lockscreen;
import com.h2m.together.model.Response.RLockscreen;
import com.h2m.together.network.RManager.RetrofitManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Foreground service on the silent channel app_label + "service". Each start fetches the
 * lock-screen photo from the server and sets it as the lock-screen wallpaper when the pref
 * "lockscreen" is true (the default), or as the home-screen wallpaper when it is false. The
 * server's message is the text of the notification. A start while a fetch is still running only
 * re-posts the notification.
 */
public class TogetherService extends Service {
    /**
     * Log tag for UtilManager.ELog, which writes only in debug mode.
     */
    public static final String TAG = "TogetherService";

    /**
     * The most recently enqueued call; each fetch replaces it, and onDestroy cancels it.
     */
    Call<RLockscreen> lockscreenCall;
    /**
     * Volatile because the wallpaper thread clears it while onStartCommand reads it on the main
     * thread.
     */
    volatile boolean loading = false;
    /**
     * Null until the first successful answer, so the first notification shows no text.
     */
    String lockscreenMessage;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Posted on every start, even when a fetch is running, so a repeat start shows the latest
        // message.
        startForeground(Definition.NOTIFICATION_SERVICE_ID, makeNotification());

        if (!loading) {
            loading = true;
            getLockscreen();
        }
        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling makes Retrofit report onFailure, which goes through lockscreenErr.
        setNetworkDistroy();
    }

    public void setNetworkDistroy() {
        if (lockscreenCall != null) {
            lockscreenCall.cancel();
        }
    }

    private Notification makeNotification() {
        Notification.Builder builder;
        // From Android 8 a notification must name a channel; here the id is the app label followed
        // by "service".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, getString(R.string.app_label) + "service");
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(lockscreenMessage)
                .build();
    }

    private void getLockscreen() {
        // user_id is -1 when none is stored. The session key is the MD5 of access_key followed by
        // a fresh random_key, and both keys are sent.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        Lockscreen lockscreen = new Lockscreen();
        lockscreen.user_id = user_id;
        lockscreen.random_key = random_key;
        lockscreen.session_key = UtilManager.getInstance().makeMD5(session_key);
        // couple_id falls back to 0 and lock_flag to 0 when they were never saved.
        lockscreen.couple_id = MApp.getMAppContext().getDataManager().getPrefInteger("couple_id", 0);
        // 0 : 랜덤 , 1 : 날짜
        lockscreen.get_flag = MApp.getMAppContext().getDataManager().getPrefInteger("lock_flag", 0);

        getLockscreen(lockscreen);
    }

    public void getLockscreen(Lockscreen lockscreen) {
        lockscreenCall = RetrofitManager.getInstance().getLockscreen(lockscreen);
        lockscreenCall.enqueue(new Callback<RLockscreen>() {
            @Override
            public void onResponse(Call<RLockscreen> call, Response<RLockscreen> response) {
                if (response.isSuccessful()) {
                    RLockscreen res = response.body();
                    if (res.getResult().code == Definition.ERR_SUCCESS) {
                        // Server code ERR_SUCCESS means an answer is present. Any other code goes
                        // to lockscreenErr with the server's message (error 1); an HTTP or network
                        // failure goes there with no message (error 0).
                        lockscreenNext(res);
                    } else {
                        lockscreenErr(1, res.getResult().msg);
                    }
                } else
                    lockscreenErr(0, null);
            }
            @Override
            public void onFailure(Call<RLockscreen> call, Throwable t) {
                lockscreenErr(0, null);
            }
        });
    }

    public void lockscreenNext(RLockscreen res) {
        // Set before notify, because makeNotification reads this field.
        lockscreenMessage = res.getParam().getMessage();
        NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mManager.notify(Definition.NOTIFICATION_SERVICE_ID, makeNotification());

        final String image_url = res.getParam().getImage_url();
        // With no image there is nothing to download, so the fetch ends here.
        if (image_url == null || image_url.length() == 0) {
            loading = false;
            return;
        }
        // The download and the wallpaper change must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setWallpaper(image_url);
                // Cleared only after the download and the wallpaper change finish, so starts
                // during that time only re-post the notification.
                loading = false;
            }
        }).start();
    }

    public void lockscreenErr(int error, String message) {
        UtilManager.ELog(TAG, "[lockscreenErr] " + message);
        // Clearing the flag lets the next start try the fetch again.
        loading = false;
    }

    /**
     * Downloads the image and puts it on the lock screen or the home screen, as the pref
     * "lockscreen" says (잠금화면 - true, 대기화면 - false).
     */
    private void setWallpaper(String image_url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(image_url).openConnection();
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            connection.disconnect();
            // decodeStream gives null when the bytes are not an image; in that case the wallpaper
            // stays unchanged.
            if (bitmap == null) return;

            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                boolean lockscreen = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen", true);
                // The flag overload exists only from Android 7. A null crop hint uses the whole
                // image, and true allows the wallpaper to be backed up.
                wallpaperManager.setBitmap(bitmap, null, true, lockscreen ? WallpaperManager.FLAG_LOCK : WallpaperManager.FLAG_SYSTEM);
            } else {
                // Before Android 7 only the home-screen wallpaper can be set, so the "lockscreen"
                // pref is not read there.
                wallpaperManager.setBitmap(bitmap);
            }
        } catch (IOException e) {
            // Covers failures in the connection, the download and setBitmap.
            UtilManager.ELog(TAG, "[setWallpaper] " + e.getMessage());
        }
    }
}
