// Stand-in for the com.hjq.permissions library (not served by any registry here): permission names.
package com.hjq.permissions;

import android.Manifest;

/**
 * 权限常量
 */
public final class Permission {

    public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;

    private Permission() {}
}
