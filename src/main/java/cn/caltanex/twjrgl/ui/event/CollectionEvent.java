/*
 * Carries a URL set through the constructor and read back with getUrl.
 */
package cn.caltanex.twjrgl.ui.event;

public class CollectionEvent {

    /** 要打开的网页地址 */
    private String url;

    public CollectionEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
