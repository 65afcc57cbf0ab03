/*
 * Mutable holder of a target page index, zero until setIndex is called.
 */
package cn.caltanex.twjrgl.ui.event;

public class ShouYeTiaoZhuanEvent {

    /** 要跳转到的页面序号 */
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
