package com.ng.integrations.perfios.bsa.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * The provider's completion callback for a transaction.
 */
@Data
public class BsaCallbackDTO {
	@JsonProperty("perfiosTransactionId")
	private String perfiosTransactionId;
}
