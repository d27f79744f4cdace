/*
 * Request body for reprocessing a transaction: a transaction id, a from/to year-month range and an
 * acceptance policy, each under the same JSON and XML names. Lombok supplies the accessors,
 * equality and toString.
 */
package com.ng.integrations.perfios.bsa.reprocesstrx.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * NON_EMPTY leaves out null and empty-string fields when serializing, so unset fields are omitted
 * from the output rather than sent as null.
 */
@Data
@EqualsAndHashCode
@ToString
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Payload {
    @JsonProperty("perfiosTransactionId")
    @JacksonXmlProperty(localName = "perfiosTransactionId")
    private String perfiosTransactionId;

    @JsonProperty("yearMonthFrom")
    @JacksonXmlProperty(localName = "yearMonthFrom")
    private String yearMonthFrom;

    @JsonProperty("yearMonthTo")
    @JacksonXmlProperty(localName = "yearMonthTo")
    private String yearMonthTo;

    @JsonProperty("acceptancePolicy")
    @JacksonXmlProperty(localName = "acceptancePolicy")
    private String acceptancePolicy;
}
