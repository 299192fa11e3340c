/*
 * Runs the lock aspect through a real Spring context. Refunds is imported as a bean so its call
 * passes through the aspect proxy, and the method reports from inside whether only its orderId
 * lock is held.
 */
package com.seltevik.aspects.selteVikLogging.aspects;

import static org.assertj.core.api.Assertions.assertThat;

import com.seltevik.aspects.selteVikLogging.customAnnotations.RedissonLock;
import com.seltevik.aspects.selteVikLogging.services.LockService;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;

@SpringBootTest
@Import(RedissonLockAspectTest.Refunds.class)
class RedissonLockAspectTest {

    /**
     * Refunds must be reached through the injected bean, because the aspect applies only to the
     * proxy Spring builds.
     */
    static class Refunds {
        @Autowired
        private LockService lockService;

        /** True when the lock on orderId, and none on note, is held while this runs. */
        @RedissonLock(ttl = 30L, lockingParams = {"orderId"})
        public boolean refund(String orderId, String note) {
            return lockService.isLocked("refund", Map.of("orderId", orderId))
                    && !lockService.isLocked("refund", Map.of("note", note));
        }
    }

    @Autowired
    private Refunds refunds;
    @Autowired
    private LockService lockService;

    @Test
    void annotatedMethodRunsUnderItsLock() {
        assertThat(refunds.refund("42", "late")).isTrue();
        // By this point the finally block in the aspect has released the lock.
        assertThat(lockService.isLocked("refund", Map.of("orderId", "42"))).isFalse();
    }
}
