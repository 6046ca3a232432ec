package com.gun0912.tedpermission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for TedPermission's own screen (no layout; the manifest gives it a translucent theme).
 * It shows the rationale, sends the user to the overlay setting for SYSTEM_ALERT_WINDOW, asks for
 * the runtime permissions, shows the denied message if some stay denied, then finishes and tells
 * the listener. Normal permissions such as SET_WALLPAPER are granted at install.
 */
public class TedPermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "ted_permissions";
    static final String EXTRA_RATIONALE = "ted_rationale";
    static final String EXTRA_DENIED = "ted_denied";
    static final String EXTRA_LISTENER = "ted_listener";
    private static final int REQ_OVERLAY = 30;
    private static final int REQ_PERMISSIONS = 31;

    /** Listeners waiting for an answer, by the id their intent carries. */
    private static final Map<Integer, PermissionListener> listeners = new HashMap<>();
    private static int nextListenerId = 1;

    String[] permissions;

    static synchronized int register(PermissionListener listener) {
        int id = nextListenerId++;
        listeners.put(id, listener);
        return id;
    }

    /** The permissions not held yet; SYSTEM_ALERT_WINDOW counts as held when overlays are allowed. */
    static ArrayList<String> deniedOf(Context context, String[] permissions) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            boolean granted = Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)
                    ? Settings.canDrawOverlays(context)
                    : context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                denied.add(permission);
            }
        }
        return denied;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);

        if (savedInstanceState == null) {
            showMessageThen(getIntent().getStringExtra(EXTRA_RATIONALE), new Runnable() {
                @Override
                public void run() {
                    requestOverlay();
                }
            });
        }
    }

    /** Shows the message with an OK button, then runs next; with no message runs next at once. */
    private void showMessageThen(String message, final Runnable next) {
        if (message == null || message.isEmpty()) {
            next.run();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        next.run();
                    }
                })
                .show();
    }

    private void requestOverlay() {
        if (deniedOf(this, permissions).contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            try {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), REQ_OVERLAY);
                return;
            } catch (ActivityNotFoundException e) {
                // No settings screen: the permission stays denied.
            }
        }
        requestRuntimePermissions();
    }

    private void requestRuntimePermissions() {
        ArrayList<String> denied = deniedOf(this, permissions);
        denied.remove(Manifest.permission.SYSTEM_ALERT_WINDOW);
        if (denied.isEmpty()) {
            answer();
        } else {
            requestPermissions(denied.toArray(new String[0]), REQ_PERMISSIONS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_OVERLAY) {
            requestRuntimePermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        if (requestCode == REQ_PERMISSIONS) {
            answer();
        }
    }

    private void answer() {
        final ArrayList<String> denied = deniedOf(this, permissions);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                finish();
                PermissionListener listener;
                synchronized (TedPermissionActivity.class) {
                    listener = listeners.remove(getIntent().getIntExtra(EXTRA_LISTENER, 0));
                }
                if (listener == null) {
                    return;
                }
                if (denied.isEmpty()) {
                    listener.onPermissionGranted();
                } else {
                    listener.onPermissionDenied(denied);
                }
            }
        };
        if (denied.isEmpty()) {
            report.run();
        } else {
            showMessageThen(getIntent().getStringExtra(EXTRA_DENIED), report);
        }
    }
}
