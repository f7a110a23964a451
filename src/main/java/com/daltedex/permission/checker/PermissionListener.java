/*
 * Results of one permission request: the single outcome first, then both lists together.
 */
package com.daltedex.permission.checker;

import android.support.annotation.NonNull;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted(@NonNull String permission);

    void onPermissionDenied(@NonNull String permission);

    void onRequestComplete(@NonNull List<String> authorizedPermissions, @NonNull List<String> unauthorizedPermissions);
}
