/*
 * Response holder with one field, the transaction id, written under the XML root element Status.
 * The field is public, and Lombok also generates its getter and setter.
 */
package com.ng.integrations.perfios.bsa.reprocesstrx.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@JacksonXmlRootElement(
        localName = "Status"
)
@Data
@EqualsAndHashCode
@ToString
public class Status {
    @JsonProperty("perfiosTransactionId")
    @JacksonXmlProperty(localName = "perfiosTransactionId")
    public String perfiosTransactionId;
}
