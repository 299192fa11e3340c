/*
 * Holds the AppsFlyer push-event and OneLink endpoints, keys and app ids, which Spring binds from
 * configuration through Lombok-made setters; a property left unset stays null.
 */
package com.seltevik.aspects.selteVikLogging.configs;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Bound from the appsflyer.* properties.
 */
@Data
@Component
@ConfigurationProperties(prefix = "appsflyer")
public class AppsFlyerConfig {
    private String baseUrl;
    private String pushEventUrl;
    private String pushEventDevKey;
    private String pushEventAppIdForProdEnv;
    private String pushEventAppIdForTestEnv;
    private String oneLinkAPIUrl;
    private String oneLinkAPIAuthToken;
    private String oneLinkId;
}
