/*
 * One job's id, status and datastore UUID as reported; the test expects a D2D job with a datastore
 * UUID to skip the cloud-managed CPM listener.
 */
package com.ca.arcflash.webservice.data;

public class JobMonitor {

	private long jobId;
	private long jobStatus;
	private String dataStoreUUID;

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public long getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(long jobStatus) {
		this.jobStatus = jobStatus;
	}

	public String getDataStoreUUID() {
		return dataStoreUUID;
	}

	public void setDataStoreUUID(String dataStoreUUID) {
		this.dataStoreUUID = dataStoreUUID;
	}
}
