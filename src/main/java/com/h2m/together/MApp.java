/*
 * Application subclass that keeps a static instance as the process-wide access point through
 * getMAppContext. In onCreate it sets Definition.DEBUG_MODE from the manifest's debuggable flag
 * and loads the typefaces for the chosen font. On Android O and later it also creates two
 * notification channels, once per preference store. The font helpers apply the cached typefaces to
 * views, with a line spacing that depends on currentFont. getDataManager hands the DataManager
 * singleton this context the first time it lacks one.
 */
package com.h2m.together;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import androidx.multidex.MultiDexApplication;

import com.h2m.together.manager.DataManager;
import com.h2m.together.manager.Definition;

public class MApp extends MultiDexApplication {
    /**
     * volatile makes the value set in onCreate visible to other threads, such as the messaging
     * service's callbacks.
     */
    private static volatile MApp instance = null;
    private Typeface regularType;
    private Typeface boldType;
    /**
     * Holds the font id that setBaseFont last loaded; the font helpers read it to choose 1.1 or
     * 1.3 line spacing.
     */
    int currentFont = Definition.FONT_NOTO;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set before anything else, so code reached from the steps below can
        // already call getMAppContext.
        instance = this;

        Definition.DEBUG_MODE = isDebuggable(this);
        setBaseFont();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
            // The "notification_channel" flag makes this block run only once per preference store,
            // so changes to the channel settings below reach only installs where the flag is not
            // yet set.
            if(!getDataManager().getPrefBoolean("notification_channel", false)) {
                getDataManager().setPrefBoolean("notification_channel", true);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel id is the app_label string, the same id FCMIntentService posts to.
                NotificationChannel notification = new NotificationChannel(getString(R.string.app_label),
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                notification.setDescription(getString(R.string.app_name));
                notification.enableLights(true);
                notification.setLightColor(Color.GREEN);
                notification.enableVibration(true);
                notification.setVibrationPattern(new long[]{0, 0});
                notification.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                mNotificationManager.createNotificationChannel(notification);
                // The second channel's id appends "service" to app_label; it has no lights,
                // vibration, sound or badge.
                NotificationChannel notification_low = new NotificationChannel(getString(R.string.app_label)+"service",
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                notification_low.setDescription(getString(R.string.app_name));
                notification_low.enableLights(false);
                notification_low.enableVibration(false);
                notification_low.setSound(null,null);
                notification_low.setShowBadge(false);
                // Importance is lowered to MIN before the channel is registered, because the
                // constructor took DEFAULT.
                notification_low.setImportance(NotificationManager.IMPORTANCE_MIN);
                mNotificationManager.createNotificationChannel(notification_low);
            }
        }
    }


    /**
     * Reads "selected_font" (default FONT_NOTO) and loads a regular and a bold typeface from
     * assets; three of the fonts use one file for both. An id that matches no branch leaves both
     * typefaces as they were (null on the first call) but still becomes currentFont. Views styled
     * earlier keep their old typeface, so after changing the preference this must be called again
     * and views restyled.
     */
    public void setBaseFont(){
        int selectedFont = getDataManager().getPrefInteger("selected_font", Definition.FONT_NOTO);

        if(selectedFont == Definition.FONT_NOTO){
            regularType = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.otf");
            boldType = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.otf");
        }
        else if(selectedFont == Definition.FONT_GUNGSEO){
            regularType = Typeface.createFromAsset(getAssets(), "fonts/NanumMyeongjo.otf");
            boldType = Typeface.createFromAsset(getAssets(), "fonts/NanumMyeongjoBold.otf");
        }
        else if(selectedFont == Definition.FONT_HANNA){
            regularType = Typeface.createFromAsset(getAssets(), "fonts/hanna.otf");
            boldType = Typeface.createFromAsset(getAssets(), "fonts/hanna_bold.otf");
        }
        else if(selectedFont == Definition.FONT_YEONSUNG){
            regularType = Typeface.createFromAsset(getAssets(), "fonts/yeonsung.otf");
            boldType = Typeface.createFromAsset(getAssets(), "fonts/yeonsung.otf");
        }
        else if(selectedFont == Definition.FONT_JUA){
            regularType = Typeface.createFromAsset(getAssets(), "fonts/jua.otf");
            boldType = Typeface.createFromAsset(getAssets(), "fonts/jua.otf");
        }
        else if(selectedFont == Definition.FONT_DOHYUN){
            regularType = Typeface.createFromAsset(getAssets(), "fonts/bm_dohyun.otf");
            boldType = Typeface.createFromAsset(getAssets(), "fonts/bm_dohyun.otf");
        }

        currentFont = selectedFont;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // After this, getMAppContext throws until an instance is set again.
        instance = null;
    }

    public DataManager getDataManager() {
        // The singleton gets the application context lazily, on the first call that finds it
        // without one.
        if(DataManager.getInstance().getContext() == null) {
            DataManager.getInstance().setContext(MApp.this);
        }
        return DataManager.getInstance();
    }

    /**
     * Always applies Noto Regular, whatever font is selected, loading it from assets once per
     * view; only the line spacing follows currentFont.
     */
    public void setNotoFontToView(TextView... textView){
        for(final TextView tv : textView) {
            Typeface notoType = Typeface.createFromAsset(getAssets(),"fonts/NotoSans-Regular.otf");
            tv.setTypeface(notoType);
            if(currentFont == Definition.FONT_NOTO) {
                tv.setLineSpacing(0f, 1.1f);
            }
            else{
                tv.setLineSpacing(0f, 1.3f);
            }
        }
    }
    /**
     * Uses the cached regular typeface, so setBaseFont must have run; the spacing multiplier is
     * 1.1 for Noto and 1.3 for any other font.
     */
    public void setNormalFontToView(TextView... textView){
        for(final TextView tv : textView) {
            tv.setTypeface(regularType);
            if(currentFont == Definition.FONT_NOTO) {
                tv.setLineSpacing(0f, 1.1f);
            }
            else{
                tv.setLineSpacing(0f, 1.3f);
            }
        }
    }
    /**
     * Sets only the bold typeface and leaves line spacing as it was.
     */
    public void setBoldFontToView(TextView... textView){
        for(final TextView tv : textView) {
            tv.setTypeface(boldType);
        }
    }

    public static MApp getMAppContext() {
        // Whatever the message text says, the only condition checked is that no instance is set,
        // which holds before onCreate and after onTerminate.
        if(instance == null)
            throw new IllegalStateException("this application does not inherit MultiDexApplication");
        return instance;
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the installed app's ApplicationInfo; if the package lookup
     * fails the result is false.
     */
    private boolean isDebuggable(Context ctx) {
        boolean debuggable = false;

        PackageManager packageManager = ctx.getPackageManager();
        try {
            ApplicationInfo appinfo = packageManager.getApplicationInfo(ctx.getPackageName(), 0);
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            /* debuggable variable will remain false */
        }

        return debuggable;
    }

}
