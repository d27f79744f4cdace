package com.ng.integrations.perfios.bsa.v2_1.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.Data;

/**
 * The provider's XML reply to a generate-link request, holding the link.
 */
@JacksonXmlRootElement(localName = "Success")
@Data
public class Success {

    @JacksonXmlProperty(localName = "url")
    @JsonProperty("url")
    public String url;
}
