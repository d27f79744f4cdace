/*
 * Binds a Status root element that holds transaction progress: summary attributes on the element
 * itself plus any number of Part children. Status uses the same root name, so the caller's choice
 * of target class decides which shape is read.
 */
package com.ng.integrations.perfios.bsa.v2_1.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@JacksonXmlRootElement(localName = "Status")
@Setter
@ToString
@Getter
@EqualsAndHashCode
public class TrxStatus {
    @JacksonXmlProperty(localName = "Part")
    @JsonProperty("Part")
    @JacksonXmlElementWrapper(useWrapping = false)
    public List<Part> Part;

    /**
     * These attributes are kept as raw strings; any numeric or flag meaning must be parsed by
     * callers.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "files")
    @JsonProperty("files")
    public String files;

    @JacksonXmlProperty(isAttribute = true, localName = "parts")
    @JsonProperty("parts")
    public String parts;

    @JacksonXmlProperty(isAttribute = true, localName = "processing")
    @JsonProperty("processing")
    public String processing;

    @JacksonXmlProperty(isAttribute = true, localName = "txnId")
    @JsonProperty("txnId")
    public String txnId;

}
