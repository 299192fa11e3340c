/*
 * Builds distributed locks in Redis through a Redisson client, one lock per request parameter, and
 * combines them into a single multi-lock. acquireLock validates its inputs, derives the lock names
 * through createRLocks, and then blocks until all of those locks are held. The caller keeps the
 * returned multi-lock and must hand it to releaseLock. isLocked derives the same names to report
 * whether each one is currently held. Names depend only on the key root and the map entries, so
 * equal inputs reach the same Redis keys.
 */
package com.seltevik.aspects.selteVikLogging.services;

import com.seltevik.aspects.selteVikLogging.exception.CommonServiceErrorEnum;
import com.seltevik.aspects.selteVikLogging.exception.RedissonLockingException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.redisson.RedissonMultiLock;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Implementation for finding and creating locks in redis
 *
 */
@Service
public class LockServiceRedissonImpl implements LockService {
    /**
     * The constant log.
     */
    private static final Logger log = LoggerFactory.getLogger(LockServiceRedissonImpl.class);
    /**
     * The named Redisson client resolves every lock name into an RLock handle.
     */
    @Qualifier(value = "redissonClient")
    @Autowired
    private RedissonClient client;
    /**
     * Prefix and separator combine into names of the form prefix_keyRoot_paramKey_paramValue.
     */
    private static final String GLOBAL_KEY = "LOCKS";
    private static final String CONNECTOR = "_";

    /**
     * Acquire the lock in redis
     *
     * @param keyRoot         the key root to identify the lock source
     * @param requestParamMap the unique request params
     * @param ttl             the time tolive for the lock in seconds
     * @return the multi lock
     */
    @Override
    public RedissonMultiLock acquireLock(String keyRoot, Map<String, String> requestParamMap, Long ttl) {
        // Validation throws before any Redis call, so an empty key root, an empty map or a bad ttl
        // never creates locks.
        validateAcquiringLock(keyRoot, requestParamMap, ttl);
        log.info("Request to lock is valid! Proceeding to create locks with key root: {} and request params: {}",
                keyRoot, requestParamMap);
        try {
            List<RLock> locks = createRLocks(keyRoot, requestParamMap);
            // The multi-lock treats all per-parameter locks as one; a single-entry map still
            // yields a one-element multi-lock.
            RedissonMultiLock finalLock = new RedissonMultiLock(locks.toArray(new RLock[0]));
            // Waits with no timeout until every lock is held, with a lease of ttl seconds, so the
            // locks expire even if releaseLock is never called.
            finalLock.lock(ttl, TimeUnit.SECONDS);
            log.info("Acquired redission multi lock for {} sec", ttl);
            return finalLock;
        } catch (Exception e) {
            log.error("There was an exception while obtaining the lock. " + ExceptionUtils.getStackTrace(e));
            // Any failure, including a Redis error, becomes COULD_NOT_ACQUIRE_LOCK with status
            // 500; the cause appears only in the log.
            throw new RedissonLockingException(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                    CommonServiceErrorEnum.COULD_NOT_ACQUIRE_LOCK);
        }
    }

    /**
     * Checks if the lock already exists
     *
     * @param keyRoot         the key root to identify the lock source
     * @param requestParamMap the unique request params
     * @return true if the lock already exists
     */
    @Override
    public boolean isLocked(String keyRoot, Map<String, String> requestParamMap) {
        // Empty input reports not locked instead of throwing, unlike acquireLock.
        if (StringUtils.isEmpty(keyRoot) || CollectionUtils.sizeIsEmpty(requestParamMap)) {
            return false;
        } else {
            log.info("Checking if lock exists with key root :{} and request param: {}", keyRoot, requestParamMap);
            List<RLock> locks = createRLocks(keyRoot, requestParamMap);
            // Gives true only if every per-parameter lock is held by some owner; one free lock
            // gives false, and no lock is taken here.
            for (RLock rLock : locks) {
                if (!rLock.isLocked()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Release the lock
     *
     * @param lock the lock
     */
    @Override
    public void releaseLock(RedissonMultiLock lock) {
        // A null lock throws, but failures during unlock are only logged, so the caller returns
        // normally.
        validateReleasingLock(lock);
        try {
            lock.unlock();
            log.info("Lock released!!!");
        } catch (Exception e) {
            log.error("There was an exception in releasing the lock.  " + ExceptionUtils.getStackTrace(e));
        }
    }

    private List<RLock> createRLocks(String keyRoot, Map<String, String> requestParamMap) {
        List<RLock> locks = new ArrayList<>();
        if (!CollectionUtils.sizeIsEmpty(requestParamMap)) {
            for (Map.Entry<String, String> entry : requestParamMap.entrySet()) {
                // Example: key root "order" with the entry id=42 gives "LOCKS_order_id_42"; the
                // list follows the map's iteration order.
                String lockName = new StringBuilder(GLOBAL_KEY).append(CONNECTOR).append(keyRoot).append(CONNECTOR)
                        .append(entry.getKey()).append(CONNECTOR).append(entry.getValue()).toString();
                log.info("Lock name prepared is: " + lockName);
                // getLock returns a handle only; Redis is not changed until the lock is acquired.
                RLock lock = client.getLock(lockName);
                locks.add(lock);
            }
        }
        return locks;
    }


    private void validateAcquiringLock(String keyRoot, Map<String, String> requestParamMap, Long ttl) {
        if (StringUtils.isEmpty(keyRoot)) {
            log.error("Keyroot is empty.");
            throw new RedissonLockingException(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                    CommonServiceErrorEnum.COULD_NOT_ACQUIRE_LOCK);
        }

        if (null == requestParamMap || requestParamMap.isEmpty()) {
            log.error("RequestParamMap is empty");
            throw new RedissonLockingException(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                    CommonServiceErrorEnum.COULD_NOT_ACQUIRE_LOCK);
        }
        // Zero or a negative value is rejected because ttl is the lease length in seconds.
        if (null == ttl || ttl <= 0) {
            log.error("TTL is invalid");
            throw new RedissonLockingException(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                    CommonServiceErrorEnum.COULD_NOT_ACQUIRE_LOCK);
        }
    }

    private void validateReleasingLock(RedissonMultiLock lock) {
        // Checked before unlock so that a missing lock surfaces as COULD_NOT_RELEASE_LOCK instead
        // of being silently logged.
        if (null == lock) {
            log.error("Lock is null. Nothing to release!");
            throw new RedissonLockingException(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                    CommonServiceErrorEnum.COULD_NOT_RELEASE_LOCK);
        }
    }
}
