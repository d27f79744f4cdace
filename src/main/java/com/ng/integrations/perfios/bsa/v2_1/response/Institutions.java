/*
 * Holds the list of Institution records found under an Institutions root element.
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

@JacksonXmlRootElement(localName = "Institutions")
@Setter
@ToString
@Getter
@EqualsAndHashCode
public class Institutions {
    /**
     * With wrapping off, each repeated Institution element sits directly under Institutions with
     * no extra container element; if none appears the list is left null.
     */
    @JacksonXmlProperty(localName = "Institution")
    @JsonProperty("Institution")
    @JacksonXmlElementWrapper(useWrapping = false)
    public List<Institution> Institution;

}
