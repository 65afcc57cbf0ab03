// Stand-in for the com.hjq.permissions library (not served by any registry here): the answer to a
// permission request.
package com.hjq.permissions;

import java.util.List;

/**
 * 权限请求结果回调（在主线程）
 */
public interface OnPermissionCallback {

    /** 有权限被授予；all 表示请求的权限全部已授予 */
    void onGranted(List<String> permissions, boolean all);

    /** 有权限被拒绝；never 表示其中有被永久拒绝（不再询问）的 */
    void onDenied(List<String> permissions, boolean never);
}
