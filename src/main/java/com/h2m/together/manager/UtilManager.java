package com.h2m.together.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.h2m.together.R;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Date;

/**
 ******************************************************************************
 * @class : UtilManager
 * @brief : 세션 키, 앱 정보, 폴더, 로그, 시간 표시를 돕는다.
 * - singleton pattern
 ******************************************************************************
 */
public class UtilManager {
    //=============================================================================
    // static member variables
    private static UtilManager m_instance;

    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    //=============================================================================
    // member variables
    private final SecureRandom m_random = new SecureRandom();

    //=============================================================================
    // member functions
    //-----------------------------------------------------------------------
    // singleton pattern : To prevent a class instantiated more than once.
    private UtilManager() {
    }

    /**
     * @fn : getInstance
     * @brief : return static variable.
     */
    public static UtilManager getInstance() {
        if (m_instance == null) {
            m_instance = new UtilManager();
        }
        return m_instance;
    }

    /**
     * @fn : createSecretKey
     * @brief : return a new random key of 20 letters and digits, sent as random_key and safe in a
     * file name.
     */
    public String createSecretKey() {
        StringBuilder key = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            key.append(KEY_CHARS.charAt(m_random.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    /**
     * @fn : makeMD5
     * @brief : return the lowercase 32-character hex MD5 of the UTF-8 bytes, leading zeros kept.
     * The server recomputes it from access_key + random_key.
     */
    public String makeMD5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @fn : getAppVersionString
     * @brief : return the installed versionName, or "" when it cannot be read.
     */
    public String getAppVersionString(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version != null ? version : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * @fn : makePhotoDir
     * @brief : create the app's own photo folder, which needs no storage permission.
     */
    public void makePhotoDir(Context context) {
        getPhotoDir(context).mkdirs();
    }

    /**
     * @fn : getPhotoDir
     * @brief : return the app's own photo folder (made by makePhotoDir).
     */
    public File getPhotoDir(Context context) {
        return new File(context.getFilesDir(), "photo");
    }

    /**
     * @fn : getTmpScopedStorage
     * @brief : return the path of the app's own temporary folder, created if missing.
     */
    public String getTmpScopedStorage(Context context) {
        File dir = new File(context.getCacheDir(), "tmp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * @fn : getNetworkOperator
     * @brief : return the carrier name, or "" when there is none.
     */
    public String getNetworkOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    /**
     * @fn : getLocalIpAddress
     * @brief : return the first IPv4 address that is not loopback, or "". Callers pass 1.
     */
    public String getLocalIpAddress(int type) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @fn : getColor
     * @brief : return a colour resource as a colour value.
     */
    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    /**
     * @fn : ELog
     * @brief : error log, written only in debug mode.
     */
    public static void ELog(String tag, String msg) {
        if (Definition.DEBUG_MODE) {
            Log.e(tag, msg);
        }
    }

    /**
     * @fn : WLog
     * @brief : warning log, written only in debug mode.
     */
    public static void WLog(String tag, String msg) {
        if (Definition.DEBUG_MODE) {
            Log.w(tag, msg);
        }
    }

    /**
     * @fn : getDiffDate
     * @brief : return to - from in milliseconds, negative when to is earlier.
     */
    public static long getDiffDate(Date from, Date to) {
        return to.getTime() - from.getTime();
    }

    /**
     * @fn : getBeforeTime
     * @brief : return how long ago, from an age in milliseconds: under a minute (or not positive)
     * "방금 전", then whole minutes "N분 전", whole hours "N시간 전" and whole days "N일 전".
     */
    public static String getBeforeTime(Context context, long ms) {
        if (ms < MINUTE) {
            return context.getString(R.string.before_time_now);
        } else if (ms < HOUR) {
            return (ms / MINUTE) + context.getString(R.string.before_time_minute);
        } else if (ms < DAY) {
            return (ms / HOUR) + context.getString(R.string.before_time_hour);
        }
        return (ms / DAY) + context.getString(R.string.before_time_day);
    }

    /**
     * @fn : getDDay
     * @brief : return the couple counter from now - start in milliseconds. The start day is day 1,
     * so a start today gives "D+1" and yesterday "D+2"; a start still to come gives "D-N" with N
     * the days until it (tomorrow "D-1").
     */
    public static String getDDay(Context context, long ms) {
        long days = ms / DAY;
        if (ms < 0) {
            // Whole days rounded down, so any part of a day before the start counts as a day.
            if (ms % DAY != 0) {
                days--;
            }
            return context.getString(R.string.dday_minus) + (-days);
        }
        return context.getString(R.string.dday_plus) + (days + 1);
    }
}
