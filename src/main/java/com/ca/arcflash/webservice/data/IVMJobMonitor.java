package com.ca.arcflash.webservice.data;

/**
 * Implemented by the caller's job monitor of a VM job.
 */
public interface IVMJobMonitor {
	String getJobUUID();
}
