/*
 * Carries one event record as JSON (a type, an event name, a map of event properties, a timestamp
 * and an identity), with null fields omitted and unknown incoming fields ignored.
 */
package com.seltevik.aspects.selteVikLogging.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CTPushData {
    private String type;
    private String evtName;
    private Map<String, Object> evtData;
    private Long ts;
    private String identity;
}
