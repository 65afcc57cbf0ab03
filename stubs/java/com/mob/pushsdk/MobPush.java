// Stand-in for the MobPush library (a push service, not served by any registry here): registration
// id, alias and receivers, plus the service's side of delivery (receive*/openNotification) for the
// app's start command and tests to play the push server.
package com.mob.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 推送服务；所有回调都在主线程
 */
public final class MobPush {

    /** 通知点开时负载在启动 Intent 中的键 */
    static final String EXTRA_PAYLOAD = "data";

    private static final List<MobPushReceiver> sReceivers = new CopyOnWriteArrayList<>();
    /** 接收器所属的应用（MobSDK.init 的上下文）；应用重新创建后，旧实例登记的接收器不再收到消息 */
    private static volatile Context sReceiversContext;
    private static volatile String sAlias;

    private MobPush() {}

    /** 注册 id：每次安装生成一次，保存在 SharedPreferences */
    public static void getRegistrationId(MobPushCallback<String> callback) {
        // The id is a random UUID made on the device and kept in preferences, so it lasts until
        // app data is cleared; the push service assigns it from its server instead.
        SharedPreferences preferences = MobSDK.getContext().getSharedPreferences("mobpush", Context.MODE_PRIVATE);
        String id = preferences.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("registration_id", id).apply();
        }
        String registrationId = id;
        post(() -> callback.onCallback(registrationId));
    }

    public static void addPushReceiver(MobPushReceiver receiver) {
        if (sReceiversContext != MobSDK.getContext()) {
            sReceivers.clear();
            sReceiversContext = MobSDK.getContext();
        }
        sReceivers.add(receiver);
    }

    public static void setAlias(String alias) {
        sAlias = alias;
        // Setting or deleting an alias never leaves the device and always reports errorCode 0,
        // unlike the service, which sends the alias to its server and can report a failure code.
        post(() -> {
            for (MobPushReceiver receiver : sReceivers) {
                receiver.onAliasCallback(MobSDK.getContext(), alias, 0, 0);
            }
        });
    }

    public static void deleteAlias() {
        String alias = sAlias;
        sAlias = null;
        post(() -> {
            for (MobPushReceiver receiver : sReceivers) {
                receiver.onAliasCallback(MobSDK.getContext(), alias, 1, 0);
            }
        });
    }

    /** 服务端下发一条自定义消息 */
    public static void receiveCustomMessage(Map<String, String> extras) {
        MobPushCustomMessage message = new MobPushCustomMessage(new HashMap<>(extras));
        post(() -> {
            for (MobPushReceiver receiver : sReceivers) {
                receiver.onCustomMessageReceive(MobSDK.getContext(), message);
            }
        });
    }

    /** 服务端下发一条通知消息 */
    public static void receiveNotifyMessage(Map<String, String> extras) {
        MobPushNotifyMessage message = new MobPushNotifyMessage(new HashMap<>(extras));
        post(() -> {
            for (MobPushReceiver receiver : sReceivers) {
                receiver.onNotifyMessageReceive(MobSDK.getContext(), message);
            }
        });
    }

    /**
     * 用户点开一条通知：以 uri 启动本应用（ACTION_VIEW），负载随 Intent 带上，
     * 可由 MobPushUtils.parseSchemePluginPushIntent 读回；返回该 Intent
     */
    public static Intent openNotification(Context context, String uri, Map<String, String> extras) {
        JSONArray payload = new JSONArray()
                .put(new JSONObject(Collections.singletonMap("id", UUID.randomUUID().toString())))
                .put(new JSONObject(extras));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_PAYLOAD, payload.toString());
        MobPushNotifyMessage message = new MobPushNotifyMessage(new HashMap<>(extras));
        post(() -> {
            for (MobPushReceiver receiver : sReceivers) {
                receiver.onNotifyMessageOpenedReceive(context, message);
            }
        });
        context.startActivity(intent);
        return intent;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
