/*
 * Body posted to create a short link: the link data and a ttl string such as 31d; null fields are
 * omitted.
 */
package com.seltevik.aspects.selteVikLogging.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppsFlyerOneLinkServiceRequest {
    private AppsFlyerOneLinkServiceSubRequest data;
    private String ttl;
}
