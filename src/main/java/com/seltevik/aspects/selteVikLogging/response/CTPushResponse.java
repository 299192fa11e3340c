/*
 * Upload reply: status, processed count and rejected records; unknown fields such as more are
 * ignored.
 */
package com.seltevik.aspects.selteVikLogging.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CTPushResponse {
    private String status;
    private Integer processed;
    private List<Object> unprocessed;
}
