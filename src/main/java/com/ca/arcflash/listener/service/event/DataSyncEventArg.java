/*
 * Adds no fields to the common BaseEventArg values.
 */
package com.ca.arcflash.listener.service.event;

public class DataSyncEventArg extends BaseEventArg {
}
