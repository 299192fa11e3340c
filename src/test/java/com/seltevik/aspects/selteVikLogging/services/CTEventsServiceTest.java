/*
 * Tests CTEventsService against a MockRestServiceServer bound to the shared RestTemplate. Uploads
 * must POST to the upload URL with the prod or test account and passcode headers chosen by the
 * boolean flag, and must carry exactly the given records under d. The reply must be mapped into
 * CTPushResponse, and an error status or unparseable body must give null, not an exception.
 */
package com.seltevik.aspects.selteVikLogging.services;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.MediaType.APPLICATION_JSON;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.seltevik.aspects.selteVikLogging.request.CTProfileData;
import com.seltevik.aspects.selteVikLogging.request.CTProfileRequest;
import com.seltevik.aspects.selteVikLogging.request.CTPushData;
import com.seltevik.aspects.selteVikLogging.request.CTPushRequest;
import com.seltevik.aspects.selteVikLogging.response.CTPushResponse;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

@SpringBootTest
class CTEventsServiceTest {

    /**
     * Canned success reply; its extra more field checks that unknown reply fields are ignored when
     * mapped.
     */
    private static final String UPLOADED = "{\"status\":\"success\",\"processed\":1,\"unprocessed\":[],\"more\":true}";

    @Autowired
    private CTEventsService ctEventsService;
    @Autowired
    private RestTemplate restTemplate;
    private MockRestServiceServer server;

    @BeforeEach
    void bindServer() {
        server = MockRestServiceServer.bindTo(restTemplate).build();
    }

    @Test
    void pushEventsUploadsWithTheProdAccount() {
        CTPushData event = new CTPushData();
        event.setType("event");
        event.setEvtName("Charged");
        event.setIdentity("user-1");
        CTPushRequest request = new CTPushRequest();
        request.setD(List.of(event));

        server.expect(requestTo("http://ct.test/1/upload"))
                .andExpect(method(POST))
                .andExpect(header("X-CleverTap-Account-Id", "ct-prod"))
                .andExpect(header("X-CleverTap-Passcode", "ct-prod-pass"))
                .andExpect(content().json("{\"d\":[{\"type\":\"event\",\"evtName\":\"Charged\",\"identity\":\"user-1\"}]}", true))
                .andRespond(withSuccess(UPLOADED, APPLICATION_JSON));

        CTPushResponse response = ctEventsService.pushEvents(request, true);

        assertThat(response.getStatus()).isEqualTo("success");
        assertThat(response.getProcessed()).isEqualTo(1);
        // Fails if the expected request was never sent.
        server.verify();
    }

    @Test
    void pushProfileOutsideProdUploadsWithTheTestAccount() {
        CTProfileData profile = new CTProfileData();
        profile.setType("profile");
        profile.setIdentity("user-1");
        profile.setProfileData(Map.of("Name", "Ann"));
        CTProfileRequest request = new CTProfileRequest();
        request.setD(List.of(profile));

        server.expect(requestTo("http://ct.test/1/upload"))
                .andExpect(header("X-CleverTap-Account-Id", "ct-test"))
                .andExpect(header("X-CleverTap-Passcode", "ct-test-pass"))
                .andExpect(content().json("{\"d\":[{\"type\":\"profile\",\"identity\":\"user-1\","
                        + "\"profileData\":{\"Name\":\"Ann\"}}]}", true))
                .andRespond(withSuccess(UPLOADED, APPLICATION_JSON));

        assertThat(ctEventsService.pushProfile(request, false).getProcessed()).isEqualTo(1);
        server.verify();
    }

    @Test
    void aFailedOrUnreadableUploadGivesNull() {
        // Expectations are consumed in order by default: the first call gets a 500, and the second
        // gets a success status with a body that is not JSON. Both must return null.
        server.expect(requestTo("http://ct.test/1/upload")).andRespond(withServerError());
        server.expect(requestTo("http://ct.test/1/upload")).andRespond(withSuccess("not json", APPLICATION_JSON));

        // An empty CTPushRequest is enough, since only the reply handling is under test.
        assertThat(ctEventsService.pushEvents(new CTPushRequest(), true)).isNull();
        assertThat(ctEventsService.pushEvents(new CTPushRequest(), true)).isNull();
        // Confirms that both requests were sent, so the first failure did not stop the second
        // call.
        server.verify();
    }
}
