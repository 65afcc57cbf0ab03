/*
 * Hosts the main screen: a four-page ViewPager driven by a bottom navigation bar whose two middle
 * items are shown only when the logged-in user's menu list contains matching entries. Taps on the
 * bar move the pager, and page changes re-check the bar items. The field xuanzhongflg remembers
 * the last tapped item, so tapping that item again posts a ShauxinEvent instead of switching
 * pages. EventBus events re-run the menu check, open LaiDianActivity for a meeting push, or jump
 * to a page. HstLoginManager is fetched lazily, used by meet to enter a room or join a meeting,
 * and released in onDestroy.
 */
package cn.caltanex.twjrgl.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.viewpager.widget.ViewPager;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.app.AppActivity;
import cn.caltanex.twjrgl.app.AppApplication;
import cn.caltanex.twjrgl.common.MyFragment;
import cn.caltanex.twjrgl.helper.ActivityStackManager;
import cn.caltanex.twjrgl.helper.DoubleClickHelper;
import cn.caltanex.twjrgl.http.response.PushBean;
import cn.caltanex.twjrgl.other.KeyboardWatcher;
import cn.caltanex.twjrgl.other.PermissionCallback;
import cn.caltanex.twjrgl.ui.dialog.BaseDialogOld;
import cn.caltanex.twjrgl.ui.dialog.NotifiactionTipDialog;
import cn.caltanex.twjrgl.ui.event.MeetingEvent;
import cn.caltanex.twjrgl.ui.event.OrgChangeEvent;
import cn.caltanex.twjrgl.ui.event.ShauxinEvent;
import cn.caltanex.twjrgl.ui.event.ShouYeTiaoZhuanEvent;
import cn.caltanex.twjrgl.ui.fragment.DangJianFragment;
import cn.caltanex.twjrgl.ui.fragment.HomeFragmentNew;
import cn.caltanex.twjrgl.ui.fragment.MeFragmentNewNew;
import cn.caltanex.twjrgl.ui.fragment.PeiXunFragment;
import cn.caltanex.twjrgl.ui.utils.GDLocation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hjq.base.BaseDialog;
import com.hjq.base.BaseFragmentAdapter;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.inpor.fastmeetingcloud.sdk.HstLoginManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 *    desc   : 首页界面
 */
public final class HomeActivity extends AppActivity implements KeyboardWatcher.SoftKeyboardStateListener, BottomNavigationView.OnNavigationItemSelectedListener {

    private ViewPager mViewPager;
    private BottomNavigationView mBottomNavigationView;

    /**
     * Holds the four pages in this order: HomeFragmentNew at 0, PeiXunFragment at 1,
     * DangJianFragment at 2 and MeFragmentNewNew at 3. onNavigationItemSelected and the jump event
     * rely on these positions.
     */
    private BaseFragmentAdapter<MyFragment> mPagerAdapter;
    /**
     * Bar item checked by the last onPageSelected call. It is null until the first page change,
     * and in that case item 0 is unchecked instead.
     */
    private MenuItem menuItem;
    /**
     * Null until the delayed task in initView or the first meet call fetches it; each other use
     * checks for null first.
     */
    private HstLoginManager loginManager;
    private PushBean pushBean;
    private Gson gson = new Gson();
    /**
     * Set to 1 when the login menu list holds the matching entry, else 0. Both flags are
     * recomputed by initData and by userChange.
     */
    private int cityPermission=0;
    private int veteranPermission=0;
    /**
     * meet leaves this unchanged when the server id is neither "1" nor "2", so it keeps whatever
     * an earlier call set.
     */
    private String host = "";
    private Boolean flg = true;
    /**
     * Menu item id of the last tapped bar item, or 0 before any tap. ShouYeTiaoZhuanEvent also
     * sets it for pages 1 and 2, but swiping the pager does not.
     */
    private int xuanzhongflg=0;
    @Override
    protected int getLayoutId() {
        return R.layout.home_activity;
    }

