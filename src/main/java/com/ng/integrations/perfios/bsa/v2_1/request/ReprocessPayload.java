/*
 * Carries the string fields of a reprocess request, a month range among them, which Jackson writes
 * as XML under a payload root element or as flat JSON, using the same names for elements and
 * properties.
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
public class ReprocessPayload {

    @JsonProperty("apiVersion")
    @JacksonXmlProperty(localName = "apiVersion")
    public String apiVersion;

    @JsonProperty("vendorId")
    @JacksonXmlProperty(localName = "vendorId")
    public String vendorId;

    @JsonProperty("perfiosTransactionId")
    @JacksonXmlProperty(localName = "perfiosTransactionId")
    public String perfiosTransactionId;

    /**
     * The month range is passed on as plain text; nothing here checks its format or that it is in
     * order.
     */
    @JsonProperty("yearMonthFrom")
    @JacksonXmlProperty(localName = "yearMonthFrom")
    public String yearMonthFrom;

    @JsonProperty("yearMonthTo")
    @JacksonXmlProperty(localName = "yearMonthTo")
    public String yearMonthTo;

    @JsonProperty("acceptancePolicy")
    @JacksonXmlProperty(localName = "acceptancePolicy")
    public String acceptancePolicy;
}
