/*
 * Holds the values of a delete request body that names a single transaction, written by Jackson as
 * an XML element named payload or as JSON with matching keys.
 */
package com.ng.integrations.perfios.bsa.v2_1.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.Data;

@JacksonXmlRootElement(localName = "payload")
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Data
public class DeletePayload {

    @JsonProperty("apiVersion")
    @JacksonXmlProperty(localName = "apiVersion")
    public String apiVersion;

    @JsonProperty("perfiosTransactionId")
    @JacksonXmlProperty(localName = "perfiosTransactionId")
    public String perfiosTransactionId;

    @JsonProperty("vendorId")
    @JacksonXmlProperty(localName = "vendorId")
    public String vendorId;

}
