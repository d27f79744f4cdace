/*
 * Request bean holding only an API version, a destination and a vendor id, mapped by Jackson to
 * JSON or to XML under a payload root. Lombok supplies accessors, and null or empty values are
 * left out of the output.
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
public class InstitutionsPayload {
      @JsonProperty("apiVersion")
      @JacksonXmlProperty(localName = "apiVersion")
      public String apiVersion;
      @JsonProperty("destination")
      @JacksonXmlProperty(localName = "destination")
      public String destination;
      @JsonProperty("vendorId")
      @JacksonXmlProperty(localName = "vendorId")
      public String vendorId;
}
