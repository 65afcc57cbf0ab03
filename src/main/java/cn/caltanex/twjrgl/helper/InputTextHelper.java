/*
 * Keeps a main view enabled only while every registered EditText has text. The Builder collects
 * the fields and the main view; build attaches the helper as a TextWatcher to each field and runs
 * one check at once. After that, every text change checks all fields again.
 */
package cn.caltanex.twjrgl.helper;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入框联动：所有输入框都有内容时主控件（如提交按钮）才可用
 */
public final class InputTextHelper implements TextWatcher {

    private final View mMainView;
    private final List<EditText> mViews;

    private InputTextHelper(View mainView, List<EditText> views) {
        mMainView = mainView;
        mViews = views;
    }

    public static Builder with(Activity activity) {
        return new Builder();
    }

    /** 按输入框的内容更新主控件的可用状态 */
    private void notifyChanged() {
        // Disables at the first empty field and stops; with no fields registered the loop is
        // skipped and the main view is enabled.
        for (EditText view : mViews) {
            if (TextUtils.isEmpty(view.getText())) {
                mMainView.setEnabled(false);
                return;
            }
        }
        mMainView.setEnabled(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The check runs after the Editable holds its new content.
        notifyChanged();
    }

    public static final class Builder {

        private final List<EditText> mViews = new ArrayList<>();
        private View mMainView;

        private Builder() {
        }

        public Builder addView(EditText view) {
            mViews.add(view);
            return this;
        }

        public Builder setMain(View view) {
            mMainView = view;
            return this;
        }

        public InputTextHelper build() {
            // setMain must come before build, because build checks the main view at once.
            InputTextHelper helper = new InputTextHelper(mMainView, mViews);
            for (EditText view : mViews) {
                // The one helper watches every field, so a change in any of them rechecks all of
                // them.
                view.addTextChangedListener(helper);
            }
            // Sets the starting state before anything is typed, e.g. disabled when any field
            // starts empty.
            helper.notifyChanged();
            return helper;
        }
    }
}
