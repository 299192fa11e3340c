/*
 * Around each RedissonLock method, collects the arguments named in lockingParams and takes one
 * multi-lock from LockService, keyed by the method name and those values. It then runs the method
 * and releases the lock in finally, even if the method throws.
 */
package com.seltevik.aspects.selteVikLogging.aspects;

import com.seltevik.aspects.selteVikLogging.customAnnotations.RedissonLock;
import com.seltevik.aspects.selteVikLogging.services.LockService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.redisson.RedissonMultiLock;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Runs a method marked with @RedissonLock while holding the lock on its named parameters.
 */
@Aspect
@Component
public class RedissonLockAspect {

    private final LockService lockService;

    @Autowired
    public RedissonLockAspect(LockService lockService) {
        this.lockService = lockService;
    }

    @Around("@annotation(redissonLock)")
    public Object runLocked(ProceedingJoinPoint joinPoint, RedissonLock redissonLock) throws Throwable {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        String[] parameterNames = signature.getParameterNames();
        Object[] args = joinPoint.getArgs();
        List<String> lockingParams = Arrays.asList(redissonLock.lockingParams());

        Map<String, String> requestParamMap = new HashMap<>();
        for (int i = 0; i < parameterNames.length; i++) {
            // Listed names that match no parameter are skipped silently.
            if (lockingParams.contains(parameterNames[i])) {
                // A null argument becomes the string "null", so all null values share one lock.
                requestParamMap.put(parameterNames[i], String.valueOf(args[i]));
            }
        }

        // The lock is keyed by the bare method name, not the class, so annotated methods with the
        // same name in different classes share locks when their values match.
        RedissonMultiLock lock = lockService.acquireLock(signature.getMethod().getName(), requestParamMap, redissonLock.ttl());
        // The try begins only after the acquire succeeds, so a failed acquire throws without
        // running the method or calling releaseLock.
        try {
            return joinPoint.proceed();
        } finally {
            lockService.releaseLock(lock);
        }
    }
}
