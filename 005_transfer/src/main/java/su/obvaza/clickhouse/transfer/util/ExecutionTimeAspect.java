/*
 * Times each method marked LogExecutionTime with an around advice, measuring wall-clock time from
 * before the call. When the result is a CompletableFuture, the time is logged when the future
 * completes, so asynchronous work is timed to its end rather than to the method's return.
 */
package su.obvaza.clickhouse.transfer.util;

import java.util.concurrent.CompletableFuture;

import lombok.extern.slf4j.Slf4j;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Logs how long each LogExecutionTime method took; for a CompletableFuture result, when it
 * completes. The result itself is returned unchanged.
 */
@Slf4j
@Aspect
public class ExecutionTimeAspect {

    @Around("@annotation(su.obvaza.clickhouse.transfer.util.LogExecutionTime)")
    public Object logExecutionTime(ProceedingJoinPoint joinPoint) throws Throwable {
        long start = System.currentTimeMillis();
        String method = joinPoint.getSignature().toShortString();
        // If proceed throws, nothing is logged and the exception propagates unchanged.
        Object result = joinPoint.proceed();
        if (result instanceof CompletableFuture<?> future) {
            // The callback logs on success and on failure alike. The caller still gets the
            // original future, not the whenComplete stage.
            future.whenComplete((r, e) -> log.info("{} executed in {} ms", method, System.currentTimeMillis() - start));
        } else {
            log.info("{} executed in {} ms", method, System.currentTimeMillis() - start);
        }
        return result;
    }
}
