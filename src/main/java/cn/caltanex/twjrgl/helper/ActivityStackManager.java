/*
 * Process-wide singleton that, after init registers it with the Application, tracks live
 * activities through lifecycle callbacks. Created activities are appended, a resumed one is moved
 * to the end, and destroyed ones are removed. The last element is therefore the most recently
 * resumed or created activity, which getTopActivity returns.
 */
package cn.caltanex.twjrgl.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈管理：通过生命周期回调记录存活的界面
 */
public final class ActivityStackManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    /** 存活的界面，最近创建或回到前台的在最后 */
    private final List<Activity> mActivities = new ArrayList<>();

    private Application mApplication;

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        mApplication = application;
        // Each init starts from an empty list before callbacks begin to arrive.
        mActivities.clear();
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return mApplication;
    }

    /** 最上层的界面，没有时返回 null */
    public Activity getTopActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    /** 关闭所有界面 */
    public void finishAllActivities() {
        // Iterates over a copy so that changes made through onActivityDestroyed cannot disturb the
        // loop; activities that are already finishing are skipped.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Remove then add moves the activity to the end, e.g. with [A, B] and A resumed the list
        // becomes [B, A].
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }
}
