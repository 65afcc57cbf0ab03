/*
 * Notification permission prompt on BaseDialogOld: initLayout supplies the layout, and initEvent
 * wires both buttons to click with a fixed key.
 */
package cn.caltanex.twjrgl.ui.dialog;

import android.content.Context;

import cn.caltanex.twjrgl.R;

/**
 * 通知权限提示：点"去设置"回调 "setting"，点"取消"回调 "cancel"。
 * 没有设置回调时，两个按钮都只关闭对话框。
 */
public class NotifiactionTipDialog extends BaseDialogOld {

    public NotifiactionTipDialog(Context context) {
        super(context);
    }

    @Override
    public int initLayout() {
        return R.layout.notification_tip_dialog;
    }

    @Override
    public void initEvent() {
        findViewById(R.id.btn_notification_tip_setting).setOnClickListener(v -> click("setting"));
        findViewById(R.id.btn_notification_tip_cancel).setOnClickListener(v -> click("cancel"));
    }

    /**
     * With a callback set, nothing here dismisses the dialog, so the callback has to close it
     * itself.
     */
    private void click(String str) {
        if (clickSingleCallBack != null) {
            clickSingleCallBack.click(str);
        } else {
            dismiss();
        }
    }
}
