package com.seltevik.aspects.selteVikLogging.customAnnotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method to be run while holding a Redisson lock. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RedissonLock {

  /** Time to live of the lock. */
  long ttl() default 100L;

  /**
   * Empty by default. RUNTIME retention keeps these values readable through reflection.
   */
  String[] lockingParams() default {};
}
