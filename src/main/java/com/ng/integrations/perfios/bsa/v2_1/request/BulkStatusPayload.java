/*
 * Holds the four string values of a bulk status request body. Jackson writes it either as an XML
 * element named payload or as a JSON object with the same field names.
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
public class BulkStatusPayload {

    @JsonProperty("apiVersion")
    @JacksonXmlProperty(localName = "apiVersion")
    public String apiVersion;

    @JsonProperty("startTime")
    @JacksonXmlProperty(localName = "startTime")
    public String startTime;

    @JsonProperty("endTime")
    @JacksonXmlProperty(localName = "endTime")
    public String endTime;

    @JsonProperty("vendorId")
    @JacksonXmlProperty(localName = "vendorId")
    public String vendorId;

}
