/*
 * Drives the incoming-call screen, meeting entry and the link page, each opened by a message
 * handed to the MobPush test hooks rather than by starting the screen directly. Before each test
 * the media shadow gives every player a 1000 ms clip and collects each new player's shadow in
 * creation order, so the ring is the latest player and a hang-up tone is the one after it. Asset
 * descriptors are mapped to "asset@offset" strings, so asset() builds a DataSource equal to the
 * one the app set from the same file. opened checks that exactly one activity was started and that
 * it resolves to the expected screen before the test starts it with that intent.
 */
package cn.caltanex.twjrgl;

import static cn.caltanex.twjrgl.WebTabsTest.idleFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.TextView;

import cn.caltanex.twjrgl.ui.activity.LaiDianActivity;
import cn.caltanex.twjrgl.ui.activity.LinkOneActivity;
import cn.caltanex.twjrgl.ui.activity.MeetActivity;

import com.inpor.fastmeetingcloud.sdk.HstLoginManager;
import com.mob.pushsdk.MobPush;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 10-12: an incoming meeting call, meeting entry and the link page, opened through the push stand-in. */
public class CallTest extends AppTestBase {

    /**
     * Filled by the create listener in creation order; the last element is always the player made
     * most recently.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * The SDK singleton records the latest call, its arguments and a release count, which the
     * tests read back.
     */
    private final HstLoginManager meeting = HstLoginManager.getInstance();

