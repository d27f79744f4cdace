package com.ng.integrations.commons.exception;

import org.springframework.http.HttpStatus;

/**
 * A failed call, carrying the status the caller is answered with.
 */
public class RestTemplateRemoteException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final HttpStatus statusCode;

	public RestTemplateRemoteException(HttpStatus statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public HttpStatus getStatusCode() {
		return statusCode;
	}
}
