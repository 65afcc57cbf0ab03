/*
 * Around advice for @SingleClick methods drops a call that comes from the same view id as the last
 * accepted call less than 1000 ms later. The id comes from the call's View arguments, and the last
 * accepted id and time sit in fields shared by every advised method.
 */
package cn.caltanex.twjrgl.aop;

import android.view.View;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * 防重复点击切面：同一个 View 在间隔内的第二次点击会被丢弃
 */
@Aspect
public class SingleClickAspect {

    /** 两次点击的最小间隔 */
    private static final long INTERVAL = 1000;

    private long mLastTime;
    private int mLastId = View.NO_ID;

    @Around("execution(@cn.caltanex.twjrgl.aop.SingleClick * *(..))")
    public void aroundJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        int id = View.NO_ID;
        // With several View arguments the last one's id wins; with none the id stays NO_ID, so
        // view-less calls are throttled together.
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof View) {
                id = ((View) arg).getId();
            }
        }
        long now = System.currentTimeMillis();
        // Only accepted calls move mLastTime, e.g. clicks at 0, 600 and 1200 ms on one view: 600
        // is dropped, 1200 runs since 1200 − 0 ≥ 1000.
        if (id == mLastId && now - mLastTime < INTERVAL) {
            return;
        }
        mLastTime = now;
        mLastId = id;
        joinPoint.proceed();
    }
}
