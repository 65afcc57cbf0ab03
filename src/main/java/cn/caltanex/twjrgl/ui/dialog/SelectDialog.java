/*
 * Builds a list dialog whose rows can be checked, starting in multiple-choice mode and switching
 * to single choice through setSingleSelect. Confirm gathers the checked positions with their items
 * from the list passed to setList; it returns without closing while nothing is checked, and
 * otherwise dismisses the dialog and then notifies the listener. Cancel always dismisses the
 * dialog and then notifies the listener.
 */
package cn.caltanex.twjrgl.ui.dialog;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.caltanex.twjrgl.R;

import com.hjq.base.BaseDialog;

import java.util.HashMap;
import java.util.List;

/**
 *    desc   : 选择对话框（默认多选，setSingleSelect 后单选）
 */
public final class SelectDialog {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final ListView mListView;
        // The raw list from setList is kept so confirm can look up an item by its checked
        // position.
        private List mData;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.select_dialog);
            mListView = findViewById(R.id.lv_select_list);
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            setOnClickListener(R.id.btn_select_confirm, (dialog, view) -> {
                // 键为选中条目的位置，值为条目本身
                HashMap<Integer, Object> data = new HashMap<>();
                // In multiple-choice mode an unchecked row can stay in this array with the value
                // false; checking rows 0 and 2 and then unchecking 2 yields {0: item0}, because
                // valueAt filters the false entry.
                SparseBooleanArray checked = mListView.getCheckedItemPositions();
                // getCheckedItemPositions can return null, and the loop condition then ends the
                // loop before any access.
                for (int i = 0; checked != null && i < checked.size(); i++) {
                    if (checked.valueAt(i)) {
                        data.put(checked.keyAt(i), mData.get(checked.keyAt(i)));
                    }
                }
                // 一条都没选时不关闭
                if (data.isEmpty()) {
                    return;
                }
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onSelected(dialog, data);
                }
            });
            setOnClickListener(R.id.btn_select_cancel, (dialog, view) -> {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onCancel(dialog);
                }
            });
        }

        public Builder setTitle(CharSequence text) {
            return setText(R.id.tv_select_title, text);
        }

        public Builder setList(List<?> data) {
            mData = data;
            // simple_list_item_checked shows a check mark on each row that follows the ListView's
            // checked state.
            mListView.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_list_item_checked, data));
            return this;
        }

        /** 单选模式 */
        public Builder setSingleSelect() {
            // Call this before setSelect, so single mode's limit of one checked row applies to the
            // default selection.
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            return this;
        }

        /** 默认选中的条目 */
        public Builder setSelect(int position) {
            // The position is passed straight to the ListView; in single mode checking one row
            // unchecks the previous one.
            mListView.setItemChecked(position, true);
            return this;
        }

        // The raw field accepts any element type, so the caller must make T match the element type
        // of the list given to setList.
        public Builder setListener(OnListener<?> listener) {
            mListener = listener;
            return this;
        }
    }

    public interface OnListener<T> {

        /** 点击了确定，data 的键为选中条目的位置 */
        void onSelected(BaseDialog dialog, HashMap<Integer, T> data);

        /** 点击了取消 */
        void onCancel(BaseDialog dialog);
    }
}
