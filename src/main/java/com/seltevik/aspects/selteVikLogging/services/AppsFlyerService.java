/*
 * Sends server-side events and short-link requests to AppsFlyer through RestTemplate, building
 * each URL and auth header from AppsFlyerConfig. pushEvents runs asynchronously on a named
 * executor. It converts the domain request into the service request, POSTs it and logs the reply,
 * and it returns nothing, so its failures show only in the error log. shortLinkGenerator runs on
 * the caller's thread. It maps the domain request into a OneLink payload and returns the raw
 * response body. Both methods catch every exception instead of propagating it, and
 * shortLinkGenerator then returns null.
 */
package com.seltevik.aspects.selteVikLogging.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seltevik.aspects.selteVikLogging.configs.AppsFlyerConfig;
import com.seltevik.aspects.selteVikLogging.request.AppsFlyerEventPushDomainRequest;
import com.seltevik.aspects.selteVikLogging.request.AppsFlyerEventPushServiceRequest;
import com.seltevik.aspects.selteVikLogging.request.AppsFlyerOneLinkDomainRequest;
import com.seltevik.aspects.selteVikLogging.request.AppsFlyerOneLinkServiceRequest;
import com.seltevik.aspects.selteVikLogging.request.AppsFlyerOneLinkServiceSubRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
@Slf4j
public class AppsFlyerService {

    private final AppsFlyerConfig appsFlyerConfig;
    private final RestTemplate restTemplate;

    @Autowired
    public AppsFlyerService(AppsFlyerConfig appsFlyerConfig,
                            RestTemplate restTemplate) {
        this.appsFlyerConfig = appsFlyerConfig;
        this.restTemplate = restTemplate;
    }

