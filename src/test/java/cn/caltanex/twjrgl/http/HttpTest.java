/*
 * Tests the app's HTTP layer. Lenient parsing is run through the configured IRequestHandler. A
 * local HttpServer answers the real login request to test the token header and readable failures.
 * The stored LoginBean and GetToken's reading of the user id from a three-part token are tested
 * too. reply builds OkHttp responses by hand, failure turns a parse error into its message, and
 * send posts the login request and waits for either result or exception.
 */
package cn.caltanex.twjrgl.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import cn.caltanex.twjrgl.AppTestBase;
import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.app.AppActivity;
import cn.caltanex.twjrgl.app.AppApplication;
import cn.caltanex.twjrgl.http.model.HttpData;
import cn.caltanex.twjrgl.http.request.LoginApi;
import cn.caltanex.twjrgl.http.response.LoginBean;
import cn.caltanex.twjrgl.ui.activity.VideoConferenceActivity;
import cn.caltanex.twjrgl.ui.utils.GetToken;

import com.google.gson.reflect.TypeToken;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.listener.HttpCallback;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.junit.Test;

/** Job 13: lenient JSON, readable request errors, the token header, the stored login and the JWT reading. */
public class HttpTest extends AppTestBase {

    /** One field per lenient adapter; the initial values show which fields the reply overwrote. */
    static class Fields {
        /**
         * Fields left at their initial values were not written by the reply; a changed value shows
         * what the adapter produced.
         */
        boolean b1;
        Boolean b2, b3, b4, b5 = true;
        int i1, i2 = 5;
        Integer i3 = 7;
        long l;
        float f;
        double d1 = 9, d2 = 9;
        List<Integer> list, notList = new ArrayList<>();
    }

    @Test
    public void appGsonReadsLooseValues() throws Exception {
        IRequestHandler handler = EasyConfig.getInstance().getHandler();
        // Worked values: 'b2' '1' reads false, 'b3' 1 true, 'b4' 2 false, and 'b5' [true] null.
        // 'i1' '-2.9' reads -2, 'i2' '' 0, 'i3' null null, and 'l' keeps 12345678901 beyond int
        // range. 'd1' 'abc' and 'd2' an object read 0. 'list' ['3',4.7,'x'] reads [3,4,0], and
        // 'notList' an object reads null.
        Fields f = (Fields) handler.requestSucceed(null, reply(200, "{'b1':'TRUE','b2':'1','b3':1,'b4':2,'b5':[true],"
                + "'i1':'-2.9','i2':'','i3':null,'l':'12345678901','f':'1.5','d1':'abc','d2':{'x':[1]},"
                + "'list':['3',4.7,'x'],'notList':{'a':[1]}}"), Fields.class);
        assertTrue(f.b1);
        assertEquals(Arrays.asList(false, true, false, null), Arrays.asList(f.b2, f.b3, f.b4, f.b5));
        assertEquals(Arrays.asList(-2, 0, null), Arrays.asList(f.i1, f.i2, f.i3));
        assertEquals(12345678901L, f.l);
        assertEquals(1.5f, f.f, 0);
        assertEquals(0, f.d1, 0);
        assertEquals(0, f.d2, 0);
        assertEquals(Arrays.asList(3, 4, 0), f.list);
        assertNull(f.notList);

        // A non-2xx code gives http_response_error formatted with that code; an HTML or empty body
        // gives http_data_explain_error.
        assertEquals(app.getString(R.string.http_response_error, 502), failure(handler, reply(502, "{}")));
        assertEquals(app.getString(R.string.http_data_explain_error), failure(handler, reply(200, "<html>")));
        assertEquals(app.getString(R.string.http_data_explain_error), failure(handler, reply(200, "")));
    }

