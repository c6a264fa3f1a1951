/*
 * Matched against each listener's event type when job monitors are routed.
 */
package com.ca.arcflash.webservice.data.listener;

public enum EventType {
	JobMonitor, ConversionJob
}
