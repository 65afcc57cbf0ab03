/*
 * Stores a message passed at construction; the class offers no accessor for it.
 */
package cn.caltanex.twjrgl.ui.event;

public class OrgChangeEvent {

    /** 切换组织后服务端返回的提示 */
    private String message;

    public OrgChangeEvent(String message) {
        this.message = message;
    }
}