    @Test
    public void requestCarriesTokenAndFailsReadably() throws Exception {
        // One-element arrays let the server lambda and the test share the last token seen and the
        // status to send.
        String[] seen = new String[1];
        int[] status = {200};
        // Port 0 makes the OS choose a free port, which is read back when building the server
        // address.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            seen[0] = exchange.getRequestHeaders().getFirst("token");
            // The reply uses single quotes and string numbers such as '1' and '1001', which are
            // read as int 1 and 1001.
            byte[] body = "{'result':'1','msg':'ok','data':{'user_id':'1001','OrgList':[{'Id':'101'}],'menu':['市域治理']}}"
                    .getBytes(UTF_8);
            exchange.sendResponseHeaders(status[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // The property is set before the activity starts, and the token check below proves the
        // request reaches this server.
        System.setProperty("twjrgl.server", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        AppActivity owner = start(VideoConferenceActivity.class);
        try {
            EasyConfig.getInstance().addHeader("token", "t-1");
            @SuppressWarnings("unchecked")
            HttpData<LoginBean> data = (HttpData<LoginBean>) send(owner);
            assertEquals("t-1", seen[0]);
            assertEquals(1, data.getResult());
            assertEquals("ok", data.getMessage());
            assertEquals(1001, data.getData().getUser_id());
            assertEquals(101, data.getData().getOrgList().get(0).getId());
            assertArrayEquals(new String[]{"市域治理"}, data.getData().getMenu());

            // The same request answered with 500 fails with http_response_error carrying 500.
            status[0] = 500;
            assertEquals(app.getString(R.string.http_response_error, 500), ((Exception) send(owner)).getMessage());
        } finally {
            // Stopping in finally frees the port even when an assertion fails. Once stopped, the
            // next request fails with http_server_error instead of a response code.
            http.stop(0);
        }
        assertEquals(app.getString(R.string.http_server_error), ((Exception) send(owner)).getMessage());
        // With no active network, the failure message is common_network, not a server error.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.common_network), ((Exception) send(owner)).getMessage());
        assertEquals(app.getString(R.string.http_server_out_time), EasyConfig.getInstance().getHandler()
                .requestFail(owner, new SocketTimeoutException()).getMessage());
    }

    @Test
    public void loginIsStoredAndTokenRead() throws Exception {
        AppApplication application = AppApplication.getInstance();
        LoginBean bean = new LoginBean();
        bean.setName("张伟");
        bean.setUser_id(1001);
        bean.setMenu(new String[]{"市域治理"});
        application.setLogin(bean);
        LoginBean read = application.getLoginBean();
        // getLoginBean returns a different instance from the one passed to setLogin, yet with the
        // same name, id and menu.
        assertNotSame(bean, read);
        assertEquals("张伟", read.getName());
        assertEquals(1001, read.getUser_id());
        assertArrayEquals(bean.getMenu(), read.getMenu());
        application.setLogin(null);
        assertNull(application.getLoginBean());

        // A three-part token whose middle part is base64url JSON with user_id 1002 sets the app's
        // user id to 1002 and stores the whole token.
        String token = "e30." + base64("{\"user_id\":1002,\"org_id\":101}") + ".c2ln";
        GetToken.getToken(token);
        assertEquals(1002, application.getMyAppUserId());
        assertEquals(token, application.getToken());
        // Each malformed token throws JSONException, and the values stored by the last good token
        // stay unchanged.
        for (String bad : new String[]{"garbage", "x.y.z", "e30." + base64("not json") + ".s", "e30.e30.s"}) {
            try {
                GetToken.getToken(bad);
                fail(bad);
            } catch (JSONException expected) {
                // the stored token and id stay
            }
        }
        assertEquals(1002, application.getMyAppUserId());
        assertEquals(token, application.getToken());
    }

    private static String base64(String text) {
        // URL-safe Base64 without padding, the alphabet used for the middle part of the token.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(UTF_8));
    }

    private static Response reply(int code, String body) {
        // OkHttp's Response.Builder needs a request, protocol, code and message before build; the
        // body is typed as JSON.
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
    }

    private static String failure(IRequestHandler handler, Response response) {
        try {
            // TypeToken keeps the generic HttpData<LoginBean> type, which a plain class literal
            // would lose.
            handler.requestSucceed(null, response, new TypeToken<HttpData<LoginBean>>() {}.getType());
        } catch (Exception e) {
            return handler.requestFail(null, e).getMessage();
        }
        // Reaching here means the body parsed, which these cases must not allow.
        throw new AssertionError("parsed");
    }

    /** Posts the app's login request the way its screens do and waits for the callback. */
    private static Object send(AppActivity owner) throws InterruptedException {
        // The callback stores whichever arrives first, an HttpData on success or the Exception on
        // failure, and the caller casts accordingly.
        Object[] out = new Object[1];
        EasyHttp.post(owner).api(new LoginApi().setPhone("13800000001").setPwd("zw123456"))
                .request(new HttpCallback<HttpData<LoginBean>>(owner) {
                    @Override
                    public void onSucceed(HttpData<LoginBean> result) {
                        out[0] = result;
                    }

                    @Override
                    public void onFail(Exception e) {
                        out[0] = e;
                    }
                });
        // The request completes off the test thread, so the test polls until the callback has
        // stored a value.
        idleUntil(() -> out[0] != null);
        return out[0];
    }
}
