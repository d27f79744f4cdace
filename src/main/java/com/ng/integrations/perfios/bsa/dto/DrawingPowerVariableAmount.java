/*
 * Jackson-bound holder for one VariableAmount; Lombok generates its accessors.
 */
package com.ng.integrations.perfios.bsa.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class DrawingPowerVariableAmount {
	@JsonProperty("variableAmount")
	private VariableAmount variableAmount;

}
