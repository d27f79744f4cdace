/*
 * Binds a Status root element that carries a single perfiosTransactionId child element as a
 * string, with Lombok-generated accessors, toString and value equality.
 */
package com.ng.integrations.perfios.bsa.v2_1.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@JacksonXmlRootElement(localName = "Status")
@Setter
@ToString
@Getter
@EqualsAndHashCode
public class Status {

    @JacksonXmlProperty(localName = "perfiosTransactionId")
    @JsonProperty("perfiosTransactionId")
    public String perfiosTransactionId;

}