    @Before
    public void media() {
        // MediaInfo takes a duration and a preparation delay: each clip lasts 1000 ms and prepares
        // at once, so the ring reaches its end twice within 2500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // A descriptor cannot be compared, so its start offset alone marks which asset was opened.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    }

    private DataSource asset(String name) throws IOException {
        // try-with-resources closes the descriptor; only its start offset is kept.
        try (AssetFileDescriptor fd = app.getAssets().openFd(name)) {
            return DataSource.toDataSource("asset@" + fd.getStartOffset());
        }
    }

    /**
     * The call screen reads this mode to choose between ringing through a player and vibrating.
     */
    private void ringer(int mode) {
        app.getSystemService(AudioManager.class).setRingerMode(mode);
    }

    /**
     * Returns a new map each time, so a test can drop or change a key, such as type or room,
     * without touching other payloads.
     */
    private static Map<String, String> call(String type) {
        Map<String, String> extras = new HashMap<>();
        extras.put("type", type);
        extras.put("serverid", "2");
        extras.put("callname", "双塔区综治中心");
        extras.put("name", "李娜");
        extras.put("room", "9001");
        extras.put("password", "6688");
        return extras;
    }

    /** The one intent the app or the push stand-in started, checked to resolve to this screen. */
    private Intent opened(Class<?> type) throws InterruptedException {
        // One-element array so the lambda can hand back the intent it found.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // A second started intent would mean the message opened more than one screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(type.getName(), app.getPackageManager().resolveActivity(next[0], 0).activityInfo.name);
        return next[0];
    }

    @Test
    public void customPushRingsAndAnswerEntersTheRoom() throws Exception {
        ringer(AudioManager.RINGER_MODE_NORMAL);
        Map<String, String> untyped = call("1");
        untyped.remove("type");
        // Without type the message is not a call: only a toast follows and no screen opens.
        MobPush.receiveCustomMessage(untyped);
        idleUntil(() -> "接收到非来电自定义消息".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        MobPush.receiveCustomMessage(call("1"));
        LaiDianActivity screen = start(LaiDianActivity.class, opened(LaiDianActivity.class));
        assertEquals("双塔区综治中心", ((TextView) screen.findViewById(R.id.laidianname)).getText().toString());
        ShadowMediaPlayer ring = players.get(players.size() - 1);
        assertEquals(asset("laidian.mp3"), ring.getDataSource());
        idleFor(2500);   // the 1 s ring has come to its end twice and started again
        assertEquals(State.STARTED, ring.getState());

        screen.findViewById(R.id.jieting).performClick();
        assertEquals(State.STOPPED, ring.getState());
        assertEquals("enterRoom", meeting.getLastCall());
        assertEquals("203.0.113.8", meeting.getLastHost());
        assertEquals("1089", meeting.getLastPort());
        assertEquals("9001", meeting.getLastRoom());
        assertEquals("6688", meeting.getLastPassword());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void meetingNotificationThroughHomeVibratesAndBackStops() throws Exception {
        // In vibrate mode the screen vibrates and creates no player.
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        login("13800000001", "zw123456", -1);
        Map<String, String> extras = call("2");
        extras.put("calltype", "2");
        MobPush.receiveNotifyMessage(extras);
        LaiDianActivity screen = start(LaiDianActivity.class, opened(LaiDianActivity.class));
        assertEquals("双塔区综治中心", ((TextView) screen.findViewById(R.id.laidianname)).getText().toString());
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        // In an Android pattern the first value is a pause and the next a vibration, so this is
        // 1000 ms off, 1400 ms on; repeat index 0 loops it from the start.
        assertArrayEquals(new long[]{1000, 1400}, shadowOf(vibrator).getPattern());
        assertEquals(0, shadowOf(vibrator).getRepeat());
        assertTrue(players.isEmpty());

        // fanhui stops the vibration and closes the screen.
        screen.findViewById(R.id.fanhui).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openedCallNotificationReadsItsPayloadAndHangUpPlaysTheTone() throws Exception {
        ringer(AudioManager.RINGER_MODE_NORMAL);
        // Started with a plain intent the screen has no payload, finishes at once and creates no
        // player.
        assertTrue("no payload, no call", start(LaiDianActivity.class).isFinishing());
        assertTrue(players.isEmpty());
        MobPush.openNotification(app, "twjrgl://laidian", call("1"));
        LaiDianActivity screen = start(LaiDianActivity.class, opened(LaiDianActivity.class));
        assertEquals("双塔区综治中心", ((TextView) screen.findViewById(R.id.laidianname)).getText().toString());
        ShadowMediaPlayer ring = players.get(players.size() - 1);

        screen.findViewById(R.id.guaduan).performClick();
        assertEquals(State.STOPPED, ring.getState());
        // guaduan creates a new player after stopping the ring, so the latest element is the tone.
        ShadowMediaPlayer tone = players.get(players.size() - 1);
        assertEquals(asset("guaduan.mp3"), tone.getDataSource());
        assertEquals(State.STARTED, tone.getState());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void meetingLinkJoinsAndReleasesOnce() throws Exception {
        MobPush.openNotification(app, "twjrgl://meet", call("2"));
        // Built here instead of through start, so this test alone drives newIntent and the
        // teardown.
        ActivityController<MeetActivity> meet = Robolectric.buildActivity(MeetActivity.class, opened(MeetActivity.class)).setup();
        assertEquals("joinMeeting", meeting.getLastCall());
        assertEquals("203.0.113.8", meeting.getLastHost());
        assertEquals("9001", meeting.getLastRoom());
        assertEquals("6688", meeting.getLastPassword());
        assertEquals("李娜", meeting.getLastName());

        // a later push is taken on the main thread, and no more once the screen is released
        Map<String, String> later = call("2");
        later.put("room", "9002");
        meet.newIntent(MobPush.openNotification(app, "twjrgl://meet", later));
        // After 3.5 s the new room is still not taken; it only arrives once the main looper runs.
        Thread.sleep(3500);
        assertEquals("9001", meeting.getLastRoom());
        idleUntil(() -> "9002".equals(meeting.getLastRoom()));
        later.put("room", "9003");
        meet.newIntent(MobPush.openNotification(app, "twjrgl://meet", later));

        // The count is read before teardown so exactly one release can be checked.
        int released = meeting.getReleaseCount();
        meet.get().finish();
        meet.pause().stop().destroy();
        assertEquals(released + 1, meeting.getReleaseCount());
        Thread.sleep(3500);
        idleFor(10);
        // The 9003 intent delivered before release is dropped: even after waiting and idling the
        // last room stays 9002.
        assertEquals("9002", meeting.getLastRoom());
    }

    @Test
    public void linkPageShowsTheUriAndThePayload() throws Exception {
        // A VIEW intent with the app's own scheme; NEW_TASK is needed because it is started from
        // the application context.
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twjrgl://link:8080/a?id=7&from=sms"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        String text = ((TextView) start(LinkOneActivity.class, opened(LinkOneActivity.class)).findViewById(R.id.tv))
                .getText().toString();
        // Scheme, host, port and query each show on their own line; a plain intent has no extras,
        // so no bundle line.
        assertTrue(text.contains(" scheme:twjrgl\n host:link\n port:8080\n query:id=7&from=sms\n"));
        assertFalse(text.contains("bundle"));

        MobPush.openNotification(app, "twjrgl://link?id=8", Collections.singletonMap("title", "通知"));
        text = ((TextView) start(LinkOneActivity.class, opened(LinkOneActivity.class)).findViewById(R.id.tv))
                .getText().toString();
        // The URI has no port, so Uri.getPort gives -1.
        assertTrue(text.contains(" port:-1\n query:id=8\n"));
        // The payload shows as a bundle line in JSON form, with an id entry followed by the title
        // map.
        assertTrue(text.contains("bundle toString :[{\"id\":"));
        assertTrue(text.contains("{\"title\":\"通知\"}]"));
    }
}
