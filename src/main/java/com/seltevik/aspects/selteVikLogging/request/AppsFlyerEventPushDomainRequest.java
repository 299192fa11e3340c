/*
 * Camel-case request body for pushing one event. Unknown JSON properties are ignored when reading,
 * null fields are left out when writing, and Lombok supplies the accessors.
 */
package com.seltevik.aspects.selteVikLogging.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppsFlyerEventPushDomainRequest {
  private String appsflyerId;

  private String advertisingId;

  private String customerUserId;

  private String ip;

  private String appVersionName;

  private String eventTime;

  private String eventName;

  private String eventCurrency;

  /**
   * Declared as Object, so any JSON value binds here.
   */
  private Object eventValue;
}
