/*
 * Adds no fields; tests expect delivery only to its listener type.
 */
package com.ca.arcflash.listener.service.event;

public class JobHistoryArg extends BaseEventArg {
}
