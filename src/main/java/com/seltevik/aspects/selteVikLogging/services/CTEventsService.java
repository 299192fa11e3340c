/*
 * Uploads event and profile requests over HTTP. Both public methods feed one helper, which picks
 * the prod or test account id and passcode. It then POSTs the request as UTF-8 JSON with those
 * credentials in the CleverTap headers and parses the reply into CTPushResponse. A failure to send
 * or to parse yields null instead of an exception, so callers must check for null.
 */
package com.seltevik.aspects.selteVikLogging.services;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.seltevik.aspects.selteVikLogging.configs.CTEventsConfig;
import com.seltevik.aspects.selteVikLogging.request.CTProfileRequest;
import com.seltevik.aspects.selteVikLogging.request.CTPushRequest;
import com.seltevik.aspects.selteVikLogging.request.CTUploadRequest;
import com.seltevik.aspects.selteVikLogging.response.CTPushResponse;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
@Slf4j
public class CTEventsService {

    /**
     * The config is created here with new, not injected by Spring.
     */
    private final CTEventsConfig ctEventsConfig = new CTEventsConfig();
    private final RestTemplate restTemplate;

    @Autowired
    CTEventsService(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * Hands back pushEventsUtil's result, which is null on failure.
     */
    public CTPushResponse pushEvents(CTPushRequest pushRequest, boolean isProdEnv) {
        return pushEventsUtil(pushRequest, isProdEnv);
    }

    /**
     * Profile uploads take the same path as events, so both go to the one base URL with the same
     * credential choice.
     */
    public CTPushResponse pushProfile(CTProfileRequest pushRequest, boolean isProdEnv) {
        return pushEventsUtil(pushRequest, isProdEnv);
    }

    /**
     * Starts from the prod credentials and swaps both the account id and the passcode to the test
     * pair when isProdEnv is false.
     */
    private CTPushResponse pushEventsUtil(CTUploadRequest request, boolean isProdEnv) {
        String accountId = ctEventsConfig.getAccountId();
        String passCode = ctEventsConfig.getPassCode();

        if (!isProdEnv) {
            accountId = ctEventsConfig.getTestAccountId();
            passCode = ctEventsConfig.getTestPassCode();
        }

        return pushEvents(request, accountId, passCode);
    }

    private CTPushResponse pushEvents(CTUploadRequest pushRequest, String accountId, String passCode) {
        final String baseUrl = ctEventsConfig.getBaseUrl();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        headers.add("X-CleverTap-Account-Id", accountId);
        headers.add("X-CleverTap-Passcode", passCode);

        HttpEntity<CTUploadRequest> httpEntity = new HttpEntity<>(pushRequest, headers);

        try {
            // The reply is read as a raw String first so that it can be logged before parsing.
            ResponseEntity<String> responseEntity = restTemplate.exchange(baseUrl, HttpMethod.POST, httpEntity, String.class);

            log.info("Raw Response :: {}", responseEntity.getBody());
            try {
                // A body that fails to parse is logged without the exception and falls through to
                // the final return of null.
                return new ObjectMapper().readValue(responseEntity.getBody(), CTPushResponse.class);
            } catch (Exception ex) {
                log.error("Failed to parse response");
            }
        } catch (Exception ex) {
            log.error("Failed to push events", ex);
        }

        return null;
    }
}
