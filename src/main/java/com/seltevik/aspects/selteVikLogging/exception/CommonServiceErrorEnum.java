/*
 * Lists the lock failures with a message for each; the varargs getMessage uses that message as a
 * String.format pattern, and neither message has a format specifier.
 */
package com.seltevik.aspects.selteVikLogging.exception;

public enum CommonServiceErrorEnum {

  COULD_NOT_ACQUIRE_LOCK("Failed to acquire Redisson lock."),
  COULD_NOT_RELEASE_LOCK("Failed to release Redisson lock."),
  ;

  private final String message;

  CommonServiceErrorEnum(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public String getMessage(String... messageParams) {
    return String.format(message, messageParams);
  }
}
