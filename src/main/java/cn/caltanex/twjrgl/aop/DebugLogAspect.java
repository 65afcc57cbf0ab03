/*
 * Around advice for @DebugLog methods times the call with System.nanoTime and, after it returns,
 * logs the class, method name, arguments and elapsed milliseconds at info level, then hands back
 * the method's own result.
 */
package cn.caltanex.twjrgl.aop;

import android.util.Log;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

import java.util.Arrays;

/**
 * 调试日志切面：打印方法、参数与耗时
 */
@Aspect
public class DebugLogAspect {

    @Around("execution(@cn.caltanex.twjrgl.aop.DebugLog * *(..)) && @annotation(debugLog)")
    public Object aroundJoinPoint(ProceedingJoinPoint joinPoint, DebugLog debugLog) throws Throwable {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        // A non-empty annotation value becomes the log tag; otherwise the declaring class's simple
        // name is used.
        String tag = debugLog.value().isEmpty() ? signature.getDeclaringType().getSimpleName() : debugLog.value();
        long start = System.nanoTime();
        Object result = joinPoint.proceed();
        // Integer division truncates to whole milliseconds, e.g. 2,500,000 ns logs as 2ms.
        long millis = (System.nanoTime() - start) / 1000000;
        Log.i(tag, signature.getDeclaringType().getSimpleName() + "." + signature.getName()
                + Arrays.toString(joinPoint.getArgs()) + " [" + millis + "ms]");
        return result;
    }
}
