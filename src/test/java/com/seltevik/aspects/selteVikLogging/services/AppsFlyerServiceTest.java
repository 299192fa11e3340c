/*
 * Tests AppsFlyerService with a MockRestServiceServer bound to the shared RestTemplate, so
 * outgoing calls are matched against expectations and answered locally. Event pushes are checked
 * for URL, method, auth header, exact body and sending thread. Short-link calls are checked for
 * the built deep link, header, body, returned link and the null result on failure.
 */
package com.seltevik.aspects.selteVikLogging.services;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.MediaType.TEXT_PLAIN;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.seltevik.aspects.selteVikLogging.request.AppsFlyerEventPushDomainRequest;
import com.seltevik.aspects.selteVikLogging.request.AppsFlyerOneLinkDomainRequest;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

@SpringBootTest
class AppsFlyerServiceTest {

    @Autowired
    private AppsFlyerService appsFlyerService;
    @Autowired
    private RestTemplate restTemplate;
    private MockRestServiceServer server;

    @BeforeEach
    void bindServer() {
        // The server is rebound before each test so that expectations don't carry over between
        // tests.
        server = MockRestServiceServer.bindTo(restTemplate).build();
    }

    @Test
    void pushEventsPostsTheEventOnTheAppsFlyerThread() {
        AppsFlyerEventPushDomainRequest request = new AppsFlyerEventPushDomainRequest();
        request.setAppsflyerId("af-1");
        request.setCustomerUserId("user-1");
        request.setEventName("purchase");
        request.setEventValue(Map.of("amount", 5));
        AtomicReference<String> thread = new AtomicReference<>();

        server.expect(requestTo("http://af.test/inappevent/prod-app"))
                .andExpect(method(POST))
                .andExpect(header("authentication", "dev-key"))
                .andExpect(content().json("{\"appsflyer_id\":\"af-1\",\"customer_user_id\":\"user-1\","
                        + "\"eventName\":\"purchase\",\"eventValue\":\"{\\\"amount\\\":5}\"}", true))
                .andExpect(sent -> thread.set(Thread.currentThread().getName()))
                .andRespond(withSuccess("ok", TEXT_PLAIN));

        // The send happens asynchronously, so this call may return first; verify with a timeout
        // waits up to five seconds for the request.
        appsFlyerService.pushEvents(request, true);

        server.verify(Duration.ofSeconds(5));
        assertThat(thread.get()).startsWith("AppsFlyerThread-");
    }

    @Test
    void pushEventsOutsideProdUsesTheTestAppIdAndOnlyLogsAFailure() {
        AppsFlyerEventPushDomainRequest request = new AppsFlyerEventPushDomainRequest();
        request.setEventName("purchase");
        // With false, the test app id goes in the path; the test then only checks that the request
        // arrived, despite the 500 reply.
        server.expect(requestTo("http://af.test/inappevent/test-app")).andRespond(withServerError());

        appsFlyerService.pushEvents(request, false);

        server.verify(Duration.ofSeconds(5));
    }

    @Test
    void shortLinkGeneratorReturnsTheLinkWithCustomParamsAsQuery() {
        AppsFlyerOneLinkDomainRequest request = new AppsFlyerOneLinkDomainRequest();
        request.setLongUrl("app://home");
        request.setMediaSource("email");
        request.setCampaign("winter");
        // LinkedHashMap fixes the query order, ref then tab; with an unordered map the expected
        // af_dp could not be a fixed string.
        Map<String, String> customParams = new LinkedHashMap<>();
        customParams.put("ref", "7");
        customParams.put("tab", "offers");
        request.setCustomParams(customParams);

        server.expect(requestTo("http://onelink.test/shortlink/v1/link-1"))
                .andExpect(method(POST))
                .andExpect(header("authorization", "link-token"))
                .andExpect(content().json("{\"data\":{\"af_dp\":\"app://home?ref=7&tab=offers\",\"pid\":\"email\","
                        + "\"c\":\"winter\"},\"ttl\":\"31d\"}", true))
                .andRespond(withSuccess("https://short.test/1", TEXT_PLAIN));

        assertThat(appsFlyerService.shortLinkGenerator(request, true)).isEqualTo("https://short.test/1");
    }

    @Test
    void shortLinkGeneratorLeavesBlankFieldsOutAndGivesNullOnFailure() {
        AppsFlyerOneLinkDomainRequest request = new AppsFlyerOneLinkDomainRequest();
        request.setLongUrl("app://home");
        request.setMediaSource(" ");
        request.setCampaign("");
        // A blank mediaSource and an empty campaign are both left out, and with customParams unset
        // af_dp is just the long URL with no trailing ?.
        server.expect(jsonPath("$.data.pid").doesNotExist())
                .andExpect(jsonPath("$.data.c").doesNotExist())
                .andExpect(jsonPath("$.data.af_dp").value("app://home"))
                .andRespond(withServerError());

        assertThat(appsFlyerService.shortLinkGenerator(request, false)).isNull();
        // No timeout is needed here because shortLinkGenerator returns its result synchronously.
        server.verify();
    }
}
