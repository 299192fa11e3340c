/*
 * Built through Lombok's builder, this snake-case request keeps the first five field names in JSON
 * as written, while the event fields stay camel-case.
 */
package com.seltevik.aspects.selteVikLogging.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Builder;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
public class AppsFlyerEventPushServiceRequest {
  private String appsflyer_id;

  private String advertising_id;

  private String customer_user_id;

  private String ip;

  private String app_version_name;

  private String eventTime;

  private String eventName;

  private String eventCurrency;

  /**
   * Holds the event value as text, unlike the Object field of the camel-case domain request.
   */
  private String eventValue;
}
