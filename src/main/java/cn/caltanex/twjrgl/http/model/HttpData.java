/*
 * Generic response wrapper holding a code, a message, a result value and a typed data payload.
 */
package cn.caltanex.twjrgl.http.model;

public class HttpData<T> {
    private int code;

    public int getCode() {
        return code;
    }

    /**
     * Stored as msg but exposed through getMessage.
     */
    private String msg;
    private int result;
    private T data;

    public String getMessage() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}
