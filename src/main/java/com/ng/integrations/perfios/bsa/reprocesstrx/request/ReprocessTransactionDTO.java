/*
 * JSON request wrapper holding this package's Payload under "payload".
 */
package com.ng.integrations.perfios.bsa.reprocesstrx.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class ReprocessTransactionDTO {
	@JsonProperty("payload")
	private Payload payload;
}