    @Override
    protected void initView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A non-empty shenfenFlg extra is shown as text in a one-off dialog, then blanked on the
        // intent so a later read of the same intent skips the dialog.
        String shenfenFlg = getIntent().getStringExtra("shenfenFlg");
        if(shenfenFlg!=null && !"".equals(shenfenFlg)){
            new BaseDialog.Builder<>(this)
                    .setContentView(R.layout.custom_dialog)
                    .setAnimStyle(BaseDialog.ANIM_SCALE)
                    .setText(R.id.huanying,shenfenFlg)
                    .setOnClickListener(R.id.btn_dialog_custom_ok, (dialog, button) -> {
                        dialog.dismiss();
                    })
                    .show();
            getIntent().putExtra("shenfenFlg","");
        }
        mViewPager = findViewById(R.id.vp_home_pager);
        mBottomNavigationView = findViewById(R.id.bv_home_navigation);
        // 不使用默认的图标着色
        mBottomNavigationView.setItemIconTintList(null);
        // 设置item的点击监听
        mBottomNavigationView.setOnNavigationItemSelectedListener(this);
        KeyboardWatcher.with(this).setListener(this);

        // 权限申请
        postDelayed(() -> {
            // loginManager is first assigned here, so any caller during the first two seconds sees
            // null.
            loginManager = HstLoginManager.getInstance();
            // Runs 2000 ms after initView. If all seven permissions are already granted, nothing
            // is requested and GDLocation is not started from here.
            if (!XXPermissions.isGrantedPermission(this, "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.RECORD_AUDIO",
                    "android.permission.CAMERA",
                    "android.permission.SYSTEM_ALERT_WINDOW")) {
                XXPermissions.with(this)
                        .permission("android.permission.ACCESS_FINE_LOCATION")
                        .permission("android.permission.ACCESS_COARSE_LOCATION")
                        .permission("android.permission.READ_EXTERNAL_STORAGE")
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .permission("android.permission.RECORD_AUDIO")
                        .permission("android.permission.CAMERA")
                        .permission("android.permission.SYSTEM_ALERT_WINDOW")
                        .request(new PermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // Location starts only when every requested permission was
                                // granted; a partial grant leaves it off.
                                if (all) {
                                    GDLocation.getInstance().start();
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // When at least one permission was permanently denied, the request
                                // dialog cannot help, so the app's permission settings page is
                                // opened instead.
                                if (never) {
                                    ToastUtils.show("被永久拒绝授权，请手动授予权限");
                                    // 如果是被永久拒绝的，就进入权限设置界面
                                    XXPermissions.startPermissionActivity(HomeActivity.this);
                                } else {
                                    ToastUtils.show("获取权限失败");
                                }
                            }
                        });
            }
        }, 2000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(OrgChangeEvent event) {
        // On an OrgChangeEvent, re-reads the login menu and returns to page 0.
        userChange();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MeetingEvent event) {
        // Passes the event's PushBean on to LaiDianActivity, with laidianflg set to 1.
        startActivity(new Intent(HomeActivity.this, LaiDianActivity.class)
                .putExtra("laidianflg", 1).putExtra("push", event.getPushBean()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ShouYeTiaoZhuanEvent event) {
        // Indexes 1 and 2 also record the matching bar item in xuanzhongflg, so a following tap on
        // that item counts as a re-tap. Other indexes only move the pager, which then checks the
        // bar item through onPageSelected.
        if (event.getIndex()==1){
            xuanzhongflg = R.id.home_message;
        }else if (event.getIndex()==2){
            xuanzhongflg = R.id.home_dangjian;
        }
        mViewPager.setCurrentItem(event.getIndex());
    }


    /**
     * Picks the server host from the push's server id, then calls enterRoom for type "1" or
     * joinMeeting for type "2". The two calls take room and password in opposite order. Any other
     * type does nothing.
     */
    public void meet(PushBean pushBean) {
        if (loginManager == null) {
            loginManager = HstLoginManager.getInstance();
        }
        if ("1".equals(pushBean.getServerid())) {
            host = "203.0.113.10";
        } else if ("2".equals(pushBean.getServerid())) {
            host = "203.0.113.20";
        }
        if ("1".equals(pushBean.getType())) {
            loginManager.enterRoom(this, host, "1089", pushBean.getName(), pushBean.getPassword(), pushBean.getRoom());
        } else if ("2".equals(pushBean.getType())) {
            loginManager.joinMeeting(this, host, "1089", pushBean.getName(), pushBean.getRoom(), pushBean.getPassword());
        }
    }


    @Override
    protected void initData() {
        // Fragments are added in page order; the last one is added after the visibility checks, at
        // position 3.
        mPagerAdapter = new BaseFragmentAdapter<>(this);
        mPagerAdapter.addFragment(HomeFragmentNew.newInstance());
        mPagerAdapter.addFragment(PeiXunFragment.newInstance());
        mPagerAdapter.addFragment(DangJianFragment.newInstance());
        mBottomNavigationView.getMenu().findItem(R.id.home_dangjian).setVisible(false);
        mBottomNavigationView.getMenu().findItem(R.id.home_message).setVisible(false);
        veteranPermission = 0;
        cityPermission = 0;
        // Each loop sets its flag to 1 if the entry appears anywhere in the list. Duplicates
        // change nothing, and an empty list leaves both items hidden.
        for(String fl:AppApplication.getInstance().getLoginBean().getMenu()){
            if(fl.equals("市域治理")){
                cityPermission = 1;
            }
        }
        for(String fl:AppApplication.getInstance().getLoginBean().getMenu()){
            if(fl.equals("退役军人")){
                veteranPermission = 1;
            }
        }
        if (veteranPermission==1){
            mBottomNavigationView.getMenu().findItem(R.id.home_dangjian).setVisible(true);
        }else {
            mBottomNavigationView.getMenu().findItem(R.id.home_dangjian).setVisible(false);
        }
        if (cityPermission==1){
            mBottomNavigationView.getMenu().findItem(R.id.home_message).setVisible(true);
        }else {
            mBottomNavigationView.getMenu().findItem(R.id.home_message).setVisible(false);
        }
        mPagerAdapter.addFragment(MeFragmentNewNew.newInstance());
        mPagerAdapter.setLazyMode(true);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                //将上一次选中的位置设置为不选中
                if (menuItem != null) {
                    menuItem.setChecked(false);
                } else {
                    mBottomNavigationView.getMenu().getItem(0).setChecked(false);
                }
                //获取当前viewpager 选中位置
                menuItem = mBottomNavigationView.getMenu().getItem(position);
                //将当前选中的位置设置为选中状态
                menuItem.setChecked(true);
            }
        });
        checkVersion();
    }
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // A tap on the already recorded item posts a ShauxinEvent: index 1 for home_message, 2 for
        // home_dangjian, and no index set for the other two. Returning false keeps the bar
        // selection unchanged, and the pager does not move.
        if(xuanzhongflg ==  item.getItemId() ){
            ShauxinEvent event = new ShauxinEvent();
            if(xuanzhongflg== R.id.home_message){
                event.setIndex(1);
            }else if(xuanzhongflg== R.id.home_dangjian){
                event.setIndex(2);
            }
            EventBus.getDefault().post(event);
            return false;
        }
        // Example: tapping home_dangjian while xuanzhongflg is 0 records its id and shows page 2;
        // tapping it again takes the re-tap branch above.
        xuanzhongflg = item.getItemId();
        switch (item.getItemId()) {
            case R.id.menu_home:
                mViewPager.setCurrentItem(0);
                return true;
            case R.id.home_message:
                mViewPager.setCurrentItem(1);
                return true;
            case R.id.home_dangjian:
                mViewPager.setCurrentItem(2);
                return true;
            case R.id.home_me:
                mViewPager.setCurrentItem(3);
                return true;
            default:
                break;
        }
        return false;
    }
    /**
     * Serializes o with gson and returns an empty string if toJson throws; the builder branch runs
     * only when gson is null.
     */
    public String parseObjToJsonStr(Object o) {
        if (gson == null) {
            gson = new GsonBuilder().disableHtmlEscaping().create();
        }
        String jsonStr = "";
        try {
            jsonStr = gson.toJson(o);
        } catch (Exception e) {
        }
        return jsonStr;
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardSize) {
        mBottomNavigationView.setVisibility(View.GONE);
    }

    @Override
    public void onSoftKeyboardClosed() {
        mBottomNavigationView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isSwipeEnable() {
        // 不启用侧滑功能
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment currently shown gets the key first; if it returns true, the key is consumed
        // and the activity's default handling is skipped.
        if (mPagerAdapter.getShowFragment().onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The first press only shows the exit hint. A second press that DoubleClickHelper counts
        // as a double click moves the task to the background, and 300 ms later every activity in
        // ActivityStackManager is finished.
        if (!DoubleClickHelper.isOnDoubleClick()) {
            toast(R.string.home_exit_hint);
            return;
        }

        // 将任务移到后台
        moveTaskToBack(false);
        postDelayed(() -> {
            // 销毁掉所有的界面
            ActivityStackManager.getInstance().finishAllActivities();
        }, 300);
    }

    /**
     * @description : 检查通知权限，未开启时弹窗引导用户去设置
     */
    private void checkVersion() {
        // The guidance dialog appears only when notifications are disabled for this app.
        NotificationManagerCompat notification = NotificationManagerCompat.from(this);
        boolean isOpened = notification.areNotificationsEnabled();
        if (!isOpened) {
            NotifiactionTipDialog dialog = new NotifiactionTipDialog(this);
            dialog.setClickSingleCallBack(new BaseDialogOld.ClickSingleCallBack() {
                @Override
                public void click(String string) {
                    if (string.equals("setting")) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        // Android 8.0 and later take the package through EXTRA_APP_PACKAGE; from
                        // Lollipop up to 7.1 the intent carries the app_package and app_uid extras
                        // instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra("app_package", getPackageName());
                            intent.putExtra("app_uid", getApplicationInfo().uid);
                        }
                        startActivity(intent);
                    } else {
                        dialog.dismiss();
                    }
                }

                @Override
                public void click(String arg, Bitmap bitmap) {
                }
            });
            // A touch outside the dialog does not close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.showDialog();
        }
    }


    /**
     * @description : 用户变更时，按菜单权限重新设置底部按钮的显示，并回到第一个界面
     */
    private void userChange() {
        // Both middle items are hidden first, then shown again only for matching menu entries, the
        // same rule initData applies.
        mBottomNavigationView.getMenu().findItem(R.id.home_dangjian).setVisible(false);
        mBottomNavigationView.getMenu().findItem(R.id.home_message).setVisible(false);
        veteranPermission = 0;
        cityPermission = 0;
        for(String fl:AppApplication.getInstance().getLoginBean().getMenu()){
            if(fl.equals("市域治理")){
                cityPermission = 1;
            }
        }
        for(String fl:AppApplication.getInstance().getLoginBean().getMenu()){
            if(fl.equals("退役军人")){
                veteranPermission = 1;
            }
        }
        if (cityPermission==1){
            mBottomNavigationView.getMenu().findItem(R.id.home_message).setVisible(true);
        }else {
            mBottomNavigationView.getMenu().findItem(R.id.home_message).setVisible(false);
        }
        if (veteranPermission==1){
            mBottomNavigationView.getMenu().findItem(R.id.home_dangjian).setVisible(true);
        }else {
            mBottomNavigationView.getMenu().findItem(R.id.home_dangjian).setVisible(false);
        }
        // Returns the pager to page 0; if the page changes, onPageSelected updates the bar.
        mViewPager.setCurrentItem(0);
    }


    @Override
    protected void onDestroy() {

        // Detaches the adapter and the bar listener, unregisters from EventBus and releases the
        // meeting SDK, all before super.onDestroy runs.
        mViewPager.setAdapter(null);
        mBottomNavigationView.setOnNavigationItemSelectedListener(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Release runs only if loginManager was fetched, either by the delayed task or by meet.
        if (loginManager != null) {
            loginManager.hstRelease();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results reach the meeting SDK only once loginManager exists; before that,
        // only the superclass sees them.
        if (loginManager != null) {
            loginManager.onHstRequestPermissionsResult(
                    HomeActivity.this, requestCode, permissions, grantResults);
        }
    }
}
