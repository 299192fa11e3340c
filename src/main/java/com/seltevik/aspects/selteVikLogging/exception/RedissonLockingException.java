/*
 * Unchecked exception carrying an integer status, a message and an optional error code, and
 * logging them at info level as soon as it is constructed. The enum-based constructor takes the
 * message from the constant and uses the constant's name as the error code.
 */
package com.seltevik.aspects.selteVikLogging.exception;

import lombok.Getter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RedissonLockingException extends RuntimeException {
  private static final Logger log = LoggerFactory.getLogger(RedissonLockingException.class);

  public RedissonLockingException(int status, CommonServiceErrorEnum errorEnum) {
    super(errorEnum.getMessage());
    log.info(
        "LpException status, message, errorCode: {}, {}, {}",
        status,
        errorEnum.getMessage(),
        errorEnum.name());
    this.status = status;
    this.message = errorEnum.getMessage();
    this.errorCode = errorEnum.name();
  }

  public RedissonLockingException(int status, String message, String errorCode) {
    super(message);
    log.info("LpException status, message, errorCode: {}, {}, {}", status, message, errorCode);
    this.status = status;
    this.message = message;
    this.errorCode = errorCode;
  }

  /**
   * Leaves errorCode null, which is why that field is the only one not declared final.
   */
  public RedissonLockingException(int status, String message) {
    super(message);
    log.info("LpException status, message: {}, {}", status, message);
    this.status = status;
    this.message = message;
  }

  @Getter private final int status;

  @Getter private String errorCode;

  /**
   * The getter Lombok generates for this field overrides Throwable.getMessage and returns the
   * value stored here.
   */
  @Getter private final String message;
}
