/*
 * Jackson body holding an amount under "amount", kept as text.
 */
package com.ng.integrations.perfios.bsa.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class VariableAmount {
	@JsonProperty("amount")
	private String amount;
}
