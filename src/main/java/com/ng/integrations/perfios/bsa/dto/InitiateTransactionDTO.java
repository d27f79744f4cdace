/*
 * JSON request wrapper holding an InitiateTransactionPayload under "payload".
 */
package com.ng.integrations.perfios.bsa.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class InitiateTransactionDTO {
	@JsonProperty("payload")
	private InitiateTransactionPayload payload;
}
