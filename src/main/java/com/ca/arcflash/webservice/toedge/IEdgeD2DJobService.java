package com.ca.arcflash.webservice.toedge;

import com.ca.arcflash.listener.service.IFlashListener;

import javax.jws.WebService;

/**
 * The console's listener service, for CPM, VCM and HBBU listeners.
 */
@WebService
public interface IEdgeD2DJobService extends IFlashListener {
}
