/*
 * Carries one profile record as JSON (a type, a map of profile fields, a timestamp and an
 * identity), with null fields omitted and unknown incoming fields ignored.
 */
package com.seltevik.aspects.selteVikLogging.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CTProfileData {
    private String type;
    private Map<String, Object> profileData;
    private Long ts;
    private String identity;
}
