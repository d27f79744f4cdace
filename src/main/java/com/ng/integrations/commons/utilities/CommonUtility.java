package com.ng.integrations.commons.utilities;

import com.ng.integrations.commons.dto.ResponseDetails;
import com.ng.integrations.commons.exception.RestTemplateRemoteException;
import com.ng.integrations.event.model.Events;

import java.util.Date;

import org.springframework.http.HttpStatus;

public class CommonUtility {

	/**
	 * Records a call's answer on its event. A "sync" call is completed by its answer; an "async"
	 * one stays pending until its callback completes it.
	 */
	public static void setResponseEvent(Events event, ResponseDetails rd, String type) {
		event.setType(type);
		event.setTransactionStatus("async".equals(type) ? "pending" : "completed");
		event.setResponseCode(rd.getResponseCode());
		event.setUrl(rd.getUrl());
		event.setReferenceId(rd.getRefId());
		event.setUpdatedAt(new Date().getTime());
	}

	/**
	 * Records a failed call on its event, with the remote status when there is one, else 400.
	 */
	public static void setErrorResponseEvent(Events event, Exception e, String type) {
		event.setType(type);
		event.setTransactionStatus("failed");
		event.setErrorMessage(e.getMessage());
		event.setResponseCode(e instanceof RestTemplateRemoteException
				? ((RestTemplateRemoteException) e).getStatusCode().value()
				: HttpStatus.BAD_REQUEST.value());
		event.setUpdatedAt(new Date().getTime());
	}
}
