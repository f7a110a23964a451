// Stands in for pub.devrel.easypermissions.PermissionRequest of EasyPermissions
// (pub.devrel:easypermissions); the served 3.0.0 needs AndroidX, this tree uses the support library.
package pub.devrel.easypermissions;

import android.app.Activity;

/**
 * Which permissions an Activity asks for, under which request code.
 */
public final class PermissionRequest {

    final Activity mActivity;
    final int mRequestCode;
    final String[] mPerms;
    /** Button texts of the rationale dialog; this stand-in asks straight away and shows none. */
    final int mPositiveButtonText;
    final int mNegativeButtonText;

    private PermissionRequest(Builder builder) {
        mActivity = builder.mActivity;
        mRequestCode = builder.mRequestCode;
        mPerms = builder.mPerms.clone();
        mPositiveButtonText = builder.mPositiveButtonText;
        mNegativeButtonText = builder.mNegativeButtonText;
    }

    public static final class Builder {
        private final Activity mActivity;
        private final int mRequestCode;
        private final String[] mPerms;
        private int mPositiveButtonText = android.R.string.ok;
        private int mNegativeButtonText = android.R.string.cancel;

        public Builder(Activity activity, int requestCode, String... perms) {
            mActivity = activity;
            mRequestCode = requestCode;
            mPerms = perms;
        }

        public Builder setPositiveButtonText(int resId) {
            mPositiveButtonText = resId;
            return this;
        }

        public Builder setNegativeButtonText(int resId) {
            mNegativeButtonText = resId;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
