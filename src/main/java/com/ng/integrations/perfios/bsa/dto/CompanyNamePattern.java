/*
 * Jackson DTO holding one NamePattern under the JSON key namePattern; the key is omitted when the
 * value is null.
 */
package com.ng.integrations.perfios.bsa.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "namePattern" })
public class CompanyNamePattern {

	@JsonProperty("namePattern")
	private NamePattern namePattern;

}
