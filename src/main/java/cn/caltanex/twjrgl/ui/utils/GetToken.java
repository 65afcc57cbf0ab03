/*
 * Decodes the payload of a JWT-shaped token and stores both the token and its numeric user_id on
 * the application object.
 */
package cn.caltanex.twjrgl.ui.utils;

import android.util.Base64;

import cn.caltanex.twjrgl.app.AppApplication;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析登录令牌（JWT）
 */
public final class GetToken {

    /**
     * 解码令牌中间的 JSON 部分（base64url），保存令牌和其中的 user_id
     *
     * @throws JSONException 令牌不是 JWT，或内容不是带 user_id 的 JSON
     */
    public static void getToken(String token) throws JSONException {
        // The dot is escaped because split takes a regex; a token "a.b.c" gives three parts, and
        // only the second is decoded.
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            throw new JSONException("not a JWT");
        }
        String payload;
        try {
            payload = new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // 不是合法的 base64
            throw new JSONException("not a JWT");
        }
        // getInt throws JSONException when user_id is missing or not numeric; both setters run
        // only after every step has succeeded, so a bad token stores nothing.
        int userId = new JSONObject(payload).getInt("user_id");
        AppApplication.getInstance().setToken(token);
        AppApplication.getInstance().setUserId(userId);
    }
}
