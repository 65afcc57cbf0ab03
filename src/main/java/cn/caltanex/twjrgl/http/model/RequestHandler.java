/*
 * Response handler for the request library. requestSucceed turns a successful response body into
 * the callback's type with a Gson instance that accepts loosely typed fields. requestFail maps
 * low-level exceptions to HttpException with a localized message. Non-2xx codes, unparsable JSON
 * and a null parse result also become HttpException, so each failure case carries a message from
 * string resources.
 */
package cn.caltanex.twjrgl.http.model;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.http.json.BooleanTypeAdapter;
import cn.caltanex.twjrgl.http.json.DoubleTypeAdapter;
import cn.caltanex.twjrgl.http.json.FloatTypeAdapter;
import cn.caltanex.twjrgl.http.json.IntegerTypeAdapter;
import cn.caltanex.twjrgl.http.json.ListTypeAdapter;
import cn.caltanex.twjrgl.http.json.LongTypeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.hjq.http.config.IRequestHandler;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Response;

/**
 * 请求处理：把响应解析成回调要的类型，把失败换成可读的提示
 */
public final class RequestHandler implements IRequestHandler {

    private final Application mApplication;
    private final Gson mGson;

    public RequestHandler(Application application) {
        mApplication = application;
        // 宽松的解析：数字、布尔值可以是字符串，非数组的列表读成 null
        mGson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeHierarchyAdapter(List.class, new ListTypeAdapter())
                .create();
    }

    @Override
    public Object requestSucceed(LifecycleOwner owner, Response response, Type type) throws Exception {
        // isSuccessful covers codes 200–299; any other code, e.g. 404, is formatted into the
        // message and the body is not read.
        if (!response.isSuccessful()) {
            throw new HttpException(mApplication.getString(R.string.http_response_error, response.code()), null);
        }
        // OkHttp's string() reads the whole body into memory.
        String text = response.body().string();
        Object result;
        try {
            result = mGson.fromJson(text, type);
        } catch (JsonParseException e) {
            // The parse error is kept as the cause, so its detail stays available while the
            // message stays generic.
            throw new HttpException(mApplication.getString(R.string.http_data_explain_error), e);
        }
        if (result == null) {
            // 空的响应体
            throw new HttpException(mApplication.getString(R.string.http_data_explain_error), null);
        }
        return result;
    }

    @Override
    public Exception requestFail(LifecycleOwner owner, Exception e) {
        // Already converted exceptions, including those thrown by requestSucceed, pass through
        // with their message unchanged.
        if (e instanceof HttpException) {
            return e;
        }
        // Checked before the IOException branch, because SocketTimeoutException is an IOException
        // and the first match decides the message.
        if (e instanceof SocketTimeoutException) {
            return new HttpException(mApplication.getString(R.string.http_server_out_time), e);
        }
        // For an unknown host or a refused connection, the server is blamed when the device has a
        // connected network; otherwise the no-network message is used.
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return new HttpException(mApplication.getString(
                    isNetworkConnected() ? R.string.http_server_error : R.string.common_network), e);
        }
        if (e instanceof IOException) {
            return new HttpException(mApplication.getString(R.string.http_server_error), e);
        }
        // Exceptions outside these cases are returned as they are, without a localized message.
        return e;
    }

    private boolean isNetworkConnected() {
        // A missing ConnectivityManager and a missing active network both count as disconnected.
        ConnectivityManager manager = ContextCompat.getSystemService(mApplication, ConnectivityManager.class);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 带可读提示的请求异常 */
    private static final class HttpException extends Exception {

        HttpException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
