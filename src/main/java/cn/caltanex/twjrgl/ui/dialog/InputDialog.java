/*
 * Builds a dialog with a title, one text field and confirm and cancel buttons, with each setter
 * returning the builder for chaining. Both buttons dismiss the dialog before calling the optional
 * listener; confirm hands over the field's text as it stands at the click, and cancel falls back
 * to the listener's empty default.
 */
package cn.caltanex.twjrgl.ui.dialog;

import android.content.Context;
import android.widget.EditText;

import cn.caltanex.twjrgl.R;

import com.hjq.base.BaseDialog;

/**
 *    desc   : 输入对话框（标题、预填内容、提示、确定和取消）
 */
public final class InputDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final EditText mInputView;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.input_dialog);
            mInputView = findViewById(R.id.et_input_message);
            setOnClickListener(R.id.btn_input_confirm, (dialog, view) -> {
                dialog.dismiss();
                if (mListener != null) {
                    // The text is copied to a String at click time, so it can be empty but is
                    // never the live Editable.
                    mListener.onConfirm(dialog, mInputView.getText().toString());
                }
            });
            setOnClickListener(R.id.btn_input_cancel, (dialog, view) -> {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onCancel(dialog);
                }
            });
        }

        public Builder setTitle(CharSequence text) {
            // Uses the base builder's setText on the title view and returns its result, so
            // chaining is preserved.
            return setText(R.id.tv_input_title, text);
        }

        /** 预填的内容，光标放在末尾 */
        public Builder setContent(CharSequence text) {
            mInputView.setText(text);
            // The length is read back from the field after setText, so the cursor lands at the end
            // of whatever text the field now holds.
            mInputView.setSelection(mInputView.getText().length());
            return this;
        }

        public Builder setHint(CharSequence text) {
            mInputView.setHint(text);
            return this;
        }

        public Builder setConfirm(CharSequence text) {
            return setText(R.id.btn_input_confirm, text);
        }

        public Builder setCancel(CharSequence text) {
            return setText(R.id.btn_input_cancel, text);
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }
    }

    public interface OnListener {

        /** 点击了确定，content 为输入的文本 */
        void onConfirm(BaseDialog dialog, String content);

        /** 点击了取消 */
        default void onCancel(BaseDialog dialog) {}
    }
}
