/*
 * Maps one Institution record of an XML or JSON response onto a bean, reading each value from a
 * child element of the same name. Lombok supplies accessors, toString, and value-based equals and
 * hashCode over all seven fields.
 */
package com.ng.integrations.perfios.bsa.v2_1.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@JacksonXmlRootElement(localName = "Institution")
@Setter
@ToString
@Getter
@EqualsAndHashCode
public class Institution {

    @JacksonXmlProperty(localName = "id")
    @JsonProperty("id")
    public String id;

    @JacksonXmlProperty(localName = "name")
    @JsonProperty("name")
    public String name;

    @JacksonXmlProperty(localName = "institutionType")
    @JsonProperty("institutionType")
    public String institutionType;

    /**
     * The availability flags are plain strings, so the payload's text is kept as sent and callers
     * must convert it to a boolean themselves.
     */
    @JacksonXmlProperty(localName = "addressAvailable")
    @JsonProperty("addressAvailable")
    public String addressAvailable;

    @JacksonXmlProperty(localName = "form26AsAvailable")
    @JsonProperty("form26AsAvailable")
    public String form26AsAvailable;

    @JacksonXmlProperty(localName = "itrVAvailable")
    @JsonProperty("itrVAvailable")
    public String itrVAvailable;

    @JacksonXmlProperty(localName = "originalStatementAvailable")
    @JsonProperty("originalStatementAvailable")
    public String originalStatementAvailable;
}
