/*
 * Adds no fields; tests tell reports apart by its server UUID.
 */
package com.ca.arcflash.listener.service.event;

public class SessionReportArg extends BaseEventArg {
}
