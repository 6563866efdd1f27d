/*
 * Stand-in for XXPermissions (com.hjq.permissions), which Maven Central does not serve: only the
 * members this app calls. It reports what the system says: MANAGE_EXTERNAL_STORAGE is held when
 * Environment.isExternalStorageManager(), any other permission by checkSelfPermission. A permission
 * that is not held counts as denied for good when the system would not ask for it again
 * (shouldShowRequestPermissionRationale is false).
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : permissions) {
            boolean held = MANAGE_EXTERNAL_STORAGE.equals(permission) ? Environment.isExternalStorageManager()
                    : context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            if (!held) {
                denied.add(permission);
                never |= !(context instanceof Activity
                        && ((Activity) context).shouldShowRequestPermissionRationale(permission));
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(permissions, true);
        } else {
            callback.onDenied(denied, never);
        }
    }

    public static void startPermissionActivity(Context context, List<String> permissions) {
        String action = permissions.contains(MANAGE_EXTERNAL_STORAGE)
                ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION : Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        Intent intent = new Intent(action, Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
