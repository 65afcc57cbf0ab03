/*
 * Response type with no fields, so a parse keeps no data.
 */
package cn.caltanex.twjrgl.http.response;

public final class CopyBean {
}
