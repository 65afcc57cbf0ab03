package cn.caltanex.twjrgl.http.response;

/**
 * 身份凭证（以 JSON 保存在 PreferenceUtil 中）
 */
public class PersonTokenBean {
}
