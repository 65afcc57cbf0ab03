package cn.caltanex.twjrgl.other;

/**
 * 应用配置，取自系统属性（没有 Gradle 生成的 BuildConfig）
 */
public final class AppConfig {

    /** 是否调试模式：系统属性 twjrgl.debug，默认 false */
    public static boolean isDebug() {
        return Boolean.getBoolean("twjrgl.debug");
    }

    /** Bugly 的 App ID：系统属性 twjrgl.bugly，默认空 */
    public static String getBuglyId() {
        return System.getProperty("twjrgl.bugly", "");
    }

    /** 服务器地址（以 "/" 结尾）：系统属性 twjrgl.server，默认 http://127.0.0.1:8080/ */
    public static String getServer() {
        return System.getProperty("twjrgl.server", "http://127.0.0.1:8080/");
    }
}
