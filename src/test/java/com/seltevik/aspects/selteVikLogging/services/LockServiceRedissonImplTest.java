/*
 * Tests the Redisson-backed LockService on the Redis server the context connects to. A multi-lock
 * takes one Redis lock per map entry, and isLocked is true only when every entry's lock is held.
 * Bad input is refused with RedissonLockingException error codes.
 */
package com.seltevik.aspects.selteVikLogging.services;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.seltevik.aspects.selteVikLogging.exception.RedissonLockingException;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.redisson.RedissonMultiLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class LockServiceRedissonImplTest {

    @Autowired
    private LockService lockService;
    @Autowired
    private RedissonClient redissonClient;

    @Test
    void acquireReportAndReleaseALock() {
        Map<String, String> params = Map.of("orderId", "42", "userId", "7");

        RedissonMultiLock lock = lockService.acquireLock("refund", params, 30L);

        assertThat(lockService.isLocked("refund", params)).isTrue();
        // Each entry gets its own lock, named LOCKS_ followed by the method, key and value joined
        // by underscores; refund with orderId 42 gives LOCKS_refund_orderId_42.
        assertThat(redissonClient.getLock("LOCKS_refund_orderId_42").isLocked()).isTrue();
        assertThat(redissonClient.getLock("LOCKS_refund_userId_7").isLocked()).isTrue();
        lockService.releaseLock(lock);
        // Releasing the multi-lock frees every entry's lock, so the check turns false.
        assertThat(lockService.isLocked("refund", params)).isFalse();
    }

    @Test
    void isLockedNeedsEveryEntryHeld() {
        RedissonMultiLock lock = lockService.acquireLock("payout", Map.of("orderId", "42"), 30L);
        try {
            // Only orderId is held, so asking about orderId and userId together gives false.
            assertThat(lockService.isLocked("payout", Map.of("orderId", "42", "userId", "7"))).isFalse();
        } finally {
            lockService.releaseLock(lock);
        }
    }

    @Test
    void invalidInputIsRefusedOrReportedUnlocked() {
        Map<String, String> params = Map.of("orderId", "42");
        // An empty method name, empty params and a ttl of zero all fail with
        // COULD_NOT_ACQUIRE_LOCK; status 500 is checked only on the first.
        assertThatThrownBy(() -> lockService.acquireLock("", params, 30L))
                .hasFieldOrPropertyWithValue("status", 500)
                .hasFieldOrPropertyWithValue("errorCode", "COULD_NOT_ACQUIRE_LOCK");
        assertThatThrownBy(() -> lockService.acquireLock("refund", Map.of(), 30L))
                .hasFieldOrPropertyWithValue("errorCode", "COULD_NOT_ACQUIRE_LOCK");
        assertThatThrownBy(() -> lockService.acquireLock("refund", params, 0L))
                .hasFieldOrPropertyWithValue("errorCode", "COULD_NOT_ACQUIRE_LOCK");
        assertThatThrownBy(() -> lockService.releaseLock(null))
                .isInstanceOf(RedissonLockingException.class)
                .hasFieldOrPropertyWithValue("errorCode", "COULD_NOT_RELEASE_LOCK");
        // isLocked answers false on such input instead of throwing.
        assertThat(lockService.isLocked("", params)).isFalse();
        assertThat(lockService.isLocked("refund", Map.of())).isFalse();
    }
}
