/*
 * Around advice for methods annotated @CheckNet asks the application's ConnectivityManager for the
 * active network. When there is none or it is not connected, it shows the network toast and
 * returns without running the method; otherwise the method proceeds.
 */
package cn.caltanex.twjrgl.aop;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.app.AppApplication;

import com.hjq.toast.ToastUtils;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * 网络检测切面：没有网络时提示，方法不执行
 */
@Aspect
public class CheckNetAspect {

    @Around("execution(@cn.caltanex.twjrgl.aop.CheckNet * *(..))")
    public void aroundJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        ConnectivityManager manager = (ConnectivityManager) AppApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts the same as no network, so the method is skipped.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            ToastUtils.show(R.string.common_network);
            return;
        }
        joinPoint.proceed();
    }
}
