/*
 * Mutable holder of a page index, zero until setIndex is called.
 */
package cn.caltanex.twjrgl.ui.event;

public class ShauxinEvent {

    /** 要刷新的页面序号 */
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
