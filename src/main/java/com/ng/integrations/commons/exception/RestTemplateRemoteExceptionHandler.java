/*
 * Turns a RestTemplateRemoteException thrown from any controller into the HTTP answer, so a failed
 * provider call reaches the caller with the provider's own status.
 */
package com.ng.integrations.commons.exception;

import com.ng.integrations.commons.dto.ResponseDetails;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers a RestTemplateRemoteException with its status, and the message as the body.
 */
@RestControllerAdvice
public class RestTemplateRemoteExceptionHandler {

	@ExceptionHandler(RestTemplateRemoteException.class)
	public ResponseEntity<ResponseDetails> handle(RestTemplateRemoteException e) {
		ResponseDetails rd = new ResponseDetails();
		rd.setResponseCode(e.getStatusCode().value());
		// The message is the remote body text that RestTemplateFactory's error handler read, so
		// the caller sees the provider's error as sent.
		rd.setBody(e.getMessage());
		return ResponseEntity.status(e.getStatusCode()).body(rd);
	}
}
