/*
 * Profile upload body: records go under the list d, and fields left null are omitted from the
 * JSON.
 */
package com.seltevik.aspects.selteVikLogging.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CTProfileRequest extends CTUploadRequest {
    private List<CTProfileData> d;
}
