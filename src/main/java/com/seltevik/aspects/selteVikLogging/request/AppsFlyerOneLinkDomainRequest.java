/*
 * Request for a OneLink with long URL, media source, campaign and custom parameters, ignoring
 * unknown JSON properties and omitting nulls.
 */
package com.seltevik.aspects.selteVikLogging.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

import java.util.Map;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppsFlyerOneLinkDomainRequest {
  private String longUrl;

  private String mediaSource;

  private String campaign;

  /**
   * Both keys and values are strings.
   */
  private Map<String,String> customParams;
}
