/*
 * Jackson body holding a list of data source names under "sources".
 */
package com.ng.integrations.perfios.bsa.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
public class DataSources {
	@JsonProperty("sources")
	private List<String> sources;
}
