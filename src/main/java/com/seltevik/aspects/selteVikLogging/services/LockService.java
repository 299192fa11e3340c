/*
 * Declares deduplication locking on Redisson multi-locks: acquire by dedupe key and key-value map
 * with a time in seconds, check whether a lock is held, and release.
 */
package com.seltevik.aspects.selteVikLogging.services;

import java.util.Map;

import org.redisson.RedissonMultiLock;
import org.springframework.stereotype.Service;

@Service
public interface LockService {
    RedissonMultiLock acquireLock(String dedupeKey, Map<String, String> lockKeyValues, Long timeInSecond);

    boolean isLocked(String dedupeKey, Map<String, String> identifier);

    void releaseLock(RedissonMultiLock dedupeMultiLock);

}
