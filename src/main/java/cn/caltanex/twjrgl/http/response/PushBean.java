/*
 * Serializable holder for meeting data read from JSON, where each field name is a JSON key. type,
 * serverid, name, password and room have setters; calltype and callname only have getters. All
 * values are kept as strings, including the numeric codes.
 */
package cn.caltanex.twjrgl.http.response;

import java.io.Serializable;

/**
 * 推送或网页传来的会议信息，字段名即 JSON 键名
 */
public class PushBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 会议类型：1 进入房间，2 加入会议 */
    private String type;
    /** 推送类型：2 会议 */
    private String calltype;
    /** 会议服务器编号 */
    private String serverid;
    /** 来电者名称 */
    private String callname;
    /**
     * name, password and room are stored as plain strings and passed through unchanged.
     */
    private String name;
    private String password;
    private String room;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCalltype() {
        return calltype;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getCallname() {
        return callname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }
}
