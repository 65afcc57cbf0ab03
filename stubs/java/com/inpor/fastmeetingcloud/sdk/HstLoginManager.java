// Stand-in for the video-meeting SDK (not served by any registry here): connects to nothing; it logs
// and keeps the last meeting request so a run can see what the app asked for.
package com.inpor.fastmeetingcloud.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 视频会议登录管理
 */
public final class HstLoginManager {

    private static final String TAG = "HstLoginManager";
    private static final int REQUEST_CODE = 0x4853;
    private static final HstLoginManager INSTANCE = new HstLoginManager();

    private String mLastCall;
    private String mLastHost;
    private String mLastPort;
    private String mLastName;
    private String mLastRoom;
    private String mLastPassword;
    private int mReleaseCount;

    private HstLoginManager() {}

    public static HstLoginManager getInstance() {
        return INSTANCE;
    }

    public void initSdk(Application application) {
        Log.i(TAG, "initSdk " + application.getPackageName());
    }

    /** 进入会议室（注意参数顺序：密码在房间号之前） */
    public void enterRoom(Activity activity, String host, String port, String name, String password, String room) {
        keep("enterRoom", host, port, name, room, password);
    }

    /** 加入会议（注意参数顺序：房间号在密码之前） */
    public void joinMeeting(Activity activity, String host, String port, String name, String room, String password) {
        keep("joinMeeting", host, port, name, room, password);
    }

    /** 申请会议所需的相机和录音权限（未授予时） */
    public void hstRequestPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onHstRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            Log.i(TAG, "permissions " + Arrays.toString(permissions) + " -> " + Arrays.toString(grantResults));
        }
    }

    public synchronized void hstRelease() {
        mReleaseCount++;
        Log.i(TAG, "hstRelease #" + mReleaseCount);
    }

    private synchronized void keep(String call, String host, String port, String name, String room, String password) {
        mLastCall = call;
        mLastHost = host;
        mLastPort = port;
        mLastName = name;
        mLastRoom = room;
        mLastPassword = password;
        Log.i(TAG, call + " " + host + ":" + port + " room " + room + " as " + name);
    }

    public synchronized String getLastCall() {
        return mLastCall;
    }

    public synchronized String getLastHost() {
        return mLastHost;
    }

    public synchronized String getLastPort() {
        return mLastPort;
    }

    public synchronized String getLastName() {
        return mLastName;
    }

    public synchronized String getLastRoom() {
        return mLastRoom;
    }

    public synchronized String getLastPassword() {
        return mLastPassword;
    }

    public synchronized int getReleaseCount() {
        return mReleaseCount;
    }
}
