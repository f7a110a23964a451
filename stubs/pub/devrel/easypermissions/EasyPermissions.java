// Stands in for pub.devrel.easypermissions.EasyPermissions of EasyPermissions
// (pub.devrel:easypermissions); the served 3.0.0 needs AndroidX, this tree uses the support library.
package pub.devrel.easypermissions;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system, through the support library, for the permissions of a request that are not
 * granted yet; the answer goes to the Activity's onRequestPermissionsResult.
 */
public final class EasyPermissions {

    private EasyPermissions() {
    }

    public static void requestPermissions(PermissionRequest request) {
        List<String> missing = new ArrayList<>();
        for (String perm : request.mPerms) {
            if (ContextCompat.checkSelfPermission(request.mActivity, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(request.mActivity, missing.toArray(new String[0]), request.mRequestCode);
        }
    }
}
