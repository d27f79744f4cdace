/*
 * Holds the three fields of a transaction-status request and lets Jackson write them as JSON or as
 * XML under a payload root element. Null or empty fields are left out, and Lombok @Data adds
 * accessors, equals, hashCode and toString.
 */
package com.ng.integrations.perfios.bsa.v2_1.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.Data;

@Data
@JacksonXmlRootElement(localName = "payload")
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class TrxStatusPayload {

    @JsonProperty("apiVersion")
    @JacksonXmlProperty(localName = "apiVersion")
    public String apiVersion;
    @JsonProperty("txnId")
    @JacksonXmlProperty(localName = "txnId")
    public String txnId;
    @JsonProperty("vendorId")
    @JacksonXmlProperty(localName = "vendorId")
    public String vendorId;

}
