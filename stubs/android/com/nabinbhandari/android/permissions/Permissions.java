// Stand-in for the runtime-permission helper library, which the package registry does not
// serve. Written from the app's calls. check() asks the context whether the permission is
// granted: granted -> onGranted(). Not granted -> it asks the system for it (when the context is
// an Activity) but cannot wait for the user's answer here, so it reports onDenied at once; the
// next check after the user allows it reports onGranted. The rationale text is not shown.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class Permissions {
    private static final int REQUEST_CODE = 6739;

    public static void check(Context context, String permission, String rationale, PermissionHandler handler) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            handler.onGranted();
            return;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, REQUEST_CODE);
        }
        ArrayList<String> denied = new ArrayList<>();
        denied.add(permission);
        handler.onDenied(context, denied);
    }
}
