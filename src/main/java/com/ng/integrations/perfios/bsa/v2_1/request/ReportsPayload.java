/*
 * Carries five strings (API version, two transaction ids, report type and vendor) that Jackson
 * writes as XML under a payload root element or as flat JSON, using the same names for elements
 * and properties; Lombok adds accessors, equality and toString.
 */
package com.ng.integrations.perfios.bsa.v2_1.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JacksonXmlRootElement(localName = "payload")
public class ReportsPayload {

    @JsonProperty("apiVersion")
    @JacksonXmlProperty(localName = "apiVersion")
    public String apiVersion;

    @JsonProperty("perfiosTransactionId")
    @JacksonXmlProperty(localName = "perfiosTransactionId")
    public String perfiosTransactionId;

    @JsonProperty("reportType")
    @JacksonXmlProperty(localName = "reportType")
    public String reportType;

    @JsonProperty("txnId")
    @JacksonXmlProperty(localName = "txnId")
    public String txnId;

    @JsonProperty("vendorId")
    @JacksonXmlProperty(localName = "vendorId")
    public String vendorId;
}
