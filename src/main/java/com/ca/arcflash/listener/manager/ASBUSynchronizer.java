package com.ca.arcflash.listener.manager;

import com.ca.arcflash.listener.service.IFlashListener;
import com.ca.arcflash.listener.service.event.BaseEventArg;
import com.ca.arcflash.listener.service.event.FlashEvent;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;

/**
 * No report hands data of this type, and ASBU listeners get no web service, so this keeps and
 * sends nothing.
 */
class ASBUSynchronizer extends Synchronizer<BaseEventArg> {

	public ASBUSynchronizer(FlashListenerInfo listener, WebServiceCache<IFlashListener> serviceCache) {
		super(listener, serviceCache);
	}

	@Override
	protected void clearSyncData() {
	}

	@Override
	protected int doSync(IFlashListener listener) {
		return 0;
	}

	@Override
	protected boolean onSyncCompleted(int syncResult) {
		return false;
	}

	@Override
	public Class<BaseEventArg> getSyncDataType() {
		return BaseEventArg.class;
	}

	@Override
	protected long getSyncIntervalMillis() {
		return 0;
	}

	@Override
	protected int addSyncData(FlashEvent event, BaseEventArg arg) {
		return 0;
	}
}
