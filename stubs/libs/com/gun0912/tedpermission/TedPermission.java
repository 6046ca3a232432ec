package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for TedPermission 2.x (not served under this name). check() calls onPermissionGranted
 * at once when every permission is held; otherwise {@link TedPermissionActivity} asks for them and
 * tells the listener the answer. A denial is never reported from inside check().
 */
public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String rationaleMessage;
        private String deniedMessage;
        private String[] permissions = new String[0];

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        /** Shown before the permissions are asked for. */
        public Builder setRationaleMessage(String rationaleMessage) {
            this.rationaleMessage = rationaleMessage;
            return this;
        }

        /** Shown when some permission stays denied, before the listener is told. */
        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            if (TedPermissionActivity.deniedOf(context, permissions).isEmpty()) {
                if (listener != null) {
                    listener.onPermissionGranted();
                }
                return;
            }
            Intent intent = new Intent(context, TedPermissionActivity.class);
            intent.putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, permissions);
            intent.putExtra(TedPermissionActivity.EXTRA_RATIONALE, rationaleMessage);
            intent.putExtra(TedPermissionActivity.EXTRA_DENIED, deniedMessage);
            intent.putExtra(TedPermissionActivity.EXTRA_LISTENER, TedPermissionActivity.register(listener));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
