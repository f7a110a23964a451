/*
 * Hands one runtime permission request to a helper screen. start parks the listener in a static
 * map under a fresh id and passes the id and permission in the Intent. The Activity asks the
 * system, then report takes the listener out by id, calls it and finishes. Since takeListener
 * removes the entry, the listener is called at most once, whether the answer comes from the
 * result, a missing permission or the screen closing.
 */
package com.daltedex.permission.checker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A see-through helper Activity (declared in the manifest with a translucent theme) that asks for
 * one permission and reports the answer to the listener that PermissionUtil left pending.
 */
public class PermissionActivity extends AppCompatActivity {
    public static final String EXTRA_PERMISSION = "permission";
    public static final String EXTRA_REQUEST_ID = "request_id";
    private static final int REQUEST_CODE = 1;

    /**
     * The map is static so a listener survives recreation of the Activity; entries leave only
     * through takeListener.
     */
    private static final SparseArray<PermissionListener> sPending = new SparseArray<>();
    /**
     * Ids start at 1, so a missing id extra, read as 0, finds no listener.
     */
    private static int sNextId = 1;

    private String mPermission;
    private int mRequestId;

    static void start(Context context, String permission, PermissionListener listener) {
        int id;
        synchronized (sPending) {
            id = sNextId++;
            sPending.put(id, listener);
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        // This flag is needed because the context may be the application context, which cannot
        // start an Activity without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PERMISSION, permission);
        intent.putExtra(EXTRA_REQUEST_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermission = getIntent().getStringExtra(EXTRA_PERMISSION);
        mRequestId = getIntent().getIntExtra(EXTRA_REQUEST_ID, 0);
        if (mPermission == null) {
            report(false);
            return;
        }
        // After a recreation the system dialog is still up; its answer comes to the new instance.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, new String[]{mPermission}, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An empty result counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        report(granted);
    }

    @Override
    protected void onDestroy() {
        // Closed without an answer: the request counts as denied.
        if (isFinishing()) {
            // After report has run, takeListener returns null here, so there is no second
            // callback; a recreation is not finishing, so the entry stays for the new instance.
            deliver(takeListener(), false);
        }
        super.onDestroy();
    }

    private void report(boolean granted) {
        deliver(takeListener(), granted);
        finish();
        // Turns off the transition animation that would otherwise run as the screen closes.
        overridePendingTransition(0, 0);
    }

    private PermissionListener takeListener() {
        synchronized (sPending) {
            PermissionListener listener = sPending.get(mRequestId);
            sPending.remove(mRequestId);
            return listener;
        }
    }

    private void deliver(PermissionListener listener, boolean granted) {
        if (listener == null) {
            return;
        }
        // A null permission is passed on as an empty string because the callbacks take non-null
        // strings.
        String permission = mPermission == null ? "" : mPermission;
        List<String> grantedList = new ArrayList<>();
        List<String> deniedList = new ArrayList<>();
        if (granted) {
            grantedList.add(permission);
            listener.onPermissionGranted(permission);
        } else {
            deniedList.add(permission);
            listener.onPermissionDenied(permission);
        }
        // onRequestComplete always follows the single result, with one list holding the permission
        // and the other empty.
        listener.onRequestComplete(grantedList, deniedList);
    }
}
