/*
 * JSON request wrapper holding a GenerateLinkPayload under "payload".
 */
package com.ng.integrations.perfios.bsa.v2_1.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class GenerateLinkDTO {
	@JsonProperty("payload")
	private GenerateLinkPayload payload;
}
