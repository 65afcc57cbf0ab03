/*
 * Default methods let an implementer switch its page between content and an error prompt by
 * handing both calls to the StatusLayout returned from getStatusLayout.
 */
package cn.caltanex.twjrgl.action;

import cn.caltanex.twjrgl.widget.StatusLayout;

/**
 * 页面状态：加载完成或出错（出错时可点击重试）
 */
public interface StatusAction {

    StatusLayout getStatusLayout();

    /** 显示内容，去掉错误提示 */
    default void showComplete() {
        getStatusLayout().hide();
    }

    /** 显示错误提示，点击时回调 listener */
    default void showError(StatusLayout.OnRetryListener listener) {
        getStatusLayout().showError(listener);
    }
}
