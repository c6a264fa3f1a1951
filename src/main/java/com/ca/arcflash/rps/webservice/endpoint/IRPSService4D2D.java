package com.ca.arcflash.rps.webservice.endpoint;

import com.ca.arcflash.listener.service.IFlashListener;

import javax.jws.WebService;

/**
 * The recovery point server's listener service.
 */
@WebService
public interface IRPSService4D2D extends IFlashListener {
}
