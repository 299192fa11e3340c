/*
 * Holds the link payload sent to the AppsFlyer OneLink API; Lombok generates the accessors, and
 * null fields are left out of the JSON.
 */
package com.seltevik.aspects.selteVikLogging.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppsFlyerOneLinkServiceSubRequest {
    private String af_dp;
    private String pid;
    private String c;
}
