package cn.caltanex.twjrgl.other;

import com.hjq.permissions.OnPermissionCallback;

/**
 * 权限申请回调
 */
public interface PermissionCallback extends OnPermissionCallback {
}
