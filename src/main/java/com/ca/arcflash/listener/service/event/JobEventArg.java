/*
 * A job's monitor plus, for VM jobs, the VM instance UUID; the test expects an RPS listener that
 * follows that UUID to take the job.
 */
package com.ca.arcflash.listener.service.event;

import com.ca.arcflash.webservice.data.JobMonitor;

public class JobEventArg extends BaseEventArg {

	private String vmInstanceUuid;
	private JobMonitor jobMonitor;

	public String getVmInstanceUuid() {
		return vmInstanceUuid;
	}

	public void setVmInstanceUuid(String vmInstanceUuid) {
		this.vmInstanceUuid = vmInstanceUuid;
	}

	public JobMonitor getJobMonitor() {
		return jobMonitor;
	}

	public void setJobMonitor(JobMonitor jobMonitor) {
		this.jobMonitor = jobMonitor;
	}
}
