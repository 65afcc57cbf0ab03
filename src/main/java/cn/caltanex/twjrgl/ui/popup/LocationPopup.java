package cn.caltanex.twjrgl.ui.popup;

/**
 * 位置弹窗（页面中只声明了这个类型的字段）
 */
public final class LocationPopup {
}
