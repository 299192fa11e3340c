/*
 * Reads the CleverTap upload URL and the prod and test credentials from JVM system properties each
 * time an instance is built, bypassing Spring configuration; missing credentials default to an
 * empty string.
 */
package com.seltevik.aspects.selteVikLogging.configs;

import lombok.Getter;

/**
 * Read from the clevertap.* JVM system properties when it is built.
 */
@Getter
public class CTEventsConfig {
    private final String baseUrl = System.getProperty("clevertap.base-url", "https://api.clevertap.com/1/upload");
    private final String accountId = System.getProperty("clevertap.account-id", "");
    private final String passCode = System.getProperty("clevertap.pass-code", "");
    private final String testAccountId = System.getProperty("clevertap.test-account-id", "");
    private final String testPassCode = System.getProperty("clevertap.test-pass-code", "");
}
