/*
 * Describes how to reach one listener and what it follows: the WSDL URL with optional service and
 * port names, the instance UUIDs it takes jobs for, two cloud flags and two sync intervals in
 * seconds. createListenerInfo fixes type, URL and UUID, which have no setters; everything else is
 * set afterwards.
 */
package com.ca.arcflash.webservice.data.listener;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A registered listener. Two listeners are equal when their types are equal, so there is at most
 * one listener per type.
 */
public class FlashListenerInfo {

	public enum ListenerType {
		CPM, VCM, HBBU, RPS, ASBU, THIRD_PARTY
	}

	private ListenerType type;
	private EventType eventType;
	private String uuid;
	private String wsdlURL;
	/**
	 * The example and tests set these for THIRD_PARTY; the RPS and console factories use their own
	 * fixed names.
	 */
	private QName serviceQName;
	private QName portQName;
	/**
	 * getInstanceUuids returns this list itself, never null, so adding to it changes the listener
	 * in place, as the RPS test does.
	 */
	private List<String> instanceUuids = new ArrayList<String>();
	private boolean inCloud;
	private boolean managedByArcserveCloud;
	// Sync intervals in seconds.
	private int runningJobSyncFrequency;
	/**
	 * DatastoreStatusSynchronizer multiplies it by 1000, so 30 gives a 30000 ms interval; it stays
	 * 0 unless set.
	 */
	private int activityLongSyncFrequency;

	/**
	 * Leaves eventType, the names, the flags and the intervals at null, false or 0.
	 */
	public static FlashListenerInfo createListenerInfo(ListenerType type, String wsdlURL, String uuid) {
		FlashListenerInfo listener = new FlashListenerInfo();
		listener.type = type;
		listener.wsdlURL = wsdlURL;
		listener.uuid = uuid;
		return listener;
	}

	public ListenerType getType() {
		return type;
	}

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public String getUuid() {
		return uuid;
	}

	public String getWsdlURL() {
		return wsdlURL;
	}

	public QName getServiceQName() {
		return serviceQName;
	}

	public void setServiceQName(QName serviceQName) {
		this.serviceQName = serviceQName;
	}

	public QName getPortQName() {
		return portQName;
	}

	public void setPortQName(QName portQName) {
		this.portQName = portQName;
	}

	public List<String> getInstanceUuids() {
		return instanceUuids;
	}

	public boolean isInCloud() {
		return inCloud;
	}

	public void setInCloud(boolean inCloud) {
		this.inCloud = inCloud;
	}

	public boolean isManagedByArcserveCloud() {
		return managedByArcserveCloud;
	}

	public void setManagedByArcserveCloud(boolean managedByArcserveCloud) {
		this.managedByArcserveCloud = managedByArcserveCloud;
	}

	public int getRunningJobSyncFrequency() {
		return runningJobSyncFrequency;
	}

	public void setRunningJobSyncFrequency(int runningJobSyncFrequency) {
		this.runningJobSyncFrequency = runningJobSyncFrequency;
	}

	public int getActivityLongSyncFrequency() {
		return activityLongSyncFrequency;
	}

	public void setActivityLongSyncFrequency(int activityLongSyncFrequency) {
		this.activityLongSyncFrequency = activityLongSyncFrequency;
	}

	@Override
	public boolean equals(Object obj) {
		// Only type counts, so a listener built with null URL and UUID equals the stored CPM one;
		// two null types are equal.
		return obj instanceof FlashListenerInfo && ((FlashListenerInfo) obj).type == type;
	}

	@Override
	public int hashCode() {
		// Agrees with equals; a null type hashes to 0.
		return type == null ? 0 : type.hashCode();
	}

	@Override
	public String toString() {
		return "FlashListenerInfo [type=" + type + ", eventType=" + eventType + ", uuid=" + uuid
				+ ", wsdlURL=" + wsdlURL + ", serviceQName=" + serviceQName + ", portQName=" + portQName
				+ ", instanceUuids=" + instanceUuids + ", inCloud=" + inCloud
				+ ", managedByArcserveCloud=" + managedByArcserveCloud
				+ ", runningJobSyncFrequency=" + runningJobSyncFrequency
				+ ", activityLongSyncFrequency=" + activityLongSyncFrequency + "]";
	}
}
