/*
 * Empty base type that lets CTEventsService send push and profile requests through one method.
 */
package com.seltevik.aspects.selteVikLogging.request;

public abstract class CTUploadRequest {
}
