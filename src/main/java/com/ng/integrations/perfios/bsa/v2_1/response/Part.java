/*
 * Models one Part element whose values all come from XML attributes rather than child elements,
 * with Lombok-generated accessors and value equality.
 */
package com.ng.integrations.perfios.bsa.v2_1.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * NON_EMPTY drops null or empty-string fields when this object is written out, so an unset
 * attribute is omitted rather than written empty.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JacksonXmlRootElement(localName = "Part")
@Setter
@ToString
@Getter
@EqualsAndHashCode
public class Part {

    @JacksonXmlProperty(isAttribute = true, localName = "errorCode")
    @JsonProperty("errorCode")
    public String errorCode;

    @JacksonXmlProperty(isAttribute = true, localName = "perfiosTransactionId")
    @JsonProperty("perfiosTransactionId")
    public String perfiosTransactionId;

    @JacksonXmlProperty(isAttribute = true, localName = "reason")
    @JsonProperty("reason")
    public String reason;

    @JacksonXmlProperty(isAttribute = true, localName = "status")
    @JsonProperty("status")
    public String status;

    /**
     * Separate from perfiosTransactionId above; each is bound only to its own name, so a payload
     * using one leaves the other null.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "perfTxnId")
    @JsonProperty("perfTxnId")
    public String perfTxnId;
}
