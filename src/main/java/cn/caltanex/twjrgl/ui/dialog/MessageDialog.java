/*
 * Builds a message dialog with a title, a message and confirm and cancel buttons, each setter
 * returning the builder for chaining. Button texts are applied through the base builder's setText,
 * and setCancel also toggles the cancel button's visibility. Neither button callback has a
 * default, so every listener must implement both.
 */
package cn.caltanex.twjrgl.ui.dialog;

import android.content.Context;
import android.view.View;

import cn.caltanex.twjrgl.R;

import com.hjq.base.BaseDialog;

/**
 *    desc   : 消息对话框（标题、内容、确定，取消按钮的文本为 null 时隐藏）
 */
public final class MessageDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.message_dialog);
            // 两个按钮都会关闭对话框，再通知监听器
            setOnClickListener(R.id.btn_message_confirm, (dialog, view) -> {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onConfirm(dialog);
                }
            });
            setOnClickListener(R.id.btn_message_cancel, (dialog, view) -> {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onCancel(dialog);
                }
            });
        }

        public Builder setTitle(CharSequence text) {
            return setText(R.id.tv_message_title, text);
        }

        public Builder setMessage(CharSequence text) {
            return setText(R.id.tv_message_message, text);
        }

        public Builder setConfirm(CharSequence text) {
            return setText(R.id.btn_message_confirm, text);
        }

        /** 文本为 null 时不显示取消按钮 */
        public Builder setCancel(CharSequence text) {
            setText(R.id.btn_message_cancel, text);
            // GONE removes the button from the layout rather than only hiding it; setCancel(null)
            // hides it, and a later setCancel("No") shows it again.
            return setVisibility(R.id.btn_message_cancel, text == null ? View.GONE : View.VISIBLE);
        }

        /**
         * Without a listener the buttons still close the dialog; the null checks in the click
         * handlers skip only the notification.
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }
    }

    public interface OnListener {

        /** 点击了确定 */
        void onConfirm(BaseDialog dialog);

        /** 点击了取消 */
        void onCancel(BaseDialog dialog);
    }
}
