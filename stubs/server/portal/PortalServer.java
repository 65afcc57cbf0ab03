// Stand-in for the app's portal server, which can't be had: a small working server (JDK HttpServer)
// for the login calls the app makes. Users, their organisations and each organisation's menu come
// from portal/users.json on the class path; sessions are kept in memory.
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Answers api/Passport/AppLogin, AppLoginIn and AppChangeOrg with the app's HttpData envelope. */
public final class PortalServer {

    /** A login: the user, the chosen organisation (null before one is chosen) and its token pair. */
    private record Session(JsonObject user, JsonObject org, String token, String refreshToken) {}

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final Map<String, JsonObject> usersByPhone = new HashMap<>();
    private final Map<Integer, JsonObject> orgsById = new HashMap<>();
    private final Map<String, Session> byToken = new HashMap<>();
    private final Map<String, Session> byRefreshToken = new HashMap<>();
    private final byte[] key = new byte[32];
    private int requests;

    private PortalServer(HttpServer server) throws IOException {
        this.server = server;
        new SecureRandom().nextBytes(key);
        try (InputStream in = PortalServer.class.getResourceAsStream("users.json")) {
            if (in == null) {
                throw new IOException("portal/users.json not on the class path");
            }
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement org : data.getAsJsonArray("orgs")) {
                orgsById.put(org.getAsJsonObject().get("Id").getAsInt(), org.getAsJsonObject());
            }
            for (JsonElement user : data.getAsJsonArray("users")) {
                usersByPhone.put(user.getAsJsonObject().get("phone").getAsString(), user.getAsJsonObject());
            }
        }
        server.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1 at the given port (0 for any free one). */
    public static PortalServer start(int port) throws IOException {
        PortalServer portal = new PortalServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        portal.server.start();
        return portal;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** How many requests it has answered. */
    public synchronized int requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PortalServer portal = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("portal server at " + portal.url());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        requests++;
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String token = exchange.getRequestHeaders().getFirst("token");
        JsonObject reply;
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply = refuse("请求方式错误");
            status = 405;
        } else if ("/api/Passport/AppLogin".equals(path)) {
            reply = appLogin(form.get("phone"), form.get("pwd"));
        } else if ("/api/Passport/AppLoginIn".equals(path)) {
            reply = appLoginIn(token, form.get("orgid"));
        } else if ("/api/Passport/AppChangeOrg".equals(path)) {
            reply = appChangeOrg(form.get("refresh_token"), form.get("orgId"));
        } else {
            reply = refuse("接口不存在");
            status = 404;
        }
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject appLogin(String phone, String pwd) {
        JsonObject user = phone == null ? null : usersByPhone.get(phone);
        if (user == null) {
            return refuse("用户不存在");
        }
        if (!user.get("password").getAsString().equals(pwd)) {
            return refuse("密码错误");
        }
        JsonArray orgs = user.getAsJsonArray("orgs");
        if (orgs.size() == 0) {
            return refuse("该用户未加入任何组织");
        }
        // 只有一个组织时直接登录到该组织；有多个时由用户再选（AppLoginIn）
        return accept(open(user, orgs.size() == 1 ? orgsById.get(orgs.get(0).getAsInt()) : null));
    }

    private JsonObject appLoginIn(String token, String orgId) {
        Session session = token == null ? null : byToken.get(token);
        if (session == null) {
            return refuse("登录已失效，请重新登录");
        }
        JsonObject org = orgOf(session.user(), orgId);
        return org == null ? refuse("您不属于该组织") : accept(open(session.user(), org));
    }

    private JsonObject appChangeOrg(String refreshToken, String orgId) {
        Session session = refreshToken == null ? null : byRefreshToken.get(refreshToken);
        if (session == null) {
            return refuse("登录已失效，请重新登录");
        }
        JsonObject org = orgOf(session.user(), orgId);
        if (org == null) {
            return refuse("您不属于该组织");
        }
        // 刷新令牌用过即作废，旧的令牌随之失效
        byRefreshToken.remove(session.refreshToken());
        byToken.remove(session.token());
        return accept(open(session.user(), org));
    }

    /** The user's organisation with this id, or null when the id is not one of theirs. */
    private JsonObject orgOf(JsonObject user, String orgId) {
        for (JsonElement id : user.getAsJsonArray("orgs")) {
            if (id.getAsString().equals(orgId)) {
                return orgsById.get(id.getAsInt());
            }
        }
        return null;
    }

    private Session open(JsonObject user, JsonObject org) {
        Session session = new Session(user, org, jwt(user, org, "access"), jwt(user, org, "refresh"));
        byToken.put(session.token(), session);
        byRefreshToken.put(session.refreshToken(), session);
        return session;
    }

    /** The reply's data: a LoginBean as the app's Gson reads it. */
    private JsonObject loginBean(Session session) {
        JsonObject user = session.user();
        JsonObject bean = new JsonObject();
        bean.addProperty("token", session.token());
        bean.addProperty("refresh_token", session.refreshToken());
        bean.addProperty("user_id", user.get("user_id").getAsInt());
        bean.addProperty("name", user.get("name").getAsString());
        bean.addProperty("phone", user.get("phone").getAsString());
        bean.addProperty("roles", user.get("roles").getAsString());
        JsonArray orgList = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("orgs")) {
            JsonObject org = orgsById.get(id.getAsInt()).deepCopy();
            org.remove("menu");
            orgList.add(org);
        }
        bean.add("OrgList", orgList);
        if (session.org() == null) {
            bean.add("menu", new JsonArray());
        } else {
            bean.addProperty("OrgId", session.org().get("Id").getAsString());
            bean.add("menu", session.org().getAsJsonArray("menu").deepCopy());
            bean.addProperty("message", "欢迎您，" + user.get("name").getAsString()
                    + "！当前组织：" + session.org().get("Name").getAsString());
        }
        return bean;
    }

    /** header.payload.signature, each part base64url; the payload holds user_id, org_id and a random id. */
    private String jwt(JsonObject user, JsonObject org, String use) {
        JsonObject payload = new JsonObject();
        payload.addProperty("user_id", user.get("user_id").getAsInt());
        payload.addProperty("org_id", org == null ? null : org.get("Id").getAsInt());
        payload.addProperty("typ", use);
        payload.addProperty("jti", UUID.randomUUID().toString());
        payload.addProperty("iat", System.currentTimeMillis() / 1000);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return unsigned + "." + b64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject accept(Session session) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 1);
        reply.addProperty("msg", "登录成功");
        reply.add("data", loginBean(session));
        return reply;
    }

    private static JsonObject refuse(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
