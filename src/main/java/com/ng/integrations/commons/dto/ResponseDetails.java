package com.ng.integrations.commons.dto;

import lombok.Data;

/**
 * What one remote call gave back: its body (or file bytes), status code, the url called and the
 * provider's reference id.
 */
@Data
public class ResponseDetails {
	private Object body;
	private int responseCode;
	private String url;
	private String refId;
	private byte[] file_content;
}
