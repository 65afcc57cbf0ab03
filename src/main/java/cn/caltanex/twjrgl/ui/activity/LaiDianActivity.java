/*
 * Shows an incoming-call screen for a call described by a PushBean. The bean comes either from a
 * push scheme intent, which MobPushUtils turns into JSON and Gson into a list, or from a
 * serializable "push" extra when "laidianflg" is set. While the screen is shown it loops a ring
 * sound in normal ringer mode or repeats a vibration in vibrate mode, restarting in onStart and
 * stopping in onStop. Answering calls meet, which enters a room or joins a meeting through
 * HstLoginManager; rejecting plays a hang-up sound. After meet clears focu, the next window focus
 * gain releases the manager and finishes.
 */
package cn.caltanex.twjrgl.ui.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.http.response.PushBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.toast.ToastUtils;
import com.inpor.fastmeetingcloud.sdk.HstLoginManager;
import com.mob.pushsdk.MobPushUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

public final class LaiDianActivity extends AppCompatActivity {

    private TextView laidianname;
    private ImageView jieting, guaduan, fanhui;
    private Vibrator vibrator;
    private PushBean pushBean;
    /**
     * Read once in onCreate; every start and stop of the alert branches on this same value, so an
     * alert is always stopped the way it was started.
     */
    private int ringerMode;
    /**
     * player loops the ring and is kept for stopRing and release; player2 plays the one-shot
     * hang-up sound and releases itself when done.
     */
    private MediaPlayer player, player2;
    private AssetManager assetManager;
    private String host = "";
    /**
     * Stays true until meet starts a room or meeting; onWindowFocusChanged closes the screen once
     * it is false.
     */
    private Boolean focu = true;
    private HstLoginManager loginManager;
    private Gson gson = new Gson();
    private int currentChooseTime = 0;
    private String soundName = "";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent waits 3 seconds on a worker thread. Only intents without the "laidianflg"
        // extra (read as -1) are parsed as push payloads, on the main thread, which then shows the
        // new caller.
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(3000);
                    if (intent.getIntExtra("laidianflg", -1) == -1) {
                        runOnUiThread(() -> {
                            getPushPar(intent);
                            laidianname.setText(pushBean.getCallname());
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    private Boolean flg = true;

    private void getPushPar(Intent intent) {
        // If datas or the parsed list is null, pushBean keeps its previous value, which in
        // onCreate is still null and leads to finish.
        JSONArray datas = MobPushUtils.parseSchemePluginPushIntent(intent);
        if (datas != null) {
            List<PushBean> pushBeans = gson.fromJson(datas.toString(), new TypeToken<List<PushBean>>() {
            }.getType());
            if (pushBeans != null) {
                // The call is read from the second array element, so the payload must hold at
                // least two entries.
                pushBean = pushBeans.get(1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No flag means the activity was opened from a push link; with the flag it was started
        // in-app with the bean already attached.
        if (getIntent().getIntExtra("laidianflg", -1) == -1) {
            getPushPar(getIntent());
        } else {
            pushBean = (PushBean) getIntent().getSerializableExtra("push");
        }
        // Without a call to show there is nothing to ring for.
        if (pushBean == null) {
            finish();
            return;
        }
        setContentView(R.layout.act_laidian);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        ringerMode = audioManager.getRingerMode();
        laidianname = findViewById(R.id.laidianname);
        laidianname.setText(pushBean.getCallname());
        // onStart runs right after onCreate and starts the alert again; playRing releases the
        // earlier player first, so only one ring plays.
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            playRing();
        } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            startVibrate();
        }
        loginManager = HstLoginManager.getInstance();
        // The permission answers arrive in onRequestPermissionsResult, which hands them back to
        // the manager.
        loginManager.hstRequestPermissions(this);
        jieting = findViewById(R.id.jieting);
        guaduan = findViewById(R.id.guaduan);
        fanhui = findViewById(R.id.fanhui);
        jieting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //接听
                if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    stopRing();
                    startVibrateOne();
                } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    stopVibrate();
                } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                }
                // meet runs before finish so the room or meeting is started while this activity
                // and its pushBean are still alive.
                meet();
                flg = false;
                ToastUtils.show("接听成功！");
                finish();
            }
        });
        guaduan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拒接
                if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    stopRing();
                    // The hang-up sound uses its own player because player has just been stopped
                    // and is not prepared again.
                    playGuanDuan();
                } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    stopVibrate();
                } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                }
                flg = false;
                ToastUtils.show("以挂断！");
                finish();
            }
        });
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only silences the alert; it neither starts a meeting nor plays the hang-up
                // sound.
                if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    stopRing();
                } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    stopVibrate();
                } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                }
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        loginManager.onHstRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginManager != null) {
            loginManager.hstRelease();
        }
        if (player != null) {
            player.release();
        }
    }

    /**
     * Host is picked by server id: "5" and "2" each map to an address; any other id leaves host as
     * it was, empty at first. Type "1" calls enterRoom with password before room, type "2" calls
     * joinMeeting with room before password, and any other type does nothing, leaving focu true.
     */
    public void meet() {
        if (loginManager == null) {
            loginManager = HstLoginManager.getInstance();
        }
        if ("5".equals(pushBean.getServerid())) {
            host = "203.0.113.199";
        } else if ("2".equals(pushBean.getServerid())) {
            host = "203.0.113.8";
        }
        if ("1".equals(pushBean.getType())) {
            focu = false;
            loginManager.enterRoom(this, host, "1089", pushBean.getName(), pushBean.getPassword(), pushBean.getRoom());
        } else if ("2".equals(pushBean.getType())) {
            focu = false;
            loginManager.joinMeeting(this, host, "1089", pushBean.getName(), pushBean.getRoom(), pushBean.getPassword());
        }
    }

    //循环震动：等待1秒，震动1.4秒
    private void startVibrate() {
        // The vibrator is fetched once and reused so that stopVibrate cancels the same instance
        // that started the pattern.
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        // One cycle is 1000 + 1400 = 2400 ms, and it repeats until stopVibrate cancels it.
        long[] pattern = {1000, 1400};
        //从pattern的下标0开始重复
        vibrator.vibrate(pattern, 0);
    }

    /**
     * Waits 1000 ms, then vibrates 400 ms a single time.
     */
    private void startVibrateOne() {
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        long[] pattern = {1000, 400};
        //-1 为不重复，只震动一次
        vibrator.vibrate(pattern, -1);
    }

    private void stopVibrate() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Any earlier player is released before a new one is built, so repeated calls from onCreate
     * and onStart leave one ringing player. On an IOException the error is only printed and the
     * unplayed player is returned.
     */
    private MediaPlayer playRing() {
        try {
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            assetManager = getAssets();//获得assets资源管理器
            AssetFileDescriptor fileDescriptor = assetManager.openFd("laidian.mp3");
            // Offset and declared length are needed because the asset sits inside the package file
            // rather than in a file of its own.
            player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
            // MediaPlayer no longer needs the descriptor once setDataSource returns, so it is
            // closed here.
            fileDescriptor.close();
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Restarting on completion makes the ring loop until stopRing or onStop stops
                    // it.
                    player.start();    //结束后重新播放
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return player;
    }

    private MediaPlayer playGuanDuan() {
        try {
            player2 = new MediaPlayer();
            assetManager = getAssets();//获得assets资源管理器
            AssetFileDescriptor fileDescriptor = assetManager.openFd("guaduan.mp3");
            player2.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
            fileDescriptor.close();
            player2.prepare();
            player2.start();
            // Releasing on completion frees the one-shot player without the activity keeping track
            // of it.
            player2.setOnCompletionListener(MediaPlayer::release);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return player2;
    }


    /**
     * The player is only stopped here. It is released by the next playRing, or at destroy.
     */
    private void stopRing() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onStop: leaving and returning to the screen pauses and resumes the alert
        // under the same ringer mode.
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            playRing();
        } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            startVibrate();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is stopped but not released; the next playRing or onDestroy releases it.
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            if (player != null) {
                player.stop();
            }
        } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            stopVibrate();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Once meet has started a room or meeting, regaining focus releases the manager and
            // closes this screen instead of showing the call again.
            if (!focu) {
                loginManager.hstRelease();
                player = null;
                assetManager = null;
                finish();
            }
            Log.e("", "onWindowFocusChanged:true");
        } else {
            Log.e("", "onWindowFocusChanged:false");
        }
    }
}
