/*
 * Kinds of DataSyncEvent; replication reports are expected to carry CustomBackupJobHistoryEvent.
 */
package com.ca.arcflash.listener.service.event;

public enum DataSyncEventType {
	CustomBackupJobHistoryEvent
}
