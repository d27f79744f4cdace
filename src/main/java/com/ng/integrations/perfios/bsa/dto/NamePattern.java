/*
 * Serializes one name as a single "pattern" key, omitted when null; @JsonProperty lets Jackson
 * reach the private field without accessors.
 */
package com.ng.integrations.perfios.bsa.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("pattern")
public class NamePattern {
    @JsonProperty("pattern")
    private String pattern;
}
