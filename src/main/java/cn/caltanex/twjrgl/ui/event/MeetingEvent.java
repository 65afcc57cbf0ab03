/*
 * Event that carries a single PushBean, set and read through a plain setter and getter.
 */
package cn.caltanex.twjrgl.ui.event;

import cn.caltanex.twjrgl.http.response.PushBean;

public class MeetingEvent {

    /** 推送内容 */
    private PushBean pushBean;

    public PushBean getPushBean() {
        return pushBean;
    }

    public void setPushBean(PushBean pushBean) {
        this.pushBean = pushBean;
    }
}