    /**
     * When called through the Spring proxy, this returns at once and the work runs on the
     * AppsFlyerThread executor; isProdEnv only chooses which app id ends the URL.
     */
    @Async("AppsFlyerThread")
    public void pushEvents(AppsFlyerEventPushDomainRequest appsFlyerEventPushDomainRequest, boolean isProdEnv) {
        try {
            final HttpHeaders headers = new HttpHeaders();

            headers.setContentType(MediaType.APPLICATION_JSON);
            // The push-event dev key goes in an "authentication" header, whereas the OneLink call
            // below sends its token as "authorization".
            headers.add("authentication", appsFlyerConfig.getPushEventDevKey());

            // The URL is the base URL, then the push-event path, then "/", then the app id. For
            // example, base "B", path "/p" and prod id "P1" give "B/p/P1".
            final String url = appsFlyerConfig.getBaseUrl()
                    .concat(appsFlyerConfig.getPushEventUrl()).concat("/")
                    .concat(isProdEnv ? appsFlyerConfig.getPushEventAppIdForProdEnv() : appsFlyerConfig.getPushEventAppIdForTestEnv());

            AppsFlyerEventPushServiceRequest appsFlyerEventPushServiceRequest = getAppsFlyerEventPushServiceRequest(appsFlyerEventPushDomainRequest);

            HttpEntity<AppsFlyerEventPushServiceRequest> httpEntity = new HttpEntity<>(appsFlyerEventPushServiceRequest, headers);

            // The body is kept as a plain String and no status is checked here; with
            // RestTemplate's default error handler, a 4xx or 5xx reply throws and lands in the
            // catch below.
            ResponseEntity<String> responseEntity =
                    restTemplate.exchange(url, HttpMethod.POST, httpEntity, String.class);

            log.info("Response of appsFlyer event push service : {} with response body : {}", responseEntity, responseEntity.getBody());
        } catch (Exception e) {
            // Any failure, including the JSON conversion of the event value, is logged with the
            // request's toString and swallowed, so the async caller never sees it.
            log.error("Exception occurred while calling pushEvents() with request : {} : {}", appsFlyerEventPushDomainRequest.toString(), ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * The synchronous counterpart of pushEvents: it returns the OneLink response body unparsed, or
     * null if building, sending or reading the request throws.
     */
    public String shortLinkGenerator(AppsFlyerOneLinkDomainRequest appsFlyerOneLinkDomainRequest, boolean isProdEnv) {
        try {
            final HttpHeaders headers = new HttpHeaders();

            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.add("authorization", appsFlyerConfig.getOneLinkAPIAuthToken());

            // The URL is the OneLink API URL, then "/", then the OneLink id.
            final String url = appsFlyerConfig.getOneLinkAPIUrl().concat("/")
                    .concat(isProdEnv ? appsFlyerConfig.getOneLinkId() : appsFlyerConfig.getOneLinkId());

            AppsFlyerOneLinkServiceRequest appsFlyerOneLinkServiceRequest = getAppsFlyerOneLinkServiceRequest(appsFlyerOneLinkDomainRequest);

            HttpEntity<AppsFlyerOneLinkServiceRequest> httpEntity = new HttpEntity<>(appsFlyerOneLinkServiceRequest, headers);

            ResponseEntity<String> responseEntity =
                    restTemplate.exchange(url, HttpMethod.POST, httpEntity, String.class);

            log.info("Response of appsFlyer short-link generator service : {} with response body : {}", responseEntity, responseEntity.getBody());

            return responseEntity.getBody();
        } catch (Exception e) {
            // Only the long URL is logged, not the custom params or campaign.
            log.error("Exception occurred while calling shortLinkGenerator() with longUrl : {} : {}", appsFlyerOneLinkDomainRequest.getLongUrl(), ExceptionUtils.getStackTrace(e));
        }
        return null;
    }

    /**
     * Copies the domain fields one-for-one into the snake_case service request; only eventValue is
     * transformed. A JsonProcessingException from that step propagates to pushEvents, which
     * catches it.
     */
    private AppsFlyerEventPushServiceRequest getAppsFlyerEventPushServiceRequest(AppsFlyerEventPushDomainRequest appsFlyerEventPushDomainRequest) throws JsonProcessingException {
        // A new ObjectMapper with default settings is created on each call; a null event value
        // serializes to the text "null" instead of an absent field.
        ObjectMapper objectMapper = new ObjectMapper();

        // The event value is sent as a string holding the map's JSON text, such as {"a":1}
        String eventValueStringyfied = objectMapper.writeValueAsString(appsFlyerEventPushDomainRequest.getEventValue());

        return AppsFlyerEventPushServiceRequest.builder()
                .advertising_id(appsFlyerEventPushDomainRequest.getAdvertisingId())
                .appsflyer_id(appsFlyerEventPushDomainRequest.getAppsflyerId())
                .customer_user_id(appsFlyerEventPushDomainRequest.getCustomerUserId())
                .app_version_name(appsFlyerEventPushDomainRequest.getAppVersionName())
                .eventName(appsFlyerEventPushDomainRequest.getEventName())
                .eventCurrency(appsFlyerEventPushDomainRequest.getEventCurrency())
                .eventTime(appsFlyerEventPushDomainRequest.getEventTime())
                .ip(appsFlyerEventPushDomainRequest.getIp())
                .eventValue(eventValueStringyfied)
                .build();
    }

    /**
     * Fills af_dp, c and pid only from non-blank long URL, campaign and media source values; blank
     * ones stay null and are dropped by NON_NULL when serialized.
     */
    private AppsFlyerOneLinkServiceRequest getAppsFlyerOneLinkServiceRequest(AppsFlyerOneLinkDomainRequest appsFlyerOneLinkDomainRequest) {
        AppsFlyerOneLinkServiceRequest appsFlyerOneLinkServiceRequest = new AppsFlyerOneLinkServiceRequest();
        AppsFlyerOneLinkServiceSubRequest appsFlyerOneLinkServiceSubRequest = new AppsFlyerOneLinkServiceSubRequest();

        if (StringUtils.isNotBlank(appsFlyerOneLinkDomainRequest.getLongUrl())) {
            appsFlyerOneLinkServiceSubRequest.setAf_dp(appsFlyerOneLinkDomainRequest.getLongUrl());
        }

        if (StringUtils.isNotBlank(appsFlyerOneLinkDomainRequest.getCampaign())) {
            appsFlyerOneLinkServiceSubRequest.setC(appsFlyerOneLinkDomainRequest.getCampaign());
        }

        if (StringUtils.isNotBlank(appsFlyerOneLinkDomainRequest.getMediaSource())) {
            appsFlyerOneLinkServiceSubRequest.setPid(appsFlyerOneLinkDomainRequest.getMediaSource());
        }

        // Custom params are appended to af_dp as a query string. For example, long URL "L" with
        // {a=1, b=x y} gives "L?a=1&b=x+y", because URLEncoder turns a space into "+".
        if (appsFlyerOneLinkDomainRequest.getCustomParams() != null && appsFlyerOneLinkDomainRequest.getCustomParams().size() > 0) {
            int index = 0;
            String subUrl = StringUtils.EMPTY;

            // Pair order follows the map's iteration order, and keys are inserted without
            // encoding.
            for (Map.Entry<String, String> entry : appsFlyerOneLinkDomainRequest.getCustomParams().entrySet()) {
                // The first pair opens the query with "?", and every later pair is joined with
                // "&". Values are URL-encoded.
                String value = URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8);
                if (index == 0) {
                    subUrl = subUrl.concat("?").concat(entry.getKey()).concat("=").concat(value);

                } else {
                    subUrl = subUrl.concat("&").concat(entry.getKey()).concat("=").concat(value);
                }
                index++;
            }
            // defaultString treats a null long URL as empty, so af_dp can be just the query, such
            // as "?a=1". This replaces any af_dp set above.
            appsFlyerOneLinkServiceSubRequest.setAf_dp(StringUtils.defaultString(appsFlyerOneLinkDomainRequest.getLongUrl()).concat(subUrl));
        }

        appsFlyerOneLinkServiceRequest.setData(appsFlyerOneLinkServiceSubRequest);
        // Every link gets the same fixed lifetime of 31 days.
        appsFlyerOneLinkServiceRequest.setTtl("31d");
        return appsFlyerOneLinkServiceRequest;
    }
}
