package com.ca.arcflash.listener.manager;

import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;

import java.util.List;

/**
 * The caller's store of registered listeners, handed in through ListenerManager.initialize.
 */
public interface IListenerDao {
    List<FlashListenerInfo> getListeners();

    void addListener(FlashListenerInfo listener);

    void removeListener(FlashListenerInfo listener);
}
