/*
 * Reads the provider's error reply into its code and message.
 */
package com.ng.integrations.perfios.bsa.v2_1.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.Data;

/**
 * The provider's XML error reply.
 */
@JacksonXmlRootElement(localName = "Error")
@Data
public class RespError {

    /**
     * Each field carries both the XML and the JSON name, so the same class can read the XML reply
     * and be written back as JSON.
     */
    @JacksonXmlProperty(localName = "code")
    @JsonProperty("code")
    public String code;

    @JacksonXmlProperty(localName = "message")
    @JsonProperty("message")
    public String message;
}
