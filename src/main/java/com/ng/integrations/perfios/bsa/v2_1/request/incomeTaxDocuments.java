/*
 * List of strings that payload nests; Jackson XML writes its entries under the name
 * incomeTaxDocument.
 */
package com.ng.integrations.perfios.bsa.v2_1.request;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import lombok.Data;

import java.util.List;

@Data
public class incomeTaxDocuments {

    @JacksonXmlProperty(localName = "incomeTaxDocument")
    public List<String> incomeTaxDocument;

}
